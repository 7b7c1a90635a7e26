/*
 * Maps Group objects to rows of the MEDIA_GROUP table through greenDAO. It creates and drops the
 * table, binds a Group's six fields into statements, reads them back from a cursor, and writes the
 * new row id into the entity after insert. Groups it attaches get the session they need to load
 * their date and files lazily. It also lists one date's groups with a query that is built once and
 * then shared.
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
 * DAO for table "MEDIA_GROUP".
 */
public class GroupDao extends AbstractDao<Group, Long> {

    public static final String TABLENAME = "MEDIA_GROUP";

    /**
     * Properties of entity Group.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor offsets readEntity adds to and the column order in
         * createTable, and each bind position is the ordinal plus one, so all three must change
         * together.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "_id");
        public final static Property Category = new Property(1, long.class, "category", false, "CATEGORY");
        public final static Property FileType = new Property(2, int.class, "fileType", false, "FILE_TYPE");
        public final static Property FileNumber = new Property(3, int.class, "fileNumber", false, "FILE_NUMBER");
        public final static Property FDate = new Property(4, long.class, "fDate", false, "F_DATE");
        public final static Property DateId = new Property(5, long.class, "dateId", false, "DATE_ID");
    }

    /**
     * Only the two-argument constructor sets this; with the other it stays null, and Groups
     * attached here then throw DaoException from their relation getters.
     */
    private DaoSession daoSession;

    /**
     * Built on the first reverse lookup and reused after that, guarded by this DAO's lock.
     */
    private Query<Group> fileDate_GroupListQuery;

    public GroupDao(DaoConfig config) {
        super(config);
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // If ifNotExists is false and the table already exists, the statement fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: index
                "\"CATEGORY\" INTEGER NOT NULL ," + // 1: category
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 2: fileType
                "\"FILE_NUMBER\" INTEGER NOT NULL ," + // 3: fileNumber
                "\"F_DATE\" INTEGER NOT NULL ," + // 4: fDate
                "\"DATE_ID\" INTEGER NOT NULL );"); // 5: dateId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_GROUP\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Group entity) {
        // Clearing first keeps the previous entity's values from staying bound on the reused
        // statement; a null index leaves position 1 NULL, so AUTOINCREMENT assigns a fresh id.
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        stmt.bindLong(2, entity.getCategory());
        stmt.bindLong(3, entity.getFileType());
        stmt.bindLong(4, entity.getFileNumber());
        stmt.bindLong(5, entity.getFDate());
        stmt.bindLong(6, entity.getDateId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Group entity) {
        // Binds exactly as the DatabaseStatement overload above, and the two must stay alike when
        // a column changes.
        stmt.clearBindings();
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        stmt.bindLong(2, entity.getCategory());
        stmt.bindLong(3, entity.getFileType());
        stmt.bindLong(4, entity.getFileNumber());
        stmt.bindLong(5, entity.getFDate());
        stmt.bindLong(6, entity.getDateId());
    }

    @Override
    protected final void attachEntity(Group entity) {
        super.attachEntity(entity);
        // Without the session, Group's getWhichDate and getFileList throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        // Column offset + n holds property n, so with offset 6 the dateId would come from column
        // 11.
        return new Group( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
                cursor.getLong(offset + 1), // category
                cursor.getInt(offset + 2), // fileType
                cursor.getInt(offset + 3), // fileNumber
                cursor.getLong(offset + 4), // fDate
                cursor.getLong(offset + 5) // dateId
        );
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        // Overwrites an instance already held rather than making a new one.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.getLong(offset + 1));
        entity.setFileType(cursor.getInt(offset + 2));
        entity.setFileNumber(cursor.getInt(offset + 3));
        entity.setFDate(cursor.getLong(offset + 4));
        entity.setDateId(cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Group entity, long rowId) {
        // Gives the inserted Group its index, which equals and hashCode then use.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        return entity != null ? entity.getIndex() : null;
    }

    @Override
    public boolean hasKey(Group entity) {
        // A null index marks a Group that has not yet been inserted.
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "groupList" to-many relationship of FileDate. */
    public List<Group> _queryFileDate_GroupList(long dateId) {
        // Only the one-time build is locked; eq(null) leaves a placeholder at parameter 0 for the
        // dateId.
        synchronized (this) {
            if (fileDate_GroupListQuery == null) {
                QueryBuilder<Group> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.DateId.eq(null));
                // Newest groups come first, since AUTOINCREMENT ids only grow; T is greenDAO's
                // alias for this table.
                queryBuilder.orderRaw("T.'_id' DESC");
                fileDate_GroupListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so binding the dateId here doesn't
        // change other threads' results.
        Query<Group> query = fileDate_GroupListQuery.forCurrentThread();
        query.setParameter(0, dateId);
        return query.list();
    }
}
