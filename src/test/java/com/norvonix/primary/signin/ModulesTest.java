/*
 * Checks that the server's module lists and the module assets agree. The tiles the server lists
 * for a tab must appear in server order, with ids missing from the assets left out. Each entry of
 * the three assets files must have a nonzero icon and, when it names one, a loadable class.
 */
package com.norvonix.primary.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.Login;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.component.AppJsonFileReader;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.server.BackendServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void tabsAndTilesAreTheAssetsEntriesTheServerLists() {
        Login login = AppTestSupport.openLogin();
        // The modules list under key "2", the appType that SignInTest expects for 13800000002; its
        // first entry is the first tab.
        JsonArray tabs = BackendServer.start().state().object("modules").getAsJsonArray("2");
        JsonObject school = tabs.get(0).getAsJsonObject();
        school.addProperty("name", "学校");
        JsonArray tiles = new JsonArray();
        // tUnknownModule has no assets entry; the three labels expected below show it is dropped
        // while the others keep the server's order.
        for (String id : new String[]{"tWeekCook", "tSchoolNews", "tUnknownModule", "tStudentWork"}) {
            tiles.add(id);
        }
        school.add("modules", tiles);
        MainActivity main = Steps.signIn(login, "13800000002", "Abc12345");
        assertEquals("学校", Steps.tabs(main).get(0));
        AppTestSupport.showTab(main, com.norvonix.primary.school.MainPubSchoolFragment.class);
        List<String> shown = Arrays.asList(text(main, R.id.textf02888), text(main, R.id.textf0288), text(main, R.id.textf028889));
        assertEquals(Arrays.asList("每周食谱", "校园新闻", "学生作品"), shown);
        assertFalse(main.findViewById(R.id.school_cook_layout).isShown());
    }

    @Test
    public void everyModuleEntryNamesADrawableAndAClassOfTheBuild() throws Exception {
        for (String file : new String[]{"alltabs.json", "allteacher.json", "allstudent.json"}) {
            List<ComponentParent> entries = AppJsonFileReader.analysisNetworkData(AppJsonFileReader.getJson(RuntimeEnvironment.getApplication(), file));
            assertFalse(file, entries.isEmpty());
            for (ComponentParent e : entries) {
                assertNotEquals(file + " " + e.getIdentify(), 0, e.geticonID());
                // An empty class name is allowed. A non-empty one must load through Class.forName,
                // which throws and fails the test when the class is absent, and in alltabs.json it
                // must also be a Fragment.
                if (!e.getModuleClassName().isEmpty()) {
                    Class<?> c = Class.forName(e.getModuleClassName());
                    assertTrue(e.getIdentify(), !file.equals("alltabs.json") || Fragment.class.isAssignableFrom(c));
                }
                // A null modules value is parsed as "[]", so entries without children add no
                // checks.
                for (ComponentParent child : AppJsonFileReader.analysisNetworkData(e.getModules() == null ? "[]" : e.getModules())) {
                    assertNotEquals(e.getIdentify() + "/" + child.getIdentify(), 0, child.geticonID());
                }
            }
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
