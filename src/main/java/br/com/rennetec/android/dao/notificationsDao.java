/*
 * Maps notifications objects to rows of the NOTIFICATIONS SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the statement positions
 * in bindValues (ordinal plus one) and the cursor offsets in readEntity all follow one order, so a
 * new column has to go in the same place in each. A null id is left unbound so SQLite assigns the
 * AUTOINCREMENT key, and updateKeyAfterInsert copies that row id back into the entity.
 */
package br.com.rennetec.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATIONS".
*/
public class notificationsDao extends AbstractDao<notifications, Long> {

    public static final String TABLENAME = "NOTIFICATIONS";

    /**
     * Properties of entity notifications.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks the primary key; its column is "_id", not "ID".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Origin_id = new Property(1, Long.class, "origin_id", false, "ORIGIN_ID");
        public final static Property Created_at = new Property(2, String.class, "created_at", false, "CREATED_AT");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(4, String.class, "message", false, "MESSAGE");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Action = new Property(6, String.class, "action", false, "ACTION");
        public final static Property Additional_data = new Property(7, String.class, "additional_data", false, "ADDITIONAL_DATA");
        public final static Property Restaurant_id = new Property(8, String.class, "restaurant_id", false, "RESTAURANT_ID");
    };


    public notificationsDao(DaoConfig config) {
        super(config);
    }
    
    public notificationsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor offsets used by readEntity and the bind positions
        // used by bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATIONS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ORIGIN_ID\" INTEGER," + // 1: origin_id
                "\"CREATED_AT\" TEXT," + // 2: created_at
                "\"TITLE\" TEXT," + // 3: title
                "\"MESSAGE\" TEXT," + // 4: message
                "\"TYPE\" TEXT," + // 5: type
                "\"ACTION\" TEXT," + // 6: action
                "\"ADDITIONAL_DATA\" TEXT," + // 7: additional_data
                "\"RESTAURANT_ID\" TEXT);"); // 8: restaurant_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATIONS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, notifications entity) {
        // Clearing first matters because the statement is reused: a field that is null now stays
        // unbound and is written as NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // SQLite bind positions start at 1, so id goes to 1 and origin_id to 2.
            stmt.bindLong(1, id);
        }
        Long origin_id = entity.getOrigin_id();
        if (origin_id != null) {
            stmt.bindLong(2, origin_id);
        }
        // The seven text fields, listed in column order from CREATED_AT to RESTAURANT_ID.
        String[] texts = {entity.getCreated_at(), entity.getTitle(), entity.getMessage(), entity.getType(),
                entity.getAction(), entity.getAdditional_data(), entity.getRestaurant_id()};
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                // Position is i + 3 because the texts start at the third column; for example,
                // title at i = 1 binds to position 4, which is Properties ordinal 3 plus one.
                stmt.bindString(i + 3, texts[i]);
            }
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public notifications readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the overload below.
        notifications entity = new notifications();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, notifications entity, int offset) {
        // Every column is checked for NULL first, so a missing value becomes null instead of 0 or
        // an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrigin_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreated_at(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAdditional_data(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRestaurant_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(notifications entity, long rowId) {
        // Stores SQLite's row id as the entity's key, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(notifications entity) {
        // A null entity has no key, so null is returned instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO run UPDATE statements for these entities.
        return true;
    }
    
}
