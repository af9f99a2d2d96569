/*
 * Covers the community tab for three signed-in roles: a parent (student 3001), a teacher and a
 * manager. Each test signs in through AppTestSupport, shows MainCommunityFragment and works on the
 * tab's web view through the shadow helpers in WebModuleTest. The parent test runs one long
 * sequence of steps, in order: load, share, publish, reload, link routing, then back navigation.
 * The teacher test edits the backend's category rows while the editor is open, so the server's
 * answer changes between two publish attempts. The manager test only checks that the page address
 * carries the class and that no publish button appears.
 */
package com.norvonix.primary.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.communtiy.MainCommunityFragment;
import com.norvonix.primary.server.BackendServer;
import com.norvonix.primary.xrichtext.EditPage;
import com.umeng.socialize.controller.MemorySocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community tab shows its web page, shares it, publishes and goes back through the page's history. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Test
    public void communityTabLoadsSharesPublishesAndGoesBack() {
        MainActivity main = AppTestSupport.signIn("13900000004", "Abc12345");
        Fragment tab = AppTestSupport.showTab(main, MainCommunityFragment.class);
        // The base address comes from the running backend. The parent's page address carries the
        // student 3001 and category 5.
        String base = BackendServer.start().state().url();
        assertEquals(base + "community/index.html?studentId=3001&catId=5", WebModuleTest.loaded(tab.getView()));

        // The head button shares the page that is currently showing: its address plus
        // "&share=true".
        tab.getView().findViewById(R.id.public_head_in).performClick();
        assertEquals(base + "community/index.html?studentId=3001&catId=5&share=true", MemorySocialService.lastShared.targetUrl);

        View fab = tab.getView().findViewById(R.id.record_choose_fab);
        // The publish button turns visible only after an asynchronous check, so a click made
        // before that would do nothing.
        AppTestSupport.waitUntil("publish button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // Peeking leaves the editor's request in the queue for WebModuleTest.publish to follow.
        // The intent is kept so receiveResult can answer that same request later.
        Intent publish = shadowOf(main).peekNextStartedActivityForResult().intent;
        EditPage edit = WebModuleTest.publish(main);
        AppTestSupport.waitUntil("published", edit::isFinishing);
        // Title, category 61 and the parent's account 104, as written to the backend's catcontents
        // table.
        assertEquals("成长|61|104", WebModuleTest.lastPost());
        android.webkit.WebView web = WebModuleTest.web(tab.getView());
        // Marks post.html?id=7 as the page now showing, so the reload after publishing can be told
        // apart from the first load.
        shadowOf(web).getWebViewClient().onPageStarted(web, base + "community/post.html?id=7", null);
        shadowOf(main).receiveResult(publish, shadowOf(edit).getResultCode(), new Intent());
        // When the editor returns, the tab reloads whatever page started last, not the index page.
        assertEquals(base + "community/post.html?id=7", shadowOf(web).getLastLoadedUrl());
        // a link to another site goes to the browser, away from the page's bridge; the server's pages stay
        while (shadowOf(main).getNextStartedActivity() != null) { }
        // True means the app took the link itself, and the browser intent checked next is what it
        // started.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/a.html"));
        assertEquals("https://example.org/a.html", shadowOf(main).getNextStartedActivity().getDataString());
        // False lets the web view load the server's own page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "community/post.html?id=8"));

        // With history present, back goes one page back in the web view and the activity stays.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // Drains the queue again so the home intent is the first one read after the second back
        // press.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.onBackPressed();
        // With no history left, back sends the user to the home screen instead of closing the app.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aTeacherPublishesOnlyWhileTheCategoryIsOpenToTeachers() {
        MainActivity main = AppTestSupport.signIn("13800000002", "Abc12345");
        Fragment tab = AppTestSupport.showTab(main, MainCommunityFragment.class);
        View fab = tab.getView().findViewById(R.id.record_choose_fab);
        AppTestSupport.waitUntil("publish button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // The category row is a live object in the backend state, so the changes made below take
        // effect on the server's next check.
        JsonObject diary = BackendServer.start().state().find("categories", "id", 61);
        // The list [3] leaves out role "2", which is the key of the teacher's module tree in
        // WebModuleTest.
        diary.add("roles", new JsonParser().parse("[3]")); // closed to teachers while the editor is open
        EditPage edit = WebModuleTest.publish(main);
        AppTestSupport.waitUntil("refused", () -> "发布失败".equals(AppTestSupport.lastToast()));
        // After the refusal the editor stays open with its text, so the same page can publish
        // again.
        assertFalse(edit.isFinishing());

        // Role 2 is added back, and the second tap on the editor's publish button goes through as
        // the teacher's account 102.
        diary.add("roles", new JsonParser().parse("[2, 3]"));
        AppTestSupport.click(edit, R.id.public_head_in);
        AppTestSupport.waitUntil("published", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("成长|61|102", WebModuleTest.lastPost());
    }

    @Test
    public void theManagerHasNoPublishCategoryForTheCommunity() {
        MainActivity main = AppTestSupport.signIn("13800000001", "Abc12345");
        Fragment tab = AppTestSupport.showTab(main, MainCommunityFragment.class);
        // For a manager the page is keyed by class 2001 instead of a student.
        assertEquals(BackendServer.start().state().url() + "community/index.html?classId=2001&catId=5", WebModuleTest.loaded(tab.getView()));
        // Lets the publish-right check answer before asserting, so GONE is the final state and not
        // just the state before loading.
        AppTestSupport.settle();
        assertEquals(View.GONE, tab.getView().findViewById(R.id.record_choose_fab).getVisibility());
    }
}
