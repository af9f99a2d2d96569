/*
 * Robolectric tests of the personal tab's avatar tap for two roles. For staff, the tap starts the
 * photo picker. The test writes a 300x200 PNG to the cache and returns it as the pick, which makes
 * the main screen start the crop screen with that path. The crop screen is built from that intent
 * and confirmed, and its result goes back to main, which saves the new avatar. The test then
 * checks the toast, the backend account record, the in-memory user and the URL given to the header
 * image. For a parent, the same tap opens the child's info screen instead.
 */
package com.norvonix.primary.personal;

import static com.norvonix.primary.personal.PersonalTabTest.personal;
import static com.norvonix.primary.personal.PersonalTabTest.server;
import static com.norvonix.primary.personal.PersonalTabTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norvonix.primary.AppTestSupport;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.activity.ModifyStudentInfoActivity;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.manager.UserDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Staff pick, crop, upload and save a new avatar; a parent's avatar tap opens the child's info. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void teacherChangesTheAvatar() throws Exception {
        MainActivity main = signIn("13800000002");
        Fragment tab = personal(main);
        tab.getView().findViewById(R.id.imageView).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // A non-square source makes the later width-equals-height check meaningful, since a square
        // input would pass it unchanged.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));

        // Returning the pick to main must make it start the crop screen next, with the picked file
        // in the path extra.
        Intent clip = shadowOf(main).getNextStartedActivity();
        assertEquals(photo.getPath(), clip.getStringExtra("path"));
        // Started activities are only recorded under Robolectric, so the crop screen is built by
        // hand from the captured intent.
        ClipImageActivity crop = Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
        AppTestSupport.click(crop, R.id.public_head_in);
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("path");
        // Decoding the file named in the crop result confirms that the output is square whatever
        // the input's shape.
        Bitmap square = BitmapFactory.decodeFile(cropped);
        assertEquals(square.getWidth(), square.getHeight());
        shadowOf(main).receiveResult(clip, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // The upload and save finish asynchronously, and the success toast marks their end. After
        // that, the backend record and UserDataManager's user must hold the same picture_url.
        AppTestSupport.waitUntil("avatar saved", () -> "头像修改成功".equals(AppTestSupport.lastToast()));
        JsonObject account = server().find("accounts", "account_id", 102);
        assertTrue(account.get("picture_url").getAsString().contains("/files/b/"));
        assertEquals(account.get("picture_url").getAsString(), UserDataManager.getInstance().getUser().picture_url);
        // the header's image view holds Glide's request for the new picture
        Object request = tab.getView().findViewById(R.id.imageView).getTag(R.id.glide_tag_id);
        assertEquals(account.get("picture_url").getAsString(), ReflectionHelpers.getField(request, "model"));
    }

    @Test
    public void parentAvatarOpensTheChildsInfo() {
        MainActivity main = signIn("13900000004");
        // A parent's tap starts the child's info screen rather than the picker. That screen is
        // built from the captured intent and shows the child's name and birth date.
        personal(main).getView().findViewById(R.id.imageView).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyStudentInfoActivity.class.getName(), info.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ModifyStudentInfoActivity.class, info).setup().get();
        assertEquals("陈小明", ((TextView) screen.findViewById(R.id.tv_names)).getText().toString());
        assertEquals("2018-03-12", ((TextView) screen.findViewById(R.id.stu_birth)).getText().toString());
    }
}
