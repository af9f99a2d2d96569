/*
 * Confirmation callback carrying a course id, its view and list position.
 */
package com.norvonix.primary.common.util;

import android.view.View;

public interface CourseDeleteConfirmListener {
    public void onConfirmClik(int courseId, View view, int position);
}
