/*
 * Checks that DbWriter files downloaded files of one camera group under a single phone group in
 * the GreenDAO database. Two MediaFiles are queued with the same camera Group, the first flagged
 * true; the writer works through its queue asynchronously, so the test polls getPendingCount and
 * then reads back the group whose index both callbacks reported.
 */
package GeneralFunction.storage;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DbWriterTest {

    @Test
    public void downloadedFilesOfOneCameraGroupBecomeOnePhoneGroup() throws InterruptedException {
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(RuntimeEnvironment.getApplication());
        // Removes earlier entries under 1, the category the phone group is expected to get below.
        db.deleteByGallery(1);
        Group camera = new VideoRecord(0, 0, 1699963200000L, 0, 0, 720, 1440, (short) 0, "/DCIM/B1.JPG", 1, 3).getGroup();
        final List<Long> added = new ArrayList<>();
        DbWriter writer = new DbWriter();
        DbWriter.Callback callback = new DbWriter.Callback() {
            @Override
            public void onAdded(long groupIndex) {
                added.add(groupIndex);
            }
        };
        writer.add(new MediaFile(0, 0, 0, 0, 720, 1440, (short) 0, "/p/b1.jpg", 10), camera, true, callback);
        writer.add(new MediaFile(0, 0, 0, 0, 720, 1440, (short) 0, "/p/b2.jpg", 20), camera, false, callback);
        // Waits at most 200 × 10 ms = 2 s for the writer's queue to empty.
        for (int i = 0; i < 200 && writer.getPendingCount() > 0; i++) {
            Thread.sleep(10);
        }

        assertEquals(0, writer.getPendingCount());
        assertEquals(2, added.size());
        // Both files report the same group index, so the second add joined the group the first one
        // created.
        assertEquals(added.get(0), added.get(1));
        Group phone = db.getGroup(added.get(0));
        assertEquals(1L, phone.getCategory());
        assertEquals(3, phone.getFileType());
        // FDate holds the day as a decimal number of year, month and day, derived from the camera
        // group's millisecond time.
        assertEquals(20231114L, phone.getFDate());
        assertEquals("/p/b2.jpg", phone.getFileList().get(1).getPath());
    }
}
