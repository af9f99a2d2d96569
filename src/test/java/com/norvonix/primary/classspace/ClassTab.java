package com.norvonix.primary.classspace;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A signed-in user on the class-space tab, driven through its views. */
final class ClassTab {
    final MainActivity main;
    final View view;
    final GridView grid;

    private ClassTab(MainActivity main, View view) {
        this.main = main;
        this.view = view;
        this.grid = view.findViewById(R.id.mana_gridView);
    }

    static ClassTab open(String account, String tag) {
        return open(account, tag, null);
    }

    /** Signs in from the app's start (after {@code seed} changed the backend's fresh state) and opens the class tab. */
    static ClassTab open(String account, String tag, Consumer<State> seed) {
        final MainActivity main = AppTestSupport.signIn(account, "Abc12345", seed == null ? null : () -> seed.accept(state()));
        main.mTabHost.setCurrentTabByTag(tag);
        AppTestSupport.waitUntil("class tab shown", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return new ClassTab(main, main.getSupportFragmentManager().findFragmentByTag(tag).getView());
    }

    static State state() {
        return BackendServer.start().state();
    }

    /** The identifies of the grid's buttons, in order, without the blank padding cells. */
    List<String> modules() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String tag = entity(i).getTAG();
            if (tag != null) {
                out.add(tag);
            }
        }
        return out;
    }

    MainButtonEntity entity(int position) {
        return (MainButtonEntity) grid.getAdapter().getItem(position);
    }

    /** Taps a module button and returns the intent it started (null if none). */
    Intent tap(String identify) {
        int position = modules().indexOf(identify);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen started by itself
        }
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return shadowOf(main).getNextStartedActivity();
    }
}
