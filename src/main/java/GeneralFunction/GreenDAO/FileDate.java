/*
 * Row of FILE_DATE that ties one day to a gallery through galleryId, with lazily loaded links up
 * to that Gallery and down to its Group rows. The relation getters need the DaoSession that
 * FileDateDao sets on each entity it attaches. An object built with new and never inserted or
 * loaded has no session, and its relation getters throw DaoException. Equality rests on the
 * database id alone.
 */
package GeneralFunction.GreenDAO;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

import java.util.List;

/**
 * One day (date as yyyyMMdd digits) of a gallery, holding its groups newest first.
 */
@Entity
public class FileDate {
    /**
     * Left null on a new object so SQLite picks the key; FileDateDao writes the row id back after
     * insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private long date;
    private long galleryId;

    @ToOne(joinProperty = "galleryId")
    private Gallery gallery;
    /**
     * The galleryId the cached gallery was loaded for; once galleryId changes, the two differ and
     * the next getGallery loads again.
     */
    private transient Long gallery__resolvedKey;

    @ToMany(referencedJoinProperty = "dateId")
    @OrderBy("index DESC")
    private List<Group> groupList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public FileDate() {
    }

    public FileDate(Long id, long date, long galleryId) {
        this.id = id;
        this.date = date;
        this.galleryId = galleryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(long galleryId) {
        this.galleryId = galleryId;
    }

    /** To-one relationship, resolved on first access. */
    public Gallery getGallery() {
        long __key = this.galleryId;
        // Example: with galleryId 1, gallery 1 is fetched once; after setGalleryId(2) the keys
        // differ and gallery 2 is loaded. A missing row yields null, and that null is cached with
        // its key.
        if (gallery__resolvedKey == null || !gallery__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Gallery galleryNew = daoSession.getGalleryDao().load(__key);
            synchronized (this) {
                gallery = galleryNew;
                gallery__resolvedKey = __key;
            }
        }
        return gallery;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Group> getGroupList() {
        if (groupList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Group> groupListNew = daoSession.getGroupDao()._queryFileDate_GroupList(id);
            synchronized (this) {
                // Re-checked under the lock so two threads racing on the first call keep one list.
                // The list then stays as loaded, and later group inserts show only on a fresh
                // read.
                if (groupList == null) {
                    groupList = groupListNew;
                }
            }
        }
        return groupList;
    }

    /** DatabaseAPI reads every row afresh, so two reads of one date are equal by its id. */
    @Override
    public boolean equals(Object other) {
        // Dates not yet inserted have no id and are not equal to one another; hashCode gives them
        // 0, which stays consistent with that.
        return other instanceof FileDate && id != null && id.equals(((FileDate) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
