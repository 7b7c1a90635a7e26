/*
 * Maps Gallery to GALLERY, a table with a single column in which the category doubles as the row
 * key. DatabaseAPI inserts galleries with their category already set, so the caller chooses the
 * key, not SQLite. A gallery's dates are loaded through FileDateDao, which attached galleries
 * reach through the session this DAO gives them.
 */
package GeneralFunction.GreenDAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GALLERY".
 */
public class GalleryDao extends AbstractDao<Gallery, Long> {

    public static final String TABLENAME = "GALLERY";

    /**
     * Properties of entity Gallery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Category is both the key property and the only column, and it is stored as _id.
         */
        public final static Property Category = new Property(0, Long.class, "category", true, "_id");
    }

    private DaoSession daoSession;

    public GalleryDao(DaoConfig config) {
        super(config);
    }

    public GalleryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without AUTOINCREMENT, an explicit key such as 2 is stored as given. Inserting a key
        // that already exists violates the primary key, which is why ensureGallery loads first.
        db.execSQL("CREATE TABLE " + constraint + "\"GALLERY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: category
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GALLERY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Gallery entity) {
        stmt.clearBindings();
        // A null category leaves the slot unbound, so SQLite picks the next row id, which
        // updateKeyAfterInsert then copies into the entity.
        Long category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(1, category);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Gallery entity) {
        stmt.clearBindings();
        Long category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(1, category);
        }
    }

    @Override
    protected final void attachEntity(Gallery entity) {
        super.attachEntity(entity);
        // Needed for getFileDateList, which throws on an entity without a session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Gallery readEntity(Cursor cursor, int offset) {
        // Builds the gallery from its key alone; the date list stays unloaded until it is first
        // asked for.
        return new Gallery(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    public void readEntity(Cursor cursor, Gallery entity, int offset) {
        entity.setCategory(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected final Long updateKeyAfterInsert(Gallery entity, long rowId) {
        entity.setCategory(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Gallery entity) {
        return entity != null ? entity.getCategory() : null;
    }

    @Override
    public boolean hasKey(Gallery entity) {
        return entity.getCategory() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
