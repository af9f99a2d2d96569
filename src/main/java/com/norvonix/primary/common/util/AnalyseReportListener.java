/*
 * Callback for an up/down click, given row position, view and list.
 */
package com.norvonix.primary.common.util;

import android.view.View;

import com.norvonix.primary.view.RigidListView;

public interface AnalyseReportListener {
    void onUpDownClik(int position, View view, RigidListView listView);
}
