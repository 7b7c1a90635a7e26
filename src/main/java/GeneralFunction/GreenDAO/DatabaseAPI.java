package GeneralFunction.GreenDAO;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;

/**
 * The one media database of the app: galleries 0 camera, 1 phone and 2 snapshots, each holding
 * dates, groups and files. Every read returns fresh entities, so their lists show the rows as they
 * are at that read. initialDB must run before any other call.
 */
public class DatabaseAPI {
    private static final String DB_NAME = "MediaDB.db";

    private static DatabaseAPI instance = null;
    private DaoSession session = null;

    public static synchronized DatabaseAPI getInstance() {
        if (instance == null) {
            instance = new DatabaseAPI();
        }
        return instance;
    }

    /** Opens the database once and makes sure the three galleries exist. */
    public synchronized void initialDB(Context context) {
        if (session == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
            session = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
        }
        for (long category = 0; category <= 2; category++) {
            ensureGallery(category);
        }
    }

    /** null when the gallery does not exist, as after deleteByGallery. */
    public synchronized Gallery getGallery(long category) {
        return session.getGalleryDao().load(category);
    }

    public synchronized Group getGroup(long index) {
        return session.getGroupDao().load(index);
    }

    /** The index of the newest group, 0 when there is none. */
    public synchronized long getLastGroupIndex() {
        Group group = session.getGroupDao().queryBuilder()
                .orderDesc(GroupDao.Properties.Index).limit(1).unique();
        return group == null ? 0 : group.getIndex();
    }

    public synchronized long getGroupTotalFileSize(Group group) {
        long total = 0;
        for (MediaFile file : session.getMediaFileDao()._queryGroup_FileList(group.getIndex())) {
            total += file.getSize();
        }
        return total;
    }

    public synchronized boolean isGroupExist(long index) {
        return session.getGroupDao().load(index) != null;
    }

    /** Every file whose path ends in this file name, newest row first. */
    public synchronized ArrayList<MediaFile> getFileListByName(String name) {
        ArrayList<MediaFile> list = new ArrayList<>();
        for (MediaFile file : session.getMediaFileDao().queryBuilder()
                .where(MediaFileDao.Properties.Path.like("%" + name))
                .orderDesc(MediaFileDao.Properties.Id).list()) {
            String path = file.getPath();
            if (path.equals(name) || path.endsWith("/" + name)) {
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Adds the file as the first of a new group, under the group's gallery (made if missing) and
     * the date of fileDate (made if missing).
     */
    public synchronized void add(FileDate fileDate, MediaFile file, Group group) {
        if (isHeld(file, group)) {
            return;
        }
        FileDate date = findDate(group.getCategory(), fileDate.getDate());
        group.setDateId(date.getId());
        group.setFDate(date.getDate());
        group.setFileNumber(1);
        session.getGroupDao().insert(group);
        file.setGroupId(group.getIndex());
        file.setIndexOfParent(0);
        session.getMediaFileDao().insert(file);
    }

    /** Adds the file at the end of the existing group groupIndex, or as a new group without it. */
    public synchronized void add(FileDate fileDate, MediaFile file, Group group, long groupIndex) {
        Group parent = session.getGroupDao().load(groupIndex);
        if (parent == null) {
            add(fileDate, file, group);
            return;
        }
        if (isHeld(file, group)) {
            return;
        }
        file.setGroupId(groupIndex);
        file.setIndexOfParent(parent.getFileNumber());
        for (MediaFile held : session.getMediaFileDao()._queryGroup_FileList(groupIndex)) {
            if (held.getIndexOfParent() >= file.getIndexOfParent()) {
                file.setIndexOfParent(held.getIndexOfParent() + 1);
            }
        }
        session.getMediaFileDao().insert(file);
        parent.setFileNumber(parent.getFileNumber() + 1);
        session.getGroupDao().update(parent);
    }

    /**
     * Removes the file's row. Returns its group as it is now, or null when that was the group's
     * last file: the group, and its date when left empty, are then removed too.
     */
    public synchronized Group deleteByFile(MediaFile file) {
        session.getMediaFileDao().deleteByKey(file.getId());
        Group group = session.getGroupDao().load(file.getGroupId());
        if (group == null) {
            return null;
        }
        if (group.getFileNumber() <= 1) {
            session.getGroupDao().delete(group);
            deleteDateIfEmpty(group.getDateId());
            return null;
        }
        group.setFileNumber(group.getFileNumber() - 1);
        session.getGroupDao().update(group);
        return session.getGroupDao().load(group.getIndex());
    }

    /** Removes the gallery with all its dates, groups and files. */
    public synchronized void deleteByGallery(long category) {
        session.getMediaFileDao().queryBuilder()
                .where(new WhereCondition.StringCondition(
                        "GROUP_ID IN (SELECT _id FROM MEDIA_GROUP WHERE CATEGORY=?)", category))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getGroupDao().queryBuilder().where(GroupDao.Properties.Category.eq(category))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getFileDateDao().queryBuilder().where(FileDateDao.Properties.GalleryId.eq(category))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        session.getGalleryDao().deleteByKey(category);
    }

    public synchronized void modifyFilePath(MediaFile file, String path) {
        file.setPath(path);
        session.getMediaFileDao().update(file);
    }

    /** Moves the group, with its files, to the same date in another gallery. */
    public synchronized void modifyGroupCategory(Group group, long category) {
        long oldDateId = group.getDateId();
        FileDate date = findDate(category, group.getFDate());
        group.setCategory(category);
        group.setDateId(date.getId());
        session.getGroupDao().update(group);
        deleteDateIfEmpty(oldDateId);
    }

    /**
     * A file written again at a path the database holds (a photo downloaded or levelled twice)
     * stays the one item it is: it takes that row's group and adds nothing.
     */
    private boolean isHeld(MediaFile file, Group group) {
        MediaFile held = session.getMediaFileDao().queryBuilder()
                .where(MediaFileDao.Properties.Path.eq(file.getPath())).limit(1).unique();
        if (held == null) {
            return false;
        }
        file.setGroupId(held.getGroupId());
        group.setIndex(held.getGroupId());
        return true;
    }

    private void ensureGallery(long category) {
        if (session.getGalleryDao().load(category) == null) {
            session.getGalleryDao().insert(new Gallery(category));
        }
    }

    /** The row of this day in this gallery, made (with the gallery) when missing. */
    private FileDate findDate(long category, long day) {
        ensureGallery(category);
        FileDate date = session.getFileDateDao().queryBuilder()
                .where(FileDateDao.Properties.GalleryId.eq(category), FileDateDao.Properties.Date.eq(day))
                .limit(1).unique();
        if (date == null) {
            date = new FileDate(null, day, category);
            session.getFileDateDao().insert(date);
        }
        return date;
    }

    private void deleteDateIfEmpty(long dateId) {
        if (session.getGroupDao().queryBuilder().where(GroupDao.Properties.DateId.eq(dateId)).count() == 0) {
            session.getFileDateDao().deleteByKey(dateId);
        }
    }
}
