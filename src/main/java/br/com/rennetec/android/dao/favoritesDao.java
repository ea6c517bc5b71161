/*
 * Maps favorites entities to and from the FAVORITES SQLite table for greenDAO's AbstractDao, which
 * calls the hooks below during inserts, updates and loads. Properties fixes nine column ordinals.
 * createTable, bindValues (at ordinal plus one) and both readEntity methods (at offset plus
 * ordinal) all use that order, so any column change must touch each of them. Null field values are
 * stored as SQL NULL and read back as null.
 */
package br.com.rennetec.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITES".
*/
public class favoritesDao extends AbstractDao<favorites, Long> {

    public static final String TABLENAME = "FAVORITES";

    /**
     * Properties of entity favorites.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only primary-key property and a primitive long, so it is never null; the other
         * eight are boxed and may be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Cuisine = new Property(2, String.class, "cuisine", false, "CUISINE");
        public final static Property Neighbourhood = new Property(3, String.class, "neighbourhood", false, "NEIGHBOURHOOD");
        public final static Property Latitude = new Property(4, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Discount = new Property(6, Integer.class, "discount", false, "DISCOUNT");
        public final static Property Image = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property Categories = new Property(8, String.class, "categories", false, "CATEGORIES");
    };


    public favoritesDao(DaoConfig config) {
        super(config);
    }
    
    public favoritesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise, creating a table that
        // already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID as INTEGER PRIMARY KEY is SQLite's rowid alias, which is why updateKeyAfterInsert can
        // take the row id as the ID.
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITES\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CUISINE\" TEXT," + // 2: cuisine
                "\"NEIGHBOURHOOD\" TEXT," + // 3: neighbourhood
                "\"LATITUDE\" REAL," + // 4: latitude
                "\"LONGITUDE\" REAL," + // 5: longitude
                "\"DISCOUNT\" INTEGER," + // 6: discount
                "\"IMAGE\" TEXT," + // 7: image
                "\"CATEGORIES\" TEXT);"); // 8: categories
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping an absent table makes execSQL throw; the stored favorites go
        // with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, favorites entity) {
        // Unbound slots are NULL only because bindings are cleared first; otherwise a null field
        // would keep the previous entity's value on this reused statement.
        stmt.clearBindings();
        // The id is always bound, so the inserted row takes the entity's id, 0 included.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String cuisine = entity.getCuisine();
        if (cuisine != null) {
            stmt.bindString(3, cuisine);
        }
 
        String neighbourhood = entity.getNeighbourhood();
        if (neighbourhood != null) {
            stmt.bindString(4, neighbourhood);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(5, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(6, longitude);
        }
 
        Integer discount = entity.getDiscount();
        if (discount != null) {
            // discount is unboxed and widened to long; for example, 15 binds 15 at index 7.
            stmt.bindLong(7, discount);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(9, categories);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, at offset plus 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public favorites readEntity(Cursor cursor, int offset) {
        // isNull is checked before each typed getter because getDouble and getInt return 0 for
        // NULL, which would turn a missing latitude or discount into zero.
        favorites entity = new favorites(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cuisine
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // neighbourhood
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // latitude
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // discount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // categories
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, favorites entity, int offset) {
        // Overwrites every field of an existing entity, clearing to null those whose columns are
        // NULL.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCuisine(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNeighbourhood(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLatitude(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setDiscount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategories(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(favorites entity, long rowId) {
        // Copies the new row id into the entity and returns it boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(favorites entity) {
        // A null entity gives a null key; a non-null one always yields its boxed id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
