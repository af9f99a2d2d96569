/*
 * Holds the shared helpers for the mailbox tests. open signs in through AppTestSupport and
 * switches MainActivity's tab host to a tab tag. It waits for that tab's fragment view and module
 * grid, taps the grid cell whose entity TAG matches, and returns the activity that tap starts.
 * state reaches the backend data the tests seed and read. later handles timing, and rows and row
 * read ListView rows without pull headers.
 */
package com.norvonix.primary.mailbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import java.util.function.Consumer;

/** Signs in from the app's start and opens a module of a main-screen tab. */
final class Screens {
    private Screens() {
    }

    /** Past the app's 500 ms guard against double taps (Util.isFastDoubleClick). */
    static void later() {
        // Lets pending work finish before the fixed 500 ms sleep, so the next tap lands after the
        // guard window has passed.
        AppTestSupport.settle();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of letting it go on early.
            throw new AssertionError(e);
        }
    }

    static State state() {
        return BackendServer.start().state();
    }

    static <T extends Activity> T open(String account, String tab, String identify, Class<T> screen) {
        return open(account, tab, identify, screen, null);
    }

    /** {@code seed} changes the backend's fresh state before the sign-in. */
    static <T extends Activity> T open(String account, String tab, String identify, Class<T> screen, Consumer<State> seed) {
        // Every account uses the same password. A non-null seed is wrapped so that signIn runs it
        // against state() at its seeding point; null means no seeding.
        MainActivity main = AppTestSupport.signIn(account, "Abc12345", seed == null ? null : () -> seed.accept(state()));
        main.mTabHost.setCurrentTabByTag(tab);
        // The fragment can be found by its tag before its view exists, so both are checked before
        // the grid is looked up.
        AppTestSupport.waitUntil(tab, () -> main.getSupportFragmentManager().findFragmentByTag(tab) != null
                && main.getSupportFragmentManager().findFragmentByTag(tab).getView() != null);
        GridView grid = main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.mana_gridView);
        AppTestSupport.waitUntil("module " + identify, () -> position(grid, identify) >= 0);
        // Drains any intents MainActivity started on its own, so follow picks up only the activity
        // started by the module tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started by itself
        }
        int i = position(grid, identify);
        // A fresh cell view is built for the click, and the position is also passed as the item
        // id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        return AppTestSupport.follow(main, screen);
    }

    private static int position(GridView grid, String identify) {
        // A null adapter ends the loop and gives -1, which keeps the waitUntil polling instead of
        // throwing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                return i;
            }
        }
        return -1;
    }

    /** The list's own adapter, without pull headers. */
    static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // Pull-refresh headers wrap the adapter and shift positions. Unwrapping makes index 0 the
        // first data row, which row relies on.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static View row(ListView list, int i) {
        return rows(list).getView(i, null, list);
    }
}
