package com.norvonix.primary.media;

import static com.norvonix.primary.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.norvonix.primary.bitmap.MyCompressor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyCompressor writes smaller copies of large pictures into its folder and tells its listener once every picture is done. */
@RunWith(RobolectricTestRunner.class)
public class CompressorTest {

    @Test
    public void picturesAreWrittenToTheFolderAndTheListenerHearsOnceAllAreDoneEvenWhenOneFails() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File big = new File(cache, "noise.png");
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random r = new Random(3);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) b.setPixel(x, y, 0xff000000 | r.nextInt());
        try (FileOutputStream out = new FileOutputStream(big)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File dir = new File(cache, "small");
        MyCompressor.compressLubanIO(dir.getPath(), big.getPath());
        waitUntil("one copy written", () -> dir.list() != null && dir.list().length == 1);

        // a folder that is a file fails the large picture; the small one is kept as it is
        File notADir = new File(dir, dir.list()[0]);
        File small = Media.file("small.png");
        final List<?>[] done = new List[1];
        MyCompressor.compressLubanIO(notADir.getPath(), Arrays.asList(small.getPath(), big.getPath()), files -> done[0] = files);
        waitUntil("listener told", () -> done[0] != null);
        assertEquals(Arrays.asList(small.getAbsolutePath()), done[0]);
    }
}
