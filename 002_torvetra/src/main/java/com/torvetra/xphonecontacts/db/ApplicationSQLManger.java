package com.torvetra.xphonecontacts.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvetra.xphonecontacts.XphoneApplication;
import com.torvetra.xphonecontacts.model.ContactInfo;

/**
 * The app's own database of the system contact ids already taken into the launcher.
 */
public class ApplicationSQLManger extends SQLiteOpenHelper {

    private static final String DB_NAME = "xphone_application.db";
    private static final String TABLE = "launcher_contacts";

    private static ApplicationSQLManger instance;

    private ApplicationSQLManger() {
        super(XphoneApplication.getInstance(), DB_NAME, null, 1);
    }

    public static synchronized ApplicationSQLManger getInstance() {
        if (instance == null) {
            instance = new ApplicationSQLManger();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (contact_id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when the contact id is already in the launcher; otherwise records it and returns false,
     * so each system contact is taken once.
     */
    public synchronized boolean insertContactIdIsExistInLauncher(ContactInfo contactInfo) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"contact_id"}, "contact_id=?",
                new String[]{String.valueOf(contactInfo.getContactId())}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("contact_id", contactInfo.getContactId());
        db.insert(TABLE, null, values);
        return false;
    }
}
