/*
 * Callbacks for editing or confirming a card, given id and view.
 */
package com.norvonix.primary.common.util;

import android.view.View;

public interface CardSetListener {
    void onEditClick(int cardId, View view);

    void onConfirmClik(int cardId, View view);
}
