/*
 * Drives the make-video screen under Robolectric. open seeds the database with a timelapse group
 * of three records, each pointing at a real JPEG, and starts the activity on that group's index.
 * save taps the save key, idles the main looper, reads the presenter's video creator by reflection
 * and waits for that creator's thread to end. The tests check the creator's frame count, rate,
 * output path and queue after one save, and that a second save yields a different creator. They
 * also check that pause and resume cycles leave the player frame's child count unchanged.
 */
package ui_Controller.UI_Gallery.UI_EditorGallery.UI_MakeVideo.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.f.video.VideoCreator;
import GeneralFunction.storage.VideoRecord;
import com.medion.panorama360.R;
import ui_Controller.connection.FileJobs;
import ui_Controller.config.PathConfig;

/**
 * Make video from a timelapse group: the save builds the encoder's job (every frame of the range,
 * the chosen fps, an MP4 in the output folder) and starts it; each save runs its own creator.
 * Robolectric's MediaCodec gives no input surface, so the encoder stops at its setup.
 */
@RunWith(RobolectricTestRunner.class)
public class UI_MakeVideoControllerTest {

    /**
     * Looks only at fields declared on the object's own runtime class, because getDeclaredField
     * does not search superclasses; setAccessible lets private fields be read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Writes a 64x32 JPEG into the download folder so each seeded frame points at a decodable
     * file, and returns that file's path for the record; mkdirs creates the folder on first use.
     */
    private static String photo(String name) throws Exception {
        File file = new File(PathConfig.downloadPath, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * The 100 ms idle lets the click's posted work run before the presenter's creator is read.
     * join waits up to 5 s, and the isAlive assertion fails the test if the thread is still
     * running after that.
     */
    private static VideoCreator save(UI_MakeVideoController screen) throws Exception {
        screen.findViewById(R.id.IV_MakeVideo_Save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VideoCreator creator = (VideoCreator) field(field(screen, "presenter"), "videoCreator");
        creator.join(5000);
        assertFalse(creator.isAlive());
        return creator;
    }

    /** Opens the screen on a timelapse group of three photos. */
    private static ActivityController<UI_MakeVideoController> open() throws Exception {
        // Waits for queued file jobs before the gallery is wiped, so no earlier job writes into
        // the freshly cleared category.
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(RuntimeEnvironment.getApplication());
        db.deleteByGallery(1);
        // Starts at 0 for the first add; after it, this holds the index the database gave that
        // record, so frames two and three join the same group. Example: the first add makes group
        // g, getLastGroupIndex returns g, and the later adds pass g.
        long group = 0;
        for (int i = 1; i <= 3; i++) {
            // The times step by one millisecond per frame (base+1, +2, +3), so the three records
            // are distinct and sorted in loop order.
            VideoRecord frame = new VideoRecord(1, 6, 1699963200000L + i, 1699963200000L + i, 0, 32, 64, (short) 0,
                    photo("T000" + i + ".JPG"), 1000, 2, group);
            db.add(frame.getFileDate(), frame.getMediaFile(), frame.getGroup(), group);
            if (group == 0) group = db.getLastGroupIndex();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_MakeVideoController.class).putExtra("groupIndex", group);
        ActivityController<UI_MakeVideoController> controller = Robolectric.buildActivity(UI_MakeVideoController.class, intent);
        controller.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    @Test
    public void saveBuildsTheJobFromTheTimelapseGroupAndEachSaveRunsItsOwnCreator() throws Exception {
        ActivityController<UI_MakeVideoController> controller = open();
        UI_MakeVideoController screen = controller.get();
        // Three frames give the frame index range 0 to 2.
        assertEquals(0, screen.getStartFrame());
        assertEquals(2, screen.getEndFrame());
        // 30 fps becomes 1 fps.
        screen.findViewById(R.id.IV_MakeVideo_Fps).performClick();

        VideoCreator first = save(screen);
        // 3 equals end minus start plus one, 2 - 0 + 1, so every frame of the range was handed to
        // the creator.
        assertEquals(3, field(first, "totalFrames"));
        assertEquals(1, field(first, "frameRate"));
        assertTrue(((String) field(first, "filePath")).startsWith(PathConfig.outputPath));
        assertTrue(((String) field(first, "filePath")).endsWith(".mp4"));
        // The first frame was taken to size the video; the encoder could go no further.
        assertEquals(2, ((BlockingQueue<?>) field(first, "frameQueue")).size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.CP_ProgressLayout).getVisibility());

        // A second save on the same screen must build a fresh creator with the same frame count
        // instead of handing back the finished one.
        VideoCreator second = save(screen);
        assertNotSame(first, second);
        assertEquals(3, field(second, "totalFrames"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aResumeLeavesOnePlayerAndOneControlBar() throws Exception {
        ActivityController<UI_MakeVideoController> controller = open();
        ViewGroup player = controller.get().findViewById(R.id.FL_Player);
        // The child count after setup is the baseline; two pause/resume cycles must leave it as it
        // was.
        int views = player.getChildCount();
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(views, player.getChildCount());
        controller.pause().stop().destroy();
    }
}
