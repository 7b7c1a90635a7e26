package ui_Controller.UI_Gallery.UI_PhoneGallery.callbacks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.storage.VideoRecord;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.FileJobs;

/** SIS of a phone photo: PhotoEditor levels it, ExifWriter gives it the source's Exif and XMP. */
@RunWith(RobolectricTestRunner.class)
public class SisHandlerTest {
    private final String[] done = {null};
    private int progress;
    private ArrayList<Group> groups;
    private SisHandler handler;

    @Test
    public void sisOfAPhotoWritesALevelledJpegWithTheSourcesExifAndXmp() throws Exception {
        byte[] photo = photoToLevel();
        int xmpEnd = 294 + 2 + ((photo[296] & 0xFF) << 8 | (photo[297] & 0xFF));
        handler.start(groups);
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNotNull(done[0]);
        byte[] levelled = Files.readAllBytes(new File(done[0]).toPath());
        // The source's Exif segment up to the end of the Exif IFD block, then its XMP segment.
        assertArrayEquals(Arrays.copyOfRange(photo, 0, xmpEnd), Arrays.copyOfRange(levelled, 0, xmpEnd));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(done[0], size);
        assertEquals(64, size.outWidth);
        assertEquals(32, size.outHeight);
    }

    @Test
    public void theProgressOfAPhotoLevelledAfterAFastOneEnds() throws Exception {
        photoToLevel();
        // A later photo starts on the editor thread of the one before, so its editor may end
        // before the main thread builds its progress timer.
        Thread next = new Thread(() -> handler.start(groups));
        next.start();
        next.join();
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) Thread.sleep(10);
        assertNotNull(done[0]);
        // The estimate a photo levelled in under 100 ms leaves for the timer.
        Field duration = SisHandler.class.getDeclaredField("progressDuration");
        duration.setAccessible(true);
        duration.set(null, 50.0);

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 1000 && progress != 99; task++) main.runOneTask();
        assertEquals(99, progress);
    }

    /** Puts a copy of the stand-in camera's photo in the database and returns its bytes. */
    private byte[] photoToLevel() throws Exception {
        FileJobs.awaitIdle();
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(RuntimeEnvironment.getApplication());
        db.deleteByGallery(1);
        // The stand-in camera's photo, in the camera's layout: Exif, then XMP, then an APP2.
        File source = new File(PathConfig.downloadPath, "IMG_0001.JPG");
        source.getParentFile().mkdirs();
        Files.copy(new File("stubs/camera/media/DCIM/100MEDIA/IMG_0001.JPG").toPath(), source.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        VideoRecord record = new VideoRecord(1, 6, 1699963200000L, 1699963200000L, 0, 32, 64, (short) 0,
                source.getPath(), source.length(), 0);
        db.add(record.getFileDate(), record.getMediaFile(), record.getGroup());
        groups = new ArrayList<>();
        groups.add(db.getGroup(db.getLastGroupIndex()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new SisHandler(activity, new SisHandler.Callback() {
            public void onFileStarted(int iCount, int totalCount) {}
            public void onFileDone(String outputPath, int iCount, int totalCount) { done[0] = outputPath; }
            public void onFileError(String errorMessage) { done[0] = "error " + errorMessage; }
            public void onFinished() {}
            public void onTotalCounted(int totalCount) {}
            public void onProgress(int percent) { progress = percent; }
        });
        return Files.readAllBytes(source.toPath());
    }
}
