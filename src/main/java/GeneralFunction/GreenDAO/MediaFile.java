/*
 * Holds one row of the MEDIA_FILE table as a greenDAO entity, with plain fields plus a lazy link
 * to the Group whose index equals groupId. The link is loaded through the DaoSession that
 * MediaFileDao hands in when it attaches the entity. A MediaFile made with new, and never inserted
 * or loaded, therefore can't resolve its group.
 */
package GeneralFunction.GreenDAO;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * One file of a group: its path (on the camera for category 0, else on the phone), size in
 * bytes, duration in seconds, frame size, orientation and camera attribute bits. indexOfParent is
 * its place in the group, from 0.
 */
@Entity
public class MediaFile {
    /**
     * Null until the file is inserted; the DAO then sets it from the new row id.
     */
    @Id(autoincrement = true)
    private Long id;
    private int attribute;
    private long createDateTime;
    private long modTime;
    private int duration;
    private int height;
    private int width;
    /**
     * A short in Java, stored in an INTEGER column and read back with getShort.
     */
    private short orientation;
    /**
     * The only data field whose column may hold NULL.
     */
    private String path;
    private long size;
    /**
     * Stored as 1 or 0; any non-zero value reads back as true.
     */
    private boolean isBroken;
    private boolean isSISed;
    /**
     * The index of the owning Group; it stays 0 until set, because the short constructor leaves it
     * out.
     */
    private long groupId;
    private int indexOfParent;

    @ToOne(joinProperty = "groupId")
    private Group belongToGroup;
    /**
     * The groupId of the last load; once groupId changes it no longer matches, so the next
     * getBelongToGroup reloads.
     */
    private transient Long belongToGroup__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public MediaFile() {
    }

    /**
     * Leaves id null, so an insert makes a new row, and leaves isBroken, isSISed, groupId and
     * indexOfParent at false or 0 until they are set.
     */
    public MediaFile(int attribute, long createDateTime, long modTime, int duration, int height,
                     int width, short orientation, String path, long size) {
        this.attribute = attribute;
        this.createDateTime = createDateTime;
        this.modTime = modTime;
        this.duration = duration;
        this.height = height;
        this.width = width;
        this.orientation = orientation;
        this.path = path;
        this.size = size;
    }

    /**
     * Takes every column in table order; MediaFileDao.readEntity builds instances through it.
     */
    public MediaFile(Long id, int attribute, long createDateTime, long modTime, int duration,
                     int height, int width, short orientation, String path, long size,
                     boolean isBroken, boolean isSISed, long groupId, int indexOfParent) {
        this(attribute, createDateTime, modTime, duration, height, width, orientation, path, size);
        this.id = id;
        this.isBroken = isBroken;
        this.isSISed = isSISed;
        this.groupId = groupId;
        this.indexOfParent = indexOfParent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAttribute() {
        return attribute;
    }

    public void setAttribute(int attribute) {
        this.attribute = attribute;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public long getModTime() {
        return modTime;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public short getOrientation() {
        return orientation;
    }

    public void setOrientation(short orientation) {
        this.orientation = orientation;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean getIsBroken() {
        return isBroken;
    }

    public void setIsBroken(boolean isBroken) {
        this.isBroken = isBroken;
    }

    public boolean getIsSISed() {
        return isSISed;
    }

    public void setIsSISed(boolean isSISed) {
        this.isSISed = isSISed;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getIndexOfParent() {
        return indexOfParent;
    }

    public void setIndexOfParent(int indexOfParent) {
        this.indexOfParent = indexOfParent;
    }

    /** To-one relationship, resolved on first access. */
    public Group getBelongToGroup() {
        long __key = this.groupId;
        // Reloads only when groupId differs from the key of the last load, so repeated calls reuse
        // the cached Group.
        if (belongToGroup__resolvedKey == null || !belongToGroup__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The load runs outside the lock and gives null when no group has that index; only the
            // two assignments are locked, so the Group and its key change together.
            Group belongToGroupNew = daoSession.getGroupDao().load(__key);
            synchronized (this) {
                belongToGroup = belongToGroupNew;
                belongToGroup__resolvedKey = __key;
            }
        }
        return belongToGroup;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
