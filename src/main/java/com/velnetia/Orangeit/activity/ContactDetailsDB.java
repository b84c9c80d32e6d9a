package com.velnetia.Orangeit.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The phone's own store of contacts picked or typed for groups.
 */
public class ContactDetailsDB extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "ContactDetails.db";
    public static final String TABLE_NAME = "contacts";

    public ContactDetailsDB(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Stores the map's "name" and "number". Returns the new row id, or -1 when the insert fails.
     */
    public long InsertContact(HashMap<String, String> contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.get("name"));
        values.put("number", contact.get("number"));
        return getWritableDatabase().insert(TABLE_NAME, null, values);
    }
}
