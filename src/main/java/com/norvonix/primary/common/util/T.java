/*
 * Shows toasts from text or a string resource. showShort and showLong fix the duration, while show
 * takes it from the caller, such as Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.norvonix.primary.common.util;

import android.content.Context;
import android.widget.Toast;

/** Toast */
public class T {
    public static void showShort(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
