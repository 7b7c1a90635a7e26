/*
 * Robolectric tests of the DatabaseAPI singleton's tree of gallery, date, group and file. setUp
 * waits for FileJobs to go idle, deletes galleries 0 to 2 and initialises again, so every test
 * starts from three empty galleries. The add helper stores one file and returns getLastGroupIndex.
 * The tests read entries back by gallery, date, group and name, delete by file and by gallery, and
 * move a group to new paths and another category.
 */
package GeneralFunction.GreenDAO;

import GeneralFunction.storage.VideoRecord;
import ui_Controller.connection.FileJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAPITest {
    /**
     * Fixed capture time in milliseconds, passed twice to every record so that all files land on
     * the same date.
     */
    private static final long DAY = 1699963200000L; // 2023-11-14 12:00 UTC
    /**
     * One shared instance for all tests, which is why setUp wipes it.
     */
    private final DatabaseAPI db = DatabaseAPI.getInstance();

    @Before
    public void setUp() {
        // Lets queued FileJobs work finish before the store is wiped.
        FileJobs.awaitIdle();
        // initialDB runs before the deletes and again after them. Deleting a gallery removes it
        // entirely, so the second call is what brings back the three empty galleries the tests
        // expect.
        db.initialDB(RuntimeEnvironment.getApplication());
        for (long category = 0; category <= 2; category++) {
            db.deleteByGallery(category);
        }
        db.initialDB(RuntimeEnvironment.getApplication());
    }

    /**
     * A parent of zero or less starts a new group. A positive parent is the index of an existing
     * group that the file joins.
     */
    private long add(long category, String path, long size, long parent) {
        VideoRecord record = new VideoRecord(category, 0, DAY, DAY, 0, 720, 1440, (short) 0, path, size, 3, parent);
        if (parent <= 0) {
            db.add(record.getFileDate(), record.getMediaFile(), record.getGroup());
        } else {
            db.add(record.getFileDate(), record.getMediaFile(), record.getGroup(), parent);
        }
        return db.getLastGroupIndex();
    }

    @Test
    public void initialDbMakesTheThreeGalleriesEmpty() {
        for (long category = 0; category <= 2; category++) {
            Gallery gallery = db.getGallery(category);
            assertEquals(Long.valueOf(category), gallery.getCategory());
            assertTrue(gallery.getFileDateList().isEmpty());
        }
    }

    @Test
    public void addedFilesAreReadBackByGalleryDateGroupAndName() {
        long first = add(1, "/p/G/a001.jpg", 10, 0);
        add(1, "/p/G/a002.jpg", 20, first);
        long second = add(1, "/p/G/b001.jpg", 5, 0);

        assertEquals(second, db.getLastGroupIndex());
        List<FileDate> dates = db.getGallery(1).getFileDateList();
        // All three files share DAY, so they sit under one FileDate, whose date reads back as a
        // year-month-day number.
        assertEquals(1, dates.size());
        assertEquals(20231114L, dates.get(0).getDate());
        List<Group> groups = dates.get(0).getGroupList();
        assertEquals(2, groups.size());
        // Within a date, groups are listed newest first: the group made second is at position 0.
        assertEquals(Long.valueOf(second), groups.get(0).getIndex());

        Group group = db.getGroup(first);
        assertEquals(2, group.getFileNumber());
        // Files of 10 and 20 bytes in the group give a total of 30.
        assertEquals(30L, db.getGroupTotalFileSize(group));
        MediaFile file = group.getFileList().get(1);
        assertEquals("/p/G/a002.jpg", file.getPath());
        // Positions within a group count from zero, so the second file added has position 1.
        assertEquals(1, file.getIndexOfParent());
        assertEquals(first, (long) file.getBelongToGroup().getIndex());
        assertEquals(Long.valueOf(1L), group.getWhichDate().getGallery().getCategory());

        // Lookup by name matches the whole file name only; a suffix such as "002.jpg" finds
        // nothing.
        assertEquals(1, db.getFileListByName("a002.jpg").size());
        assertTrue(db.getFileListByName("002.jpg").isEmpty());
    }

    @Test
    public void deleteByFileShrinksTheGroupThenDropsItAndItsDate() {
        long index = add(0, "/DCIM/A001.JPG", 1, 0);
        add(0, "/DCIM/A002.JPG", 1, index);
        List<MediaFile> files = db.getGroup(index).getFileList();

        // deleteByFile returns the group that remains. Once the last file goes it returns null,
        // and the empty group and its date are dropped as well.
        Group left = db.deleteByFile(files.get(0));
        assertEquals(1, left.getFileNumber());
        assertEquals("/DCIM/A002.JPG", left.getFileList().get(0).getPath());
        assertNull(db.deleteByFile(files.get(1)));
        assertFalse(db.isGroupExist(index));
        assertTrue(db.getGallery(0).getFileDateList().isEmpty());
    }

    @Test
    public void aFileAddedAfterADeleteTakesAPlaceOfItsOwnAtTheGroupsEnd() {
        long index = add(0, "/DCIM/A001.JPG", 1, 0);
        add(0, "/DCIM/A002.JPG", 1, index);
        db.deleteByFile(db.getGroup(index).getFileList().get(0));
        add(0, "/DCIM/A003.JPG", 1, index);
        List<MediaFile> files = db.getGroup(index).getFileList();
        // After the first file is deleted and a third is added, the new file has a larger position
        // than the survivor, so it sorts after it.
        assertTrue(files.get(0).getIndexOfParent() < files.get(1).getIndexOfParent());
        assertEquals("/DCIM/A003.JPG", files.get(1).getPath());
    }

    @Test
    public void deleteByGalleryRemovesOnlyThatGallery() {
        add(0, "/DCIM/A001.JPG", 1, 0);
        long phone = add(1, "/p/G/a001.jpg", 1, 0);

        db.deleteByGallery(0);
        // A deleted gallery is gone rather than emptied; the add below creates it again with one
        // date.
        assertNull(db.getGallery(0));
        assertEquals(1, db.getFileListByName("a001.jpg").size());
        assertTrue(db.isGroupExist(phone));

        add(0, "/DCIM/A003.JPG", 1, 0);
        assertEquals(1, db.getGallery(0).getFileDateList().size());
    }

    @Test
    public void movedGroupKeepsItsFilesUnderTheNewPathsAndGallery() {
        long index = add(1, "/p/G/a001.jpg", 1, 0);
        Group group = db.getGroup(index);
        db.modifyFilePath(group.getFileList().get(0), "/p/S/a001.jpg");
        // Both the moved group and the by-name lookup must see the new path, and the old gallery
        // must be left with no dates.
        db.modifyGroupCategory(group, 2);

        assertTrue(db.getGallery(1).getFileDateList().isEmpty());
        Group moved = db.getGallery(2).getFileDateList().get(0).getGroupList().get(0);
        assertEquals(2L, moved.getCategory());
        assertEquals("/p/S/a001.jpg", moved.getFileList().get(0).getPath());
        assertEquals("/p/S/a001.jpg", db.getFileListByName("a001.jpg").get(0).getPath());
    }
}
