package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.MainClassSpaceFragment;
import com.norvonix.primary.activity.RecordActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowDialog;

/** Screen helpers of the media tests. */
final class Media {
    private Media() {
    }

    static State st() {
        return BackendServer.start().state();
    }

    /** A teacher signs in and opens the class-space publish screen from the class tab's publish menu. */
    static RecordActivity record(MainActivity main) {
        showTab(main, MainClassSpaceFragment.class).getView().findViewById(R.id.record_choose_fab).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.publish_grid);
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        return follow(main, RecordActivity.class);
    }

    /** A small real file in the shared Pictures folder: a picture, or any bytes under the name given. */
    static File file(String name) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (name.endsWith(".mp4")) {
                out.write(new byte[2048]);
            } else {
                Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                b.eraseColor(0xff2850c8);
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return f;
    }

    /** Taps the add tile of the photo grid and the sheet item with that text; returns the intent it started. */
    static Intent add(Activity host, String sheetItem) {
        ViewGroup grid = host.findViewById(R.id.addview_recycler_view);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View item = withText(sheet.getWindow().getDecorView(), sheetItem);
        assertNotNull(sheetItem, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    static void answer(Activity host, Intent started, Intent result) {
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
