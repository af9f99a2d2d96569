/*
 * Keeps its own copy of the items. The constructor fills it and refresh replaces it wholesale,
 * then tells the list view to redraw, so later edits to the caller's list are not seen until
 * refresh. Row ids are positions.
 */
package com.norvonix.primary.common.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of T; subclasses lay out the rows. */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected final Context context;
    private final List<T> objects = new ArrayList<>();

    public BaseAdapter(List<T> objects, Context context) {
        this.context = context;
        if (objects != null) this.objects.addAll(objects);
    }

    public void refresh(List<T> list) {
        objects.clear();
        if (list != null) objects.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null rather than throwing.
        return position >= 0 && position < objects.size() ? objects.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
