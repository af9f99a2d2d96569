/*
 * Callback that receives a card id and its view on confirmation.
 */
package com.norvonix.primary.common.util;

import android.view.View;

public interface AbsenceConfirmListener {
    void onConfirmClik(int cardId, View view);
}
