package GeneralFunction.GreenDAO;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.OrderBy;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.ToOne;

import java.util.List;

/**
 * One gallery item: a single photo or video, or the files of a burst or time-lapse, of one file
 * type (0 photo, 1 video, 2 time-lapse, 3 burst, 5 video, ...) and one category (the gallery).
 * fDate is its day as yyyyMMdd digits; fileNumber counts its files.
 */
@Entity(nameInDb = "MEDIA_GROUP")
public class Group {
    @Id(autoincrement = true)
    private Long index;
    private long category;
    private int fileType;
    private int fileNumber;
    private long fDate;
    private long dateId;

    @ToOne(joinProperty = "dateId")
    private FileDate whichDate;
    private transient Long whichDate__resolvedKey;

    @ToMany(referencedJoinProperty = "groupId")
    @OrderBy("indexOfParent ASC")
    private List<MediaFile> fileList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Group() {
    }

    public Group(Long index, long category, int fileType, int fileNumber, long fDate, long dateId) {
        this.index = index;
        this.category = category;
        this.fileType = fileType;
        this.fileNumber = fileNumber;
        this.fDate = fDate;
        this.dateId = dateId;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public long getCategory() {
        return category;
    }

    public void setCategory(long category) {
        this.category = category;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public long getFDate() {
        return fDate;
    }

    public void setFDate(long fDate) {
        this.fDate = fDate;
    }

    public long getDateId() {
        return dateId;
    }

    public void setDateId(long dateId) {
        this.dateId = dateId;
    }

    /** To-one relationship, resolved on first access. */
    public FileDate getWhichDate() {
        long __key = this.dateId;
        if (whichDate__resolvedKey == null || !whichDate__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FileDate whichDateNew = daoSession.getFileDateDao().load(__key);
            synchronized (this) {
                whichDate = whichDateNew;
                whichDate__resolvedKey = __key;
            }
        }
        return whichDate;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<MediaFile> getFileList() {
        if (fileList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<MediaFile> fileListNew = daoSession.getMediaFileDao()._queryGroup_FileList(index);
            synchronized (this) {
                if (fileList == null) {
                    fileList = fileListNew;
                }
            }
        }
        return fileList;
    }

    /** DatabaseAPI reads every row afresh, so two reads of one group are equal by its index. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Group && index != null && index.equals(((Group) other).index);
    }

    @Override
    public int hashCode() {
        return index == null ? 0 : index.hashCode();
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
