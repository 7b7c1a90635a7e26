package GeneralFunction.storage;

import GeneralFunction.GreenDAO.FileDate;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A new file for the media database (DatabaseAPI.add), posted as event 13057 by the places that
 * make files: its file row, its day (yyyyMMdd of the start time) in gallery category, and its group
 * of fileType. parentGroupIndex above 0 names an existing group to join instead of a new one.
 */
public class VideoRecord {
    private final MediaFile mediaFile;
    private final FileDate fileDate;
    private final Group group;
    private final long groupIndex;
    private int indexInGroup = 1;

    public VideoRecord(long category, int attribute, long startTime, long endTime, int duration,
                       int height, int width, short orientation, String path, long size,
                       int fileType) {
        this(category, attribute, startTime, endTime, duration, height, width, orientation, path,
                size, fileType, 0L);
    }

    public VideoRecord(long category, int attribute, long startTime, long endTime, int duration,
                       int height, int width, short orientation, String path, long size,
                       int fileType, long parentGroupIndex) {
        long day = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(startTime)));
        mediaFile = new MediaFile(attribute, startTime, endTime, duration, height, width,
                orientation, path, size);
        fileDate = new FileDate(null, day, category);
        group = new Group(null, category, fileType, 1, day, 0);
        groupIndex = parentGroupIndex;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public FileDate getFileDate() {
        return fileDate;
    }

    public Group getGroup() {
        return group;
    }

    public long getGroupIndex() {
        return groupIndex;
    }

    /** The file's place in its group as the camera counts it, from 1. */
    public int getIndexInGroup() {
        return indexInGroup;
    }

    void setIndexInGroup(int indexInGroup) {
        this.indexInGroup = indexInGroup;
    }
}
