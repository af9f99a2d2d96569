/*
 * Holds the shared helpers for the web tests and two tests of a web module in the class tab. Each
 * helper reads or seeds the backend state through BackendServer, drives MainActivity's tab host
 * and module grid, or reaches the Tencent web view's inner Android WebView so Robolectric's shadow
 * can record loads and fire page-started events. The usual order is signIn with a webModule seed,
 * then open or tap, then loaded, then publish and lastPost. The tests check how the placeholders
 * in the module's address are filled in, when the head bar and publish button show, the reload
 * after publishing, and sharing.
 */
package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.model.MainButtonEntity;
import com.norvonix.primary.new_web_modular.NewWebModularActivity;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.server.State;
import com.norvonix.primary.xrichtext.EditPage;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.controller.MemorySocialService;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web module of the class tab opens its page. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {

    static State state() {
        // Every call reads state from BackendServer.start(), so all helpers here see the same
        // data.
        return BackendServer.start().state();
    }

    /** Signs in from the app's start after {@code seed} changed the backend's fresh state. */
    static MainActivity signIn(String account, Consumer<State> seed) {
        // A null seed passes null, so sign-in uses the backend's state unchanged.
        return AppTestSupport.signIn(account, "Abc12345", seed == null ? null : () -> seed.accept(state()));
    }

    /** Adds a web module to the class tab of the role's module tree. */
    static Consumer<State> webModule(String role, String identify, String url) {
        return s -> {
            JsonObject m = new JsonObject();
            m.addProperty("identify", identify);
            m.addProperty("type", "web");
            m.addProperty("name", "成长记录");
            m.addProperty("icon", s.url() + "files/b/growth.png");
            m.addProperty("webUrl", url);
            for (com.google.gson.JsonElement tab : s.object("modules").getAsJsonArray(role)) {
                // The module is added to every tab of that role whose identify ends in "NavClass".
                // The name and icon are the same for every module this adds.
                if (tab.getAsJsonObject().get("identify").getAsString().endsWith("NavClass")) tab.getAsJsonObject().getAsJsonArray("modules").add(m);
            }
        };
    }

    /** Opens the class tab and taps the module; returns the web page it opened. */
    static NewWebModularActivity open(MainActivity main, String tag, String identify) {
        // tap returns main or throws, so the page class is always the one followed.
        return AppTestSupport.follow(main, tap(main, tag, identify) == null ? null : NewWebModularActivity.class);
    }

    /** Opens the class tab and taps the module; the started intent stays to be followed. */
    static MainActivity tap(MainActivity main, String tag, String identify) {
        main.mTabHost.setCurrentTabByTag(tag);
        // The fragment and its view are created after the tab switch, so the grid lookup waits for
        // both.
        AppTestSupport.waitUntil("class tab", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        GridView grid = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.mana_gridView);
        // Empties the queue of started activities, so the intent left after the click is the
        // module's own.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Modules are matched by their tag. If none matches, the test fails and names the
            // identify.
            if (identify.equals(((MainButtonEntity) grid.getAdapter().getItem(i)).getTAG())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return main;
            }
        }
        throw new AssertionError("no module " + identify);
    }

    /** The URL the page's web view loaded last; the web view reports it started (Robolectric's web view loads nothing). */
    static String loaded(View root) {
        android.webkit.WebView web = web(root);
        AppTestSupport.waitUntil("page loaded", () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // Firing page-started makes the client record this address as the current page, which the
        // reload and share steps read.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        return url;
    }

    static android.webkit.WebView web(View root) {
        // The layout holds a Tencent WebView; its getView() gives the Android WebView that the
        // shadows work on.
        return (android.webkit.WebView) ((WebView) root.findViewById(R.id.WebView)).getView();
    }

    /** Types a text-only post into the editor that {@code from} opened (first category offered) and publishes it. */
    static EditPage publish(Activity from) {
        EditPage edit = AppTestSupport.follow(from, EditPage.class);
        // Only a title and text are typed, and the editor's first category is used.
        AppTestSupport.type(edit, R.id.edit_page_title, "成长");
        AppTestSupport.type(edit, R.id.edit_page_content, "只有文字");
        AppTestSupport.click(edit, R.id.public_head_in);
        return edit;
    }

    /** Title, category and author of the newest stored post. */
    static String lastPost() {
        // The newest post is the last row of catcontents.
        JsonObject post = state().table("catcontents").get(state().table("catcontents").size() - 1).getAsJsonObject();
        // cat_id and account_id are taken as JSON elements, so numbers appear as plain digits,
        // e.g. "成长|61|104".
        return post.get("title").getAsString() + "|" + post.get("cat_id") + "|" + post.get("account_id");
    }

    @Test
    public void webModuleOpensItsPageWithTheSessionFilledInAndPublishes() {
        String base = BackendServer.start().state().url();
        MainActivity main = signIn("13900000004", webModule("3", "sGrowth",
                base + "growth/index.html?c={classId}&s={studentId}&a={accountId}&sc={schoolId}&catId=5"));
        NewWebModularActivity page = open(main, "sNavClass", "sGrowth");
        // The placeholders become class 2001, student 3001, account 104 and school 1001, and
        // "&addpx=true" is appended.
        assertEquals(base + "growth/index.html?c=2001&s=3001&a=104&sc=1001&catId=5&addpx=true", loaded(page.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.public_head).getVisibility());
        View fab = page.findViewById(R.id.record_choose_fab);
        AppTestSupport.waitUntil("publish button", () -> fab.getVisibility() == View.VISIBLE);

        fab.performClick();
        Intent publish = shadowOf(page).peekNextStartedActivityForResult().intent;
        EditPage edit = publish(page);
        AppTestSupport.waitUntil("published", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("成长|61|104", lastPost());
        android.webkit.WebView web = web(page.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().onPageStarted(web, base + "growth/list.html?catId=5", null);
        // The result makes the page reload list.html, the page that started last, and not the
        // module's first address.
        shadowOf(page).receiveResult(publish, shadowOf(edit).getResultCode(), new Intent());
        assertEquals(base + "growth/list.html?catId=5", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.public_head_in).performClick();
        // The share address is the current list page plus "&share=true".
        assertEquals(base + "growth/list.html?catId=5&share=true", MemorySocialService.lastShared.targetUrl);
    }

    @Test
    public void hiddenBarAndNoPublishRightLeaveOnlyThePage() {
        String base = BackendServer.start().state().url();
        MainActivity main = signIn("13800000002", webModule("2", "tGrowth", base + "growth/index.html?hideBar=true&catId=9"));
        NewWebModularActivity page = open(main, "tNavClass", "tGrowth");
        assertEquals(base + "growth/index.html?hideBar=true&catId=9&addpx=true", loaded(page.getWindow().getDecorView()));
        // "hideBar=true" in the address hides the head bar; the page still gets "&addpx=true".
        assertEquals(View.GONE, page.findViewById(R.id.public_head).getVisibility());
        // Lets the publish-right check for category 9 answer, so the hidden button is its final
        // state.
        AppTestSupport.settle();
        assertEquals(View.GONE, page.findViewById(R.id.record_choose_fab).getVisibility());
    }
}
