/*
 * Robolectric tests of FileUtils housekeeping and media checks. setUp waits for FileJobs to go
 * idle and creates the PathConfig folders. One test fills the quick-view, download and share
 * folders, runs the start-up cleaning, and checks what survives and how the free-space check
 * answers. The other stores two records through DatabaseAPI and checks isRestricted, isPhotoFile
 * and isVrFile on the stored files.
 */
package GeneralFunction.file;

import GeneralFunction.GreenDAO.DatabaseAPI;
import GeneralFunction.GreenDAO.MediaFile;
import GeneralFunction.storage.VideoRecord;
import ui_Controller.config.PathConfig;
import ui_Controller.connection.FileJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Before
    public void setUp() {
        FileJobs.awaitIdle();
        FileUtils.createFolders();
    }

    /**
     * Writes the four characters "data", which is why the copy must be 4 bytes long.
     */
    private static File write(String path) throws IOException {
        File file = new File(path);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("data");
        }
        return file;
    }

    @Test
    public void startUpCleaningKeepsFoldersAndFinishedDownloads() throws IOException {
        File cached = write(PathConfig.quickViewPath + "A002.JPG");
        File unfinished = write(PathConfig.downloadPath + "A003.TMP");
        File done = write(PathConfig.downloadPath + "a004.jpg");
        FileUtils.copyFile(done.getPath(), PathConfig.sharePath + "copy/a004.jpg");
        assertEquals(4, new File(PathConfig.sharePath + "copy/a004.jpg").length());

        // Together these remove the cached quick-view file and the .TMP download. They keep the
        // finished download and the quick-view folder, and leave sharePath with no entries, the
        // copy subfolder included.
        FileUtils.deleteOldTmpFiles();
        FileUtils.clearCache();
        assertFalse(cached.exists());
        assertFalse(unfinished.exists());
        assertTrue(done.exists());
        assertTrue(new File(PathConfig.quickViewPath).isDirectory());
        assertEquals(0, new File(PathConfig.sharePath).list().length);
        // A folder that does not exist still gets an answer, true for 1 byte, while no volume has
        // Long.MAX_VALUE bytes free.
        assertTrue(FileUtils.hasEnoughSpace(1, PathConfig.downloadPath + "missing/"));
        assertFalse(FileUtils.hasEnoughSpace(Long.MAX_VALUE, PathConfig.downloadPath));
    }

    @Test
    public void stitchTakesUnstitchedFilesOfItsTypesOnly() {
        DatabaseAPI db = DatabaseAPI.getInstance();
        db.initialDB(RuntimeEnvironment.getApplication());
        // The two records differ in one dimension and in their last constructor argument.
        VideoRecord photo = new VideoRecord(1, 0, 0, 0, 0, 720, 1440, (short) 0, "/p/a.jpg", 1, 0);
        VideoRecord other = new VideoRecord(1, 0, 0, 0, 0, 720, 1000, (short) 0, "/p/b.mp4", 1, 4);
        db.add(photo.getFileDate(), photo.getMediaFile(), photo.getGroup());
        db.add(other.getFileDate(), other.getMediaFile(), other.getGroup());
        MediaFile a = db.getGroup(photo.getGroup().getIndex()).getFileList().get(0);
        MediaFile b = db.getGroup(other.getGroup().getIndex()).getFileList().get(0);

        assertFalse(FileUtils.isRestricted(a));
        assertTrue(FileUtils.isRestricted(b));
        // Setting isSISed makes the first file restricted too, while the second is restricted from
        // the start. Only the first counts as a photo and VR file.
        a.setIsSISed(true);
        assertTrue(FileUtils.isRestricted(a));
        assertTrue(FileUtils.isPhotoFile(a) && FileUtils.isVrFile(a));
        assertFalse(FileUtils.isPhotoFile(b) || FileUtils.isVrFile(b));
    }
}
