/*
 * Contract that first builds an item View from a Context, then binds a position and a data item to
 * it.
 */
package com.norvonix.primary.banner.holder;

import android.content.Context;
import android.view.View;

public interface ViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
