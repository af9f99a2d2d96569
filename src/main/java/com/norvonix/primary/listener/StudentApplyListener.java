/*
 * Click callbacks to confirm or refuse a student request, given the list position and clicked
 * View.
 */
package com.norvonix.primary.listener;

import android.view.View;

public interface  StudentApplyListener {
    void onConfirmClik(int position, View view);
    void onRefuseClik(int position, View view);
}
