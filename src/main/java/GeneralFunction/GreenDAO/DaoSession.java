/*
 * Gives each session its own copy of the four DAO configs and sets their identity scope to the
 * requested type. It then builds one DAO per config with this session and registers each DAO under
 * its entity class, so the session's generic entity calls can find it. The getters return those
 * same DAO objects for the life of the session, and clear empties the identity caches of all four
 * configs.
 */
package GeneralFunction.GreenDAO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig galleryDaoConfig;
    private final DaoConfig fileDateDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig mediaFileDaoConfig;

    private final GalleryDao galleryDao;
    private final FileDateDao fileDateDao;
    private final GroupDao groupDao;
    private final MediaFileDao mediaFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's config and from
        // other sessions built from the same map. get returns null, and this line then throws, for
        // a DAO class the master never registered.
        galleryDaoConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryDaoConfig.initIdentityScope(type);

        fileDateDaoConfig = daoConfigMap.get(FileDateDao.class).clone();
        fileDateDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        mediaFileDaoConfig = daoConfigMap.get(MediaFileDao.class).clone();
        mediaFileDaoConfig.initIdentityScope(type);

        // Passing this session lets each DAO attach it to the entities it loads, which is what
        // lets their relation getters run queries.
        galleryDao = new GalleryDao(galleryDaoConfig, this);
        fileDateDao = new FileDateDao(fileDateDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        mediaFileDao = new MediaFileDao(mediaFileDaoConfig, this);

        registerDao(Gallery.class, galleryDao);
        registerDao(FileDate.class, fileDateDao);
        registerDao(Group.class, groupDao);
        registerDao(MediaFile.class, mediaFileDao);
    }

    public void clear() {
        galleryDaoConfig.clearIdentityScope();
        fileDateDaoConfig.clearIdentityScope();
        groupDaoConfig.clearIdentityScope();
        mediaFileDaoConfig.clearIdentityScope();
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

    public FileDateDao getFileDateDao() {
        return fileDateDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public MediaFileDao getMediaFileDao() {
        return mediaFileDao;
    }
}
