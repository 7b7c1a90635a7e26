package GeneralFunction.GreenDAO;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;

import java.util.List;

/**
 * One gallery of the media database, keyed by its category: 0 camera, 1 phone, 2 snapshots. Its
 * dates come newest first.
 */
@Entity
public class Gallery {
    @Id
    private Long category;

    @ToMany(referencedJoinProperty = "galleryId")
    @OrderBy("date DESC")
    private List<FileDate> fileDateList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Gallery() {
    }

    public Gallery(Long category) {
        this.category = category;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<FileDate> getFileDateList() {
        if (fileDateList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<FileDate> fileDateListNew = daoSession.getFileDateDao()._queryGallery_FileDateList(category);
            synchronized (this) {
                if (fileDateList == null) {
                    fileDateList = fileDateListNew;
                }
            }
        }
        return fileDateList;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
