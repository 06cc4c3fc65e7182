package com.torvetra.xphonecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torvetra.providers.xphonecontacts.XphoneContactsProvider;
import com.torvetra.xphonecontacts.db.ApplicationSQLManger;
import com.torvetra.xphonecontacts.model.ContactInfo;
import com.torvetra.xphonecontacts.utils.ContactsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** ContactsManager's public calls against the private contacts stand-in and fake system providers. */
@RunWith(RobolectricTestRunner.class)
public class ContactsManagerTest {

    /** The system's contacts or call log: one in-memory SQLite table per last path segment. */
    public static class SystemTables extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override public boolean onCreate() {
            db.execSQL("CREATE TABLE phones (display_name TEXT, sort_key TEXT, contact_id INTEGER, data1 TEXT, photo_id INTEGER)");
            db.execSQL("CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
                    + " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
            return true;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return db.query(u.getLastPathSegment(), p, s, a, null, null, o);
        }
        @Override public Uri insert(Uri u, ContentValues v) {
            db.insert(u.getLastPathSegment(), null, v);
            return u;
        }
        @Override public int delete(Uri u, String s, String[] a) {
            return db.delete(u.getLastPathSegment(), s, a);
        }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
        @Override public String getType(Uri u) {
            return null;
        }
    }

    private Application app;
    private ContentResolver resolver;
    private ContactsManager manager;

    @Before
    public void providers() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Robolectric.buildContentProvider(XphoneContactsProvider.class).create(XphoneContactsProvider.AUTHORITY);
        Robolectric.buildContentProvider(SystemTables.class).create("com.android.contacts");
        Robolectric.buildContentProvider(SystemTables.class).create("call_log");
        manager = ContactsManager.getInstance(app);
    }

    private static ContentValues values(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    private void systemContact(long id, String name, String number) {
        resolver.insert(Uri.parse("content://com.android.contacts/data/phones"),
                values("display_name", name, "sort_key", name, "contact_id", id, "data1", number, "photo_id", 0));
    }

    @Test
    public void importsSystemContactsTheLauncherDoesNotHave() {
        systemContact(1, "王五", "111");
        systemContact(2, "Anna", "222");
        systemContact(2, "Anna", "333");
        systemContact(3, "Bob", "444");
        resolver.insert(Uri.parse("content://com.android.contacts/data"),
                values("contact_id", 2, "mimetype", "vnd.android.cursor.item/note", "data1", "friend"));
        ContactInfo bob = new ContactInfo();
        bob.setContactId(3);
        assertFalse(ApplicationSQLManger.getInstance().insertContactIdIsExistInLauncher(bob));

        ArrayList<ContactInfo> contacts = manager.getContacts();
        assertEquals(2, contacts.size());
        assertEquals("Anna", contacts.get(0).getName());
        assertEquals(Arrays.asList("222", "333"), contacts.get(0).getPhones());
        assertEquals("friend", contacts.get(0).getRemark());
        assertEquals("王五", contacts.get(1).getName());
        assertEquals("W", contacts.get(1).getSortKey());
    }

    @Test
    public void readsPrivateContactsAndLooksUpNumbers() {
        DialScreenTest.addPrivateContact(resolver, "Zoe", "555");
        DialScreenTest.addPrivateContact(resolver, "李雷", "13800138000", "010 1234");
        ArrayList<ContactInfo> all = manager.getContactsFromInternal();
        assertEquals("李雷", all.get(0).getName());   // L before Z
        assertEquals("L", all.get(0).getSortKey());
        assertEquals(2, all.get(0).getContactId());
        assertEquals(Arrays.asList("13800138000", "010 1234"), manager.getContactFromInternal(2).getPhones());
        assertEquals("李雷", manager.getName("010 1234"));
        assertEquals(1, manager.getContactIdByNum("555"));
        assertTrue(manager.isVPhoneCall("13800138000"));
        assertFalse(manager.isVPhoneCall("999"));
        assertNull(manager.getName(""));
    }

    private static ArrayList<String> rows(Cursor c, String column) {
        ArrayList<String> list = new ArrayList<String>();
        while (c.moveToNext()) {
            list.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return list;
    }

    @Test
    public void movesPrivateContactsCallsIntoTheAppsLog() {
        DialScreenTest.addPrivateContact(resolver, "李雷", "13800138000");
        Uri systemLog = android.provider.CallLog.Calls.CONTENT_URI;
        resolver.insert(systemLog, values("_id", 7001, "number", "13800138000", "date", 1000, "duration", 30, "type", 1,
                "new", 0, "numbertype", 2, "numberlabel", ""));
        resolver.insert(systemLog, values("_id", 7002, "number", "999", "date", 2000, "duration", 5, "type", 2,
                "new", 0, "numbertype", 2, "numberlabel", ""));

        manager.insertCalllogIntoInternal();

        assertEquals(Arrays.asList("999"), rows(resolver.query(systemLog, null, null, null, null), "number"));
        Cursor own = resolver.query(Uri.parse("content://xphone_contacts/calls"), null, null, null, null);
        assertTrue(own.moveToFirst());
        assertEquals(1, own.getCount());
        assertEquals("13800138000", own.getString(own.getColumnIndexOrThrow("number")));
        assertEquals("李雷", own.getString(own.getColumnIndexOrThrow("name")));
        assertEquals(30, own.getLong(own.getColumnIndexOrThrow("duration")));
        own.close();
    }
}
