package com.norvonix.primary.school;

import static com.norvonix.primary.AppTestSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Screen helpers of the school tab's tests. */
final class Ui {
    private Ui() {
    }

    static State st() {
        return BackendServer.start().state();
    }

    /** Signs in from the start; seed edits the reset backend first. A saved account would sign in by itself. */
    static MainActivity signIn(String account, Runnable seed) {
        ShareUtil.getInstance().deleteConfig("account_no");
        Login login = openLogin();
        seed.run();
        type(login, R.id.login_user_edit, account);
        type(login, R.id.login_passwd_edit, "Abc12345");
        click(login, R.id.login_login_btn);
        MainActivity main = follow(login, MainActivity.class);
        showTab(main, com.norvonix.primary.school.MainPubSchoolFragment.class);
        return main;
    }

    /** Adds a copy of a seeded row with a new id, one field changed and no comments. */
    static JsonObject copy(String table, long from, long id, String key, String value) {
        JsonObject o = st().find(table, "business_id", from).deepCopy();
        o.addProperty("business_id", id);
        o.addProperty(key, value);
        if (o.has("replies")) o.add("replies", new JsonArray());
        st().table(table).add(o);
        return o;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible texts under a view, each followed by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Each row of a list or grid as drawn (headers and footers included). */
    static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    static List<String> rowTexts(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (View v : rows(list)) out.add(texts(v));
        return out;
    }

    /** Flings to the end of a list and lets it come to rest there. */
    static void scrollToEnd(AbsListView list) {
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(200);
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void tap(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A small real picture in the shared Pictures folder, where the photo picker looks. */
    static File picture(String name) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffc85028);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the photo picker that host has just started, as the picker does. */
    static void pick(Activity host, File... files) {
        Intent started = shadowOf(host).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the add tile of a publish screen's photo grid, chooses "图片" and picks the files. */
    static void addPhotos(Activity host, File... files) {
        ViewGroup grid = host.findViewById(R.id.addview_recycler_view);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_photo).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "图片");
        pick(host, files);
    }

    /** Another screen came and went: the activity pauses and resumes. */
    static void pauseResume(Activity activity) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
