/*
 * Test helpers, shared by this package, that tap a main-screen module button by its tag or an item
 * of the latest dialog by its text.
 */
package com.norvonix.primary.leave;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.norvonix.primary.R;
import com.norvonix.primary.model.MainButtonEntity;

/** Taps a module button of a main-screen tab, or an item of the open sheet. */
final class Ui {
    private Ui() { }

    /**
     * Walks the items of mana_gridView in order and clicks the first one whose getTAG equals
     * identify; throws an AssertionError naming the tag if none matches.
     */
    static void tap(Fragment tab, String identify) {
        GridView grid = tab.getView().findViewById(R.id.mana_gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no module " + identify);
    }

    static void sheet(String item) {
        // Finds the item by its text in the latest dialog's window, clicks it, then idles the main
        // looper so the click's effects run before returning.
        com.norvonix.primary.AppTestSupport.withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
