/*
 * Maps FileDate to the FILE_DATE table. Column order is fixed by the Properties ordinals, and the
 * bind, read and key methods all follow that order. It also owns the query behind
 * Gallery.getFileDateList, which is built once and reused with a new gallery id on each call.
 * Entities it attaches get the DAO's session, so their relation getters can run.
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
 * DAO for table "FILE_DATE".
 */
public class FileDateDao extends AbstractDao<FileDate, Long> {

    public static final String TABLENAME = "FILE_DATE";

    /**
     * Properties of entity FileDate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position: the bind index is the ordinal plus one, and the
         * cursor index is offset plus the ordinal.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Date = new Property(1, long.class, "date", false, "DATE");
        public final static Property GalleryId = new Property(2, long.class, "galleryId", false, "GALLERY_ID");
    }

    /**
     * Null when the DAO is built with the one-argument constructor; attached entities then get no
     * session, and their relation getters throw.
     */
    private DaoSession daoSession;

    private Query<FileDate> gallery_FileDateListQuery;

    public FileDateDao(DaoConfig config) {
        super(config);
    }

    public FileDateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so an old FileDate id
        // cannot come to name a different day.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_DATE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" INTEGER NOT NULL ," + // 1: date
                "\"GALLERY_ID\" INTEGER NOT NULL );"); // 2: galleryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_DATE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileDate entity) {
        // Cleared first because the statement is reused: a null id must reach SQLite as NULL, not
        // as the previous entity's id, so the database assigns a fresh one.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
        stmt.bindLong(3, entity.getGalleryId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileDate entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDate());
        stmt.bindLong(3, entity.getGalleryId());
    }

    @Override
    protected final void attachEntity(FileDate entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A null id column reads as null rather than 0, so hasKey sees such an entity as unsaved.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileDate readEntity(Cursor cursor, int offset) {
        return new FileDate( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // date
                cursor.getLong(offset + 2) // galleryId
        );
    }

    @Override
    public void readEntity(Cursor cursor, FileDate entity, int offset) {
        // Refills an existing object in place, in the same column order as readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.getLong(offset + 1));
        entity.setGalleryId(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileDate entity, long rowId) {
        // Gives the inserted object its new row id, so later update and delete calls on it find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileDate entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(FileDate entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "fileDateList" to-many relationship of Gallery. */
    public List<FileDate> _queryGallery_FileDateList(Long galleryId) {
        synchronized (this) {
            // The placeholder eq(null) only fixes the parameter slot, and each call sets slot 0 to
            // the gallery id. forCurrentThread gives the calling thread its own copy, so
            // concurrent calls do not overwrite each other's parameter.
            if (gallery_FileDateListQuery == null) {
                QueryBuilder<FileDate> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GalleryId.eq(null));
                // Raw order on the DATE column of alias T, so a gallery's days come with the
                // largest date value first.
                queryBuilder.orderRaw("T.'DATE' DESC");
                gallery_FileDateListQuery = queryBuilder.build();
            }
        }
        Query<FileDate> query = gallery_FileDateListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        return query.list();
    }
}
