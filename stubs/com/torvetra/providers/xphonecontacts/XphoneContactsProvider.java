package com.torvetra.providers.xphonecontacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the private contacts provider of the separate package
 * com.torvetra.providers.xphonecontacts (another app, not part of this project), authority
 * "com.torvetra.xphonecontacts", SQLite-backed:
 * contacts (_id), contacts/#/data and data (_id, contact_id, mimetype, data1, data15), and
 * phone_lookup/<number> (_id, display_name of the contacts that have that number).
 * Tests and the start command register it with Robolectric; insert contacts, then data rows.
 */
public class XphoneContactsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.torvetra.xphonecontacts";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        helper = new SQLiteOpenHelper(context, "xphone_private_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        java.util.List<String> path = uri.getPathSegments();
        if (path.size() == 1 && "contacts".equals(path.get(0))) {
            return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (path.size() == 3 && "contacts".equals(path.get(0)) && "data".equals(path.get(2))) {
            return db.query("data", projection, "contact_id=?", new String[]{path.get(1)}, null, null, "_id");
        }
        if (path.size() == 1 && "data".equals(path.get(0))) {
            return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (path.size() == 2 && "phone_lookup".equals(path.get(0))) {
            return db.rawQuery("SELECT c._id AS _id, (SELECT n.data1 FROM data n WHERE n.contact_id = c._id"
                    + " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name FROM contacts c"
                    + " WHERE c._id IN (SELECT contact_id FROM data WHERE mimetype = 'vnd.android.cursor.item/phone_v2'"
                    + " AND replace(data1, ' ', '') = replace(?, ' ', '')) ORDER BY c._id", new String[]{path.get(1)});
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        if (!"contacts".equals(table) && !"data".equals(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insert(table, "_id", values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
