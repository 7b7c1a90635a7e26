/*
 * Maps MediaFile objects to the fourteen columns of MEDIA_FILE for greenDAO. It sets up the table,
 * binds fields into statements, reads them from cursors and writes the new row id back after
 * insert. Attaching an entity gives it the session it needs to load its Group lazily.
 * Group.getFileList is served by a query that is built once, shared, and lists one group's files
 * in their order within the group. Booleans are stored as 1 or 0 and the path as nullable text.
 */
package GeneralFunction.GreenDAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "MEDIA_FILE".
 */
public class MediaFileDao extends AbstractDao<MediaFile, Long> {

    public static final String TABLENAME = "MEDIA_FILE";

    /**
     * Properties of entity MediaFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 are the offsets readEntity adds to, and each bind position is the
         * ordinal plus one; for example, GroupId (12) binds at position 13. createTable lists the
         * columns in the same order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Attribute = new Property(1, int.class, "attribute", false, "ATTRIBUTE");
        public final static Property CreateDateTime = new Property(2, long.class, "createDateTime", false, "CREATE_DATE_TIME");
        public final static Property ModTime = new Property(3, long.class, "modTime", false, "MOD_TIME");
        public final static Property Duration = new Property(4, int.class, "duration", false, "DURATION");
        public final static Property Height = new Property(5, int.class, "height", false, "HEIGHT");
        public final static Property Width = new Property(6, int.class, "width", false, "WIDTH");
        public final static Property Orientation = new Property(7, short.class, "orientation", false, "ORIENTATION");
        public final static Property Path = new Property(8, String.class, "path", false, "PATH");
        public final static Property Size = new Property(9, long.class, "size", false, "SIZE");
        public final static Property IsBroken = new Property(10, boolean.class, "isBroken", false, "IS_BROKEN");
        public final static Property IsSISed = new Property(11, boolean.class, "isSISed", false, "IS_SISED");
        public final static Property GroupId = new Property(12, long.class, "groupId", false, "GROUP_ID");
        public final static Property IndexOfParent = new Property(13, int.class, "indexOfParent", false, "INDEX_OF_PARENT");
    }

    /**
     * Null when built with the one-argument constructor, in which case attached files can't load
     * their group.
     */
    private DaoSession daoSession;

    /**
     * Shared by all threads, and built once under this DAO's lock.
     */
    private Query<MediaFile> group_FileListQuery;

    public MediaFileDao(DaoConfig config) {
        super(config);
    }

    public MediaFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PATH is the one data column without NOT NULL, which matches the nullable String; every
        // primitive field's column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ATTRIBUTE\" INTEGER NOT NULL ," + // 1: attribute
                "\"CREATE_DATE_TIME\" INTEGER NOT NULL ," + // 2: createDateTime
                "\"MOD_TIME\" INTEGER NOT NULL ," + // 3: modTime
                "\"DURATION\" INTEGER NOT NULL ," + // 4: duration
                "\"HEIGHT\" INTEGER NOT NULL ," + // 5: height
                "\"WIDTH\" INTEGER NOT NULL ," + // 6: width
                "\"ORIENTATION\" INTEGER NOT NULL ," + // 7: orientation
                "\"PATH\" TEXT," + // 8: path
                "\"SIZE\" INTEGER NOT NULL ," + // 9: size
                "\"IS_BROKEN\" INTEGER NOT NULL ," + // 10: isBroken
                "\"IS_SISED\" INTEGER NOT NULL ," + // 11: isSISed
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 12: groupId
                "\"INDEX_OF_PARENT\" INTEGER NOT NULL );"); // 13: indexOfParent
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // If ifExists is false and the table is missing, the statement fails.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_FILE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaFile entity) {
        // Clearing first stops the previous entity's values from staying bound, because positions
        // 1 and 9 may be skipped below.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, position 1 stays NULL and AUTOINCREMENT assigns a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAttribute());
        stmt.bindLong(3, entity.getCreateDateTime());
        stmt.bindLong(4, entity.getModTime());
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getWidth());
        stmt.bindLong(8, entity.getOrientation());
        String path = entity.getPath();
        // A null path leaves position 9 unbound, so SQLite stores NULL.
        if (path != null) {
            stmt.bindString(9, path);
        }
        stmt.bindLong(10, entity.getSize());
        // Booleans go in as 1 or 0; for example, a broken file stores IS_BROKEN as 1.
        stmt.bindLong(11, entity.getIsBroken() ? 1L : 0L);
        stmt.bindLong(12, entity.getIsSISed() ? 1L : 0L);
        stmt.bindLong(13, entity.getGroupId());
        stmt.bindLong(14, entity.getIndexOfParent());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaFile entity) {
        // Binds the same way as the DatabaseStatement overload; keep the two alike when a column
        // changes.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAttribute());
        stmt.bindLong(3, entity.getCreateDateTime());
        stmt.bindLong(4, entity.getModTime());
        stmt.bindLong(5, entity.getDuration());
        stmt.bindLong(6, entity.getHeight());
        stmt.bindLong(7, entity.getWidth());
        stmt.bindLong(8, entity.getOrientation());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
        stmt.bindLong(10, entity.getSize());
        stmt.bindLong(11, entity.getIsBroken() ? 1L : 0L);
        stmt.bindLong(12, entity.getIsSISed() ? 1L : 0L);
        stmt.bindLong(13, entity.getGroupId());
        stmt.bindLong(14, entity.getIndexOfParent());
    }

    @Override
    protected final void attachEntity(MediaFile entity) {
        super.attachEntity(entity);
        // Without the session, the entity's getBelongToGroup throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MediaFile readEntity(Cursor cursor, int offset) {
        // Column offset + n holds property n, so with offset 14 groupId is read from column 26. A
        // NULL path comes back as null, and IS_BROKEN or IS_SISED read true for any non-zero
        // value.
        return new MediaFile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // attribute
                cursor.getLong(offset + 2), // createDateTime
                cursor.getLong(offset + 3), // modTime
                cursor.getInt(offset + 4), // duration
                cursor.getInt(offset + 5), // height
                cursor.getInt(offset + 6), // width
                cursor.getShort(offset + 7), // orientation
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
                cursor.getLong(offset + 9), // size
                cursor.getShort(offset + 10) != 0, // isBroken
                cursor.getShort(offset + 11) != 0, // isSISed
                cursor.getLong(offset + 12), // groupId
                cursor.getInt(offset + 13) // indexOfParent
        );
    }

    @Override
    public void readEntity(Cursor cursor, MediaFile entity, int offset) {
        // Overwrites the fields of an instance already held instead of making a new one, reading
        // the same columns as above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttribute(cursor.getInt(offset + 1));
        entity.setCreateDateTime(cursor.getLong(offset + 2));
        entity.setModTime(cursor.getLong(offset + 3));
        entity.setDuration(cursor.getInt(offset + 4));
        entity.setHeight(cursor.getInt(offset + 5));
        entity.setWidth(cursor.getInt(offset + 6));
        entity.setOrientation(cursor.getShort(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSize(cursor.getLong(offset + 9));
        entity.setIsBroken(cursor.getShort(offset + 10) != 0);
        entity.setIsSISed(cursor.getShort(offset + 11) != 0);
        entity.setGroupId(cursor.getLong(offset + 12));
        entity.setIndexOfParent(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(MediaFile entity, long rowId) {
        // Gives the inserted file its row id, so later updates and deletes find the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MediaFile entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(MediaFile entity) {
        // A MediaFile whose id is null counts as not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "fileList" to-many relationship of Group. */
    public List<MediaFile> _queryGroup_FileList(long groupId) {
        // Only the one-time build is locked; after that, every call goes straight past the check.
        synchronized (this) {
            if (group_FileListQuery == null) {
                QueryBuilder<MediaFile> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter 0, which each call fills with its
                // groupId.
                queryBuilder.where(Properties.GroupId.eq(null));
                // Files come back in their order within the group, the same order that Group's
                // fileList declares.
                queryBuilder.orderRaw("T.'INDEX_OF_PARENT' ASC");
                group_FileListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns this thread's own copy of the query, so setting the parameter
        // can't change another thread's result; a groupId with no files gives an empty list.
        Query<MediaFile> query = group_FileListQuery.forCurrentThread();
        query.setParameter(0, groupId);
        return query.list();
    }
}
