/*
 * Click callback for an invite action, given the list position and clicked View.
 */
package com.norvonix.primary.listener;

import android.view.View;

public interface StudentUsageListener {
    void onInviteClik(int position, View view);
}
