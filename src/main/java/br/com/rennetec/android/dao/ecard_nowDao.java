/*
 * Maps ecard_now entities to and from the ECARD_NOW SQLite table for greenDAO's AbstractDao, which
 * calls the overridden hooks below during inserts, updates and loads. Properties fixes the ordinal
 * of each of the 26 columns. createTable lays the columns out in that same order, and bindValues
 * writes them at ordinal plus one because SQLite statement parameters start at 1. Both readEntity
 * methods read them back at offset plus ordinal. Adding, removing or reordering a column therefore
 * means changing Properties, the CREATE statement, bindValues and both readers together. Booleans
 * are stored as 1/0 integers, and null Java values become SQL NULL.
 */
package br.com.rennetec.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ECARD_NOW".
*/
public class ecard_nowDao extends AbstractDao<ecard_now, Long> {

    /**
     * Table name handed to greenDAO; it must equal the literal quoted in createTable and
     * dropTable, which spell the name out rather than reading this constant.
     */
    public static final String TABLENAME = "ECARD_NOW";

    /**
     * Properties of entity ecard_now.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name.
         * The ordinal is the cursor column index relative to offset in readEntity, and ordinal
         * plus one is the parameter index in bindValues. Id alone is flagged as primary key, and
         * it is a primitive long, so it can never be null.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Activated_at = new Property(1, String.class, "activated_at", false, "ACTIVATED_AT");
        public final static Property Canceled_at = new Property(2, String.class, "canceled_at", false, "CANCELED_AT");
        /**
         * Boolean properties, here and at 16 and 24, are boxed so they can hold null; in SQL they
         * are INTEGER columns holding 1 or 0.
         */
        public final static Property Show_feedback_form = new Property(3, Boolean.class, "show_feedback_form", false, "SHOW_FEEDBACK_FORM");
        public final static Property Customer_name = new Property(4, String.class, "customer_name", false, "CUSTOMER_NAME");
        public final static Property Customer_cpf = new Property(5, String.class, "customer_cpf", false, "CUSTOMER_CPF");
        public final static Property Restaurant_id = new Property(6, Integer.class, "restaurant_id", false, "RESTAURANT_ID");
        public final static Property Restaurant_name = new Property(7, String.class, "restaurant_name", false, "RESTAURANT_NAME");
        public final static Property Restaurant_cuisine = new Property(8, String.class, "restaurant_cuisine", false, "RESTAURANT_CUISINE");
        public final static Property Restaurant_neighbourhood = new Property(9, String.class, "restaurant_neighbourhood", false, "RESTAURANT_NEIGHBOURHOOD");
        public final static Property Restaurant_cover_photo = new Property(10, String.class, "restaurant_cover_photo", false, "RESTAURANT_COVER_PHOTO");
        public final static Property Restaurant_address = new Property(11, String.class, "restaurant_address", false, "RESTAURANT_ADDRESS");
        /**
         * Double coordinates map to REAL columns and are read back with getDouble.
         */
        public final static Property Restaurant_latitude = new Property(12, Double.class, "restaurant_latitude", false, "RESTAURANT_LATITUDE");
        public final static Property Restaurant_longitude = new Property(13, Double.class, "restaurant_longitude", false, "RESTAURANT_LONGITUDE");
        public final static Property Restaurant_observations = new Property(14, String.class, "restaurant_observations", false, "RESTAURANT_OBSERVATIONS");
        public final static Property Restaurant_categories = new Property(15, String.class, "restaurant_categories", false, "RESTAURANT_CATEGORIES");
        public final static Property Has_benefit = new Property(16, Boolean.class, "has_benefit", false, "HAS_BENEFIT");
        public final static Property Offer_discount = new Property(17, Integer.class, "offer_discount", false, "OFFER_DISCOUNT");
        public final static Property Offer_description = new Property(18, String.class, "offer_description", false, "OFFER_DESCRIPTION");
        public final static Property Offer_restriction = new Property(19, String.class, "offer_restriction", false, "OFFER_RESTRICTION");
        public final static Property Offer_period = new Property(20, String.class, "offer_period", false, "OFFER_PERIOD");
        public final static Property Slot_time_start_time = new Property(21, String.class, "slot_time_start_time", false, "SLOT_TIME_START_TIME");
        public final static Property Slot_time_end_time = new Property(22, String.class, "slot_time_end_time", false, "SLOT_TIME_END_TIME");
        public final static Property Slot_time_max_chairs = new Property(23, Integer.class, "slot_time_max_chairs", false, "SLOT_TIME_MAX_CHAIRS");
        public final static Property Notify = new Property(24, Boolean.class, "notify", false, "NOTIFY");
        /**
         * Saved has the last ordinal, 25, so the table has 26 columns and the highest bind index
         * is 26.
         */
        public final static Property Saved = new Property(25, Double.class, "saved", false, "SAVED");
    };


    public ecard_nowDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession up to AbstractDao along with the config.
     */
    public ecard_nowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS "ECARD_NOW"
        // (...), so running it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order. ID is INTEGER PRIMARY KEY NOT NULL, which
        // in SQLite makes it an alias of the rowid, so the rowId passed to updateKeyAfterInsert is
        // this column's value.
        db.execSQL("CREATE TABLE " + constraint + "\"ECARD_NOW\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"ACTIVATED_AT\" TEXT," + // 1: activated_at
                "\"CANCELED_AT\" TEXT," + // 2: canceled_at
                "\"SHOW_FEEDBACK_FORM\" INTEGER," + // 3: show_feedback_form
                "\"CUSTOMER_NAME\" TEXT," + // 4: customer_name
                "\"CUSTOMER_CPF\" TEXT," + // 5: customer_cpf
                "\"RESTAURANT_ID\" INTEGER," + // 6: restaurant_id
                "\"RESTAURANT_NAME\" TEXT," + // 7: restaurant_name
                "\"RESTAURANT_CUISINE\" TEXT," + // 8: restaurant_cuisine
                "\"RESTAURANT_NEIGHBOURHOOD\" TEXT," + // 9: restaurant_neighbourhood
                "\"RESTAURANT_COVER_PHOTO\" TEXT," + // 10: restaurant_cover_photo
                "\"RESTAURANT_ADDRESS\" TEXT," + // 11: restaurant_address
                "\"RESTAURANT_LATITUDE\" REAL," + // 12: restaurant_latitude
                "\"RESTAURANT_LONGITUDE\" REAL," + // 13: restaurant_longitude
                "\"RESTAURANT_OBSERVATIONS\" TEXT," + // 14: restaurant_observations
                "\"RESTAURANT_CATEGORIES\" TEXT," + // 15: restaurant_categories
                "\"HAS_BENEFIT\" INTEGER," + // 16: has_benefit
                "\"OFFER_DISCOUNT\" INTEGER," + // 17: offer_discount
                "\"OFFER_DESCRIPTION\" TEXT," + // 18: offer_description
                "\"OFFER_RESTRICTION\" TEXT," + // 19: offer_restriction
                "\"OFFER_PERIOD\" TEXT," + // 20: offer_period
                "\"SLOT_TIME_START_TIME\" TEXT," + // 21: slot_time_start_time
                "\"SLOT_TIME_END_TIME\" TEXT," + // 22: slot_time_end_time
                "\"SLOT_TIME_MAX_CHAIRS\" INTEGER," + // 23: slot_time_max_chairs
                "\"NOTIFY\" INTEGER," + // 24: notify
                "\"SAVED\" REAL);"); // 25: saved
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw an SQLException;
        // either way, all stored rows are lost once the table is dropped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECARD_NOW\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ecard_now entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound. Clearing first makes those skipped slots NULL; without it, a slot would keep the
        // previous entity's value.
        stmt.clearBindings();
        // The id is primitive and always bound, so an insert stores the entity's own id instead of
        // letting SQLite choose one; an id of 0 is written as 0.
        stmt.bindLong(1, entity.getId());
 
        // Every nullable field follows this pattern: bind at ordinal plus one when present,
        // otherwise leave the slot unbound so it stays NULL after clearBindings.
        String activated_at = entity.getActivated_at();
        if (activated_at != null) {
            stmt.bindString(2, activated_at);
        }
 
        String canceled_at = entity.getCanceled_at();
        if (canceled_at != null) {
            stmt.bindString(3, canceled_at);
        }
 
        Boolean show_feedback_form = entity.getShow_feedback_form();
        if (show_feedback_form != null) {
            // Booleans become 1 or 0. For example, show_feedback_form true binds 1 at index 4,
            // false binds 0, and null leaves the column NULL.
            stmt.bindLong(4, show_feedback_form ? 1l: 0l);
        }
 
        String customer_name = entity.getCustomer_name();
        if (customer_name != null) {
            stmt.bindString(5, customer_name);
        }
 
        String customer_cpf = entity.getCustomer_cpf();
        if (customer_cpf != null) {
            stmt.bindString(6, customer_cpf);
        }
 
        Integer restaurant_id = entity.getRestaurant_id();
        if (restaurant_id != null) {
            // The Integer is unboxed and widened to long for bindLong; a value of 42 binds 42 at
            // index 7.
            stmt.bindLong(7, restaurant_id);
        }
 
        String restaurant_name = entity.getRestaurant_name();
        if (restaurant_name != null) {
            stmt.bindString(8, restaurant_name);
        }
 
        String restaurant_cuisine = entity.getRestaurant_cuisine();
        if (restaurant_cuisine != null) {
            stmt.bindString(9, restaurant_cuisine);
        }
 
        String restaurant_neighbourhood = entity.getRestaurant_neighbourhood();
        if (restaurant_neighbourhood != null) {
            stmt.bindString(10, restaurant_neighbourhood);
        }
 
        String restaurant_cover_photo = entity.getRestaurant_cover_photo();
        if (restaurant_cover_photo != null) {
            stmt.bindString(11, restaurant_cover_photo);
        }
 
        String restaurant_address = entity.getRestaurant_address();
        if (restaurant_address != null) {
            stmt.bindString(12, restaurant_address);
        }
 
        Double restaurant_latitude = entity.getRestaurant_latitude();
        if (restaurant_latitude != null) {
            // Coordinates are bound with bindDouble into REAL columns, at indexes 13 and 14.
            stmt.bindDouble(13, restaurant_latitude);
        }
 
        Double restaurant_longitude = entity.getRestaurant_longitude();
        if (restaurant_longitude != null) {
            stmt.bindDouble(14, restaurant_longitude);
        }
 
        String restaurant_observations = entity.getRestaurant_observations();
        if (restaurant_observations != null) {
            stmt.bindString(15, restaurant_observations);
        }
 
        String restaurant_categories = entity.getRestaurant_categories();
        if (restaurant_categories != null) {
            stmt.bindString(16, restaurant_categories);
        }
 
        Boolean has_benefit = entity.getHas_benefit();
        if (has_benefit != null) {
            // has_benefit uses the same 1/0 mapping, at index 17 for ordinal 16.
            stmt.bindLong(17, has_benefit ? 1l: 0l);
        }
 
        Integer offer_discount = entity.getOffer_discount();
        if (offer_discount != null) {
            stmt.bindLong(18, offer_discount);
        }
 
        String offer_description = entity.getOffer_description();
        if (offer_description != null) {
            stmt.bindString(19, offer_description);
        }
 
        String offer_restriction = entity.getOffer_restriction();
        if (offer_restriction != null) {
            stmt.bindString(20, offer_restriction);
        }
 
        String offer_period = entity.getOffer_period();
        if (offer_period != null) {
            stmt.bindString(21, offer_period);
        }
 
        String slot_time_start_time = entity.getSlot_time_start_time();
        if (slot_time_start_time != null) {
            stmt.bindString(22, slot_time_start_time);
        }
 
        String slot_time_end_time = entity.getSlot_time_end_time();
        if (slot_time_end_time != null) {
            stmt.bindString(23, slot_time_end_time);
        }
 
        Integer slot_time_max_chairs = entity.getSlot_time_max_chairs();
        if (slot_time_max_chairs != null) {
            stmt.bindLong(24, slot_time_max_chairs);
        }
 
        Boolean notify = entity.getNotify();
        if (notify != null) {
            // notify also maps true to 1 and false to 0, at index 25.
            stmt.bindLong(25, notify ? 1l: 0l);
        }
 
        Double saved = entity.getSaved();
        if (saved != null) {
            // saved is the last column, ordinal 25, bound at index 26.
            stmt.bindDouble(26, saved);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset plus 0, the Id ordinal; offset lets this work when the entity's
        // columns start partway through a wider cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ecard_now readEntity(Cursor cursor, int offset) {
        // Builds the entity from all 26 values in ordinal order, so the ecard_now constructor's
        // parameter order must match Properties. Each isNull check comes before its typed getter
        // because getInt, getDouble and getShort return 0 for a NULL column, which would turn null
        // into zero or false.
        ecard_now entity = new ecard_now(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // activated_at
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // canceled_at
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // show_feedback_form
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // customer_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // customer_cpf
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // restaurant_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // restaurant_name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // restaurant_cuisine
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // restaurant_neighbourhood
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // restaurant_cover_photo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // restaurant_address
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // restaurant_latitude
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // restaurant_longitude
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // restaurant_observations
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // restaurant_categories
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // has_benefit
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // offer_discount
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // offer_description
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // offer_restriction
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // offer_period
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // slot_time_start_time
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // slot_time_end_time
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // slot_time_max_chairs
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // notify
            cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25) // saved
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ecard_now entity, int offset) {
        // Refills an existing entity in place instead of creating one, using the same column
        // mapping as the other readEntity. Every setter is called, so fields whose columns are
        // NULL are reset to null rather than left as they were.
        entity.setId(cursor.getLong(offset + 0));
        entity.setActivated_at(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCanceled_at(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShow_feedback_form(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCustomer_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCustomer_cpf(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRestaurant_id(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRestaurant_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRestaurant_cuisine(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRestaurant_neighbourhood(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRestaurant_cover_photo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRestaurant_address(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRestaurant_latitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setRestaurant_longitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setRestaurant_observations(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setRestaurant_categories(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHas_benefit(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setOffer_discount(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setOffer_description(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setOffer_restriction(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOffer_period(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSlot_time_start_time(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSlot_time_end_time(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSlot_time_max_chairs(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setNotify(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setSaved(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ecard_now entity, long rowId) {
        // Because ID is the rowid alias, rowId is the ID just stored; writing it back keeps the
        // entity in step with its row, and it is returned boxed as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ecard_now entity) {
        // A null entity yields a null key; otherwise the primitive id is boxed, so a non-null
        // entity never gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Marks these entities as updatable in place; updates address rows through the ID primary
        // key.
        return true;
    }
    
}
