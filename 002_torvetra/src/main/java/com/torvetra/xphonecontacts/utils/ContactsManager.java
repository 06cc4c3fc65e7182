/*
 * Reads contacts and call logs through content providers and moves matching call-log entries into
 * the app's own store. A singleton from getInstance keeps the most recent Context in a static
 * field, and every query method uses it, so getInstance must run before any other call.
 * getContacts reads the system phone table, while getContactsFromInternal and
 * getContactFromInternal read the app's own contacts provider; each builds ContactInfo objects and
 * the list methods sort them. insertCalllogIntoInternal calls getCalllogFromExternal, which
 * filters the system call log by the internal contacts' numbers and records imported row ids in a
 * shared static map; the selected rows are then copied and deleted from the source. The remaining
 * methods look up a name or contact id by phone number, or read a bound SIM index.
 */
package com.torvetra.xphonecontacts.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.db.ApplicationSQLManger;
import com.torvetra.xphonecontacts.hanzi.CharacterParser;
import com.torvetra.xphonecontacts.hanzi.Pycomparator;
import com.torvetra.xphonecontacts.model.CalllogItem;
import com.torvetra.xphonecontacts.model.ContactInfo;
import com.torvetra.xphonecontacts.service.XPhoneService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 获取联系人
 */
public class ContactsManager {

    /**
     * Replaced on every getInstance call, so all methods query through whichever Context was
     * passed last.
     */
    private static Context context;
    private static ContactsManager instance;
    private String TAG = "ContactsManager";
    // 定义要获取的数据
    String[] contact_projection = new String[]{
            Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
            Phone.NUMBER, Phone.NUMBER, Phone.PHOTO_ID
    };


    /**
     * Creates the single instance on the first call only, then seeds isImportCalllog with false
     * for ids 0 through 9999; later calls only swap the Context. Reads treat a missing key the
     * same as false, so the seeding does not limit which ids can be tracked.
     */
    public static ContactsManager getInstance(Context c) {
        context = c;
        if(instance == null) {
            instance = new ContactsManager();
            for (long i = 0; i< 10000; i++) {
                isImportCalllog.put(i,false);
            }
        }
        return instance;
    }

    /**
     * Lookup endpoint of the app's own provider; getName and getContactIdByNum append the
     * URI-encoded number to it as a path segment.
     */
    public static final Uri TORVETRA_PHONES_URI = Uri
            .parse("content://com.torvetra.xphonecontacts/phone_lookup");
    public static ArrayList<Cursor> listsCursor = new ArrayList<>();

    public ContactsManager() {

    }

    /**
     * Builds one ContactInfo per system contact from the phone data table, ordered by CONTACT_ID
     * so all phone rows of a contact arrive together. The first row of a new id creates the
     * contact and loads its photo, note, name and sort key; each following row with the same id
     * only appends its number. For example rows (5,"111"), (5,"222"), (7,"333") give contact 5 the
     * phones ["111","222"] and contact 7 ["333"]. Any exception is logged and the list built so
     * far is returned, sorted only if the loop finished.
     */
    public ArrayList<ContactInfo> getContacts() {
        Cursor cursor = null;
        Cursor noteCur = null;
        Uri phoneUri = null;
        Uri uri = null;
        ArrayList<ContactInfo> listsContacts = new ArrayList<ContactInfo>();
        // -1 makes the first row always start a new contact.
        long oldContactId = -1;
        String name;
        ContactInfo member = null;
        ArrayList<String> contactPhones = new ArrayList<String>();

        try {
            // 读取联系人电话的Uri
            uri = Uri.parse("content://com.android.contacts");
            phoneUri = Uri.withAppendedPath(Uri.withAppendedPath(uri, "data"),
                    "phones");
            // 查询联系人电话的Cursor
            cursor = context.getContentResolver().query(phoneUri,
                    contact_projection, null, null, Phone.CONTACT_ID);
            // A null or empty cursor only logs, and an empty list is returned.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    name = cursor.getString(cursor
                            .getColumnIndex(Phone.DISPLAY_NAME));
                    String sortKey = cursor.getString(cursor
                            .getColumnIndex(Phone.SORT_KEY_PRIMARY));
                    String newSortKey;
                    // A key whose first character is a CJK ideograph is first passed through
                    // CharacterParser.getSelling; other keys are used as they are, and getSortKey
                    // then reduces the result to one letter or "#".
                    if (isChinese(sortKey.charAt(0))) {
                        newSortKey = CharacterParser.getInstance().getSelling(sortKey);
                    } else {
                        newSortKey = sortKey;
                    }
                    // sortKey is reused to hold the one-letter key that is later stored on the
                    // contact.
                    sortKey = getSortKey(newSortKey);
                    long contactId = cursor.getLong(cursor
                            .getColumnIndex(Phone.CONTACT_ID));
                    String number = cursor.getString(cursor
                            .getColumnIndex(Phone.NUMBER));
                    // A new contact id starts a fresh ContactInfo and a fresh phone list, so later
                    // rows cannot be added to the previous contact.
                    if (contactId != oldContactId) {
                        member = new ContactInfo();
                        contactPhones = new ArrayList<String>();
                        contactPhones.add(number);
                    } else {
                        // 同一联系人的其他号码只追加号码
                        contactPhones.add(number);
                        // The list object is shared with member, so this append also updates a
                        // contact already in listsContacts; continue skips the photo, note and
                        // existence lookups already done for the first row.
                        member.setContactPhones(contactPhones);
                        continue;
                    }
                    int photo = cursor.getInt(cursor
                            .getColumnIndex(Phone.PHOTO_ID));
                    // A PHOTO_ID of 0 is treated as no photo, so no stream is opened.
                    if (photo != 0) {
                        Uri pUri = Uri.parse("content://com.android.contacts/contacts/" + contactId);
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                                pUri);
                        byte[] photoByte = null;
                        if (input != null) {
                            // The stream is closed even if reading fails; the photo is set only
                            // when a stream was returned.
                            try {
                                photoByte = toByteArray(input);
                            } finally {
                                input.close();
                            }
                            member.setPhoto(photoByte);
                        }
                    }

                    String note = "";
                    String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                    String[] noteWhereParams = new String[]{contactId + "",
                            "vnd.android.cursor.item/note"};
                    uri = Uri.parse("content://com.android.contacts");
                    Uri dataUri = Uri.withAppendedPath(uri, "data");
                    // Only one note cursor is open at a time: the previous contact's is closed
                    // before the next query, and the last one in finally.
                    if (noteCur != null) {
                        noteCur.close();
                    }
                    // Selects this contact's data rows of the note MIME type; the first row's NOTE
                    // column is used, otherwise the remark stays "".
                    noteCur = context.getContentResolver().query(dataUri, null, noteWhere, noteWhereParams, null);
                    if (noteCur != null) {
                        if (noteCur.moveToFirst()) {
                            note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                        }
                    }
                    member.setRemark(note);

                    member.setSortKey(sortKey);
                    member.setContactPhones(contactPhones);
                    member.setName(name);
                    member.setContactId(contactId);
                    // Only contacts for which this call returns false are added to the result.
                    // oldContactId is updated either way, so later rows of a skipped contact go to
                    // the append branch and are not checked again.
                    if (ApplicationSQLManger.getInstance().insertContactIdIsExistInLauncher(member) == false) {
                        listsContacts.add(member);
                        LogUtils.i(TAG, "bucunzai");
                    }
                    oldContactId = contactId;
                }

                if (listsContacts != null) {
                    Collections.sort(listsContacts, new Pycomparator());
                }
            } else {
                LogUtils.i(TAG, "cursor == null && cursor.getCount() == 0");
            }
        } catch (Exception e) {
            LogUtils.i("ContactsManager", "Exception");
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (noteCur != null) {
                noteCur.close();
            }
        }
        return listsContacts;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; the stream is left open for the
     * caller to close.
     */
    public byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    /**
     * Returns the upper-cased first character when it is a letter A-Z and "#" otherwise, so
     * "zhang" gives "Z" and "8bit" gives "#". The argument must be non-empty, because substring(0,
     * 1) needs at least one character.
     */
    private String getSortKey(String sortKeyString) {
        String key = sortKeyString.substring(0, 1).toUpperCase();
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";

    }

    // 判断一个字符是否是中文
    private boolean isChinese(char c) {
        // Tests one char against U+4E00..U+9FA5, the main block of CJK unified ideographs;
        // characters from other CJK blocks count as not Chinese.
        return String.valueOf(c).matches("[\u4E00-\u9FA5]");
    }

    // 从应用内部读取联系人数据 by id

    public ContactInfo getContactFromInternal(long contactId) {
        // Reads one contact's data rows from the app's provider and fills a ContactInfo by MIME
        // type: a name row sets the name, each phone_v2 row appends DATA1 to the phone list, and a
        // photo row sets the blob. Rows of other types are ignored. An unknown id yields an empty
        // ContactInfo, and the contact id is never set here.
        ContactInfo contactInfo = new ContactInfo();
        String name, phone;
        byte[] photoByte;
        Uri mUri = Uri.parse("content://com.torvetra.xphonecontacts/contacts/"
                + contactId + "/data");
        // DATA15 must be in the projection because the photo branch reads Photo.PHOTO, which names
        // that column.
        Cursor mCursor = context.getContentResolver().query(
                mUri,
                new String[]{ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA15,
                        ContactsContract.Data.MIMETYPE}, null, null, null);
        ArrayList<String> contactPhones = new ArrayList<String>();

        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                String result = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Data.DATA1));

                if (mCursor
                        .getString(
                                mCursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals("vnd.android.cursor.item/name")) {
                    name = result;
                    contactInfo.setName(name);
                    LogUtils.i(TAG, "name:" + name);
                } else if (mCursor
                        .getString(
                                mCursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals("vnd.android.cursor.item/phone_v2")) {
                    phone = result;
                    contactPhones.add(phone);
                    contactInfo.setContactPhones(contactPhones);
                    LogUtils.i(TAG, "phone:" + phone);
                } else if (mCursor
                        .getString(
                                mCursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        .equals("vnd.android.cursor.item/photo")) {
                    photoByte = mCursor.getBlob(mCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                    contactInfo.setPhoto(photoByte);
                    LogUtils.i(TAG, "photo:" + result);
                }
            }
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return contactInfo;
    }

    // 从应用内部读取联系人数据
    public ArrayList<ContactInfo> getContactsFromInternal() {
        // Lists every contact id in the app's provider, then for each id runs a data query like
        // getContactFromInternal plus a note query, so n contacts cost 2n+1 queries. Unlike
        // getContacts, the sort key comes from the display name itself, and no contact is filtered
        // out. The result is sorted with Pycomparator before it is returned; an empty provider
        // gives an empty list.
        String name, phone;
        byte[] photoByte;
        Uri uri = Uri.withAppendedPath(Uri.parse("content://com.torvetra.xphonecontacts"), "contacts");
        ContentResolver resolver = context.getContentResolver();
        ArrayList<ContactInfo> listsContacts = new ArrayList<ContactInfo>();
        Cursor cursor = resolver.query(uri, new String[]{RawContacts._ID},
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ContactInfo contactInfo = new ContactInfo();
                // Column 0 is the only projected column, _ID, and is read as an int.
                int id = cursor.getInt(0);
                contactInfo.setContactId(id);
                Uri mUri = Uri.parse("content://com.torvetra.xphonecontacts/contacts/"
                        + id + "/data");
                Cursor mCursor = resolver.query(
                        mUri,
                        new String[]{ContactsContract.Data.DATA1,
                                ContactsContract.Data.DATA15,
                                ContactsContract.Data.MIMETYPE}, null, null, null);
                ArrayList<String> contactPhones = new ArrayList<String>();
                if (mCursor != null && mCursor.getCount() > 0) {
                    while (mCursor.moveToNext()) {
                        String result = mCursor.getString(mCursor.getColumnIndex(ContactsContract.Data.DATA1));

                        if (mCursor
                                .getString(
                                        mCursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals("vnd.android.cursor.item/name")) {
                            name = result;
                            contactInfo.setName(name);
                            String newSortKey;
                            // The name must be non-empty here, because charAt(0) is read before
                            // the sort key is derived.
                            if (isChinese(name.charAt(0))) {
                                newSortKey = CharacterParser.getInstance().getSelling(name);
                            } else {
                                newSortKey = name;
                            }
                            String sortKey = getSortKey(newSortKey);
                            contactInfo.setSortKey(sortKey);
                            LogUtils.i(TAG, "name:" + name);
                        } else if (mCursor
                                .getString(
                                        mCursor
                                                .getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals("vnd.android.cursor.item/phone_v2")) {
                            phone = result;
                            contactPhones.add(phone);
                            contactInfo.setContactPhones(contactPhones);
                            LogUtils.i(TAG, "phone:" + phone);
                        } else if (mCursor
                                .getString(
                                        mCursor
                                                .getColumnIndex(ContactsContract.Data.MIMETYPE))
                                .equals("vnd.android.cursor.item/photo")) {
                            photoByte = mCursor.getBlob(mCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                            contactInfo.setPhoto(photoByte);
                            LogUtils.i(TAG, "photo:" + result);
                        }
                    }
                }
                if (mCursor != null) {
                    mCursor.close();
                }

                String note = "";
                String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] noteWhereParams = new String[]{id + "",
                        "vnd.android.cursor.item/note"};
                // Notes are looked up by contact id and note MIME type in the app's own data
                // table, not the system one; "" is kept when no row is found.
                Uri noteUri = Uri.parse("content://com.torvetra.xphonecontacts/data");
                Cursor noteCur = context.getContentResolver().query(noteUri, null, noteWhere, noteWhereParams, null);
                if (noteCur != null) {
                    if (noteCur.moveToFirst()) {
                        note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    }
                }
                if (noteCur != null) {
                    noteCur.close();
                }
                contactInfo.setRemark(note);
                listsContacts.add(contactInfo);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listsContacts != null) {
            Collections.sort(listsContacts, new Pycomparator());
        }
        return listsContacts;
    }

    // 记录通话记录 id 是否已导入
    private static HashMap<Long, Boolean> isImportCalllog = new HashMap<>();

    /**
     * 获取通话记录
     */
    public ArrayList<CalllogItem> getCalllogFromExternal() {
        // Collects system call-log rows whose number equals a phone of any internal contact,
        // skipping ids already marked in isImportCalllog and then marking the new ones. Returns
        // null, not an empty list, when there are no internal contacts, so callers must check for
        // null. Spaces are removed only from the stored phone, so "138 0000 1111" matches a log
        // number "13800001111" but not "138-0000-1111". Each call's name comes from the matched
        // contact, not from the log's name column.
        Cursor cursor = null;
        ArrayList<ContactInfo> listsContact;
        listsContact = getContactsFromInternal();
        ArrayList<CalllogItem> listsCalllog = null;
        if (listsContact == null || listsContact.size() == 0) {
            return listsCalllog;
        }
        listsCalllog = new ArrayList<>();
        try {
            String[] CALLOG_PROJECTION = new String[]{
                    "_id",
                    "number",
                    "date",
                    "duration",
                    "type",
                    "new",
                    "name",
                    "numbertype",
                    "numberlabel"
            };
            // Exact equality on the number column, so differently formatted numbers do not match.
            String CALLOG_SELECTION = "number=?";
            for (int i = 0; i < listsContact.size(); i++) {
                // A contact with one phone and a contact with several take the same steps; only
                // the logging differs. A contact with no phones runs no query.
                if (listsContact.get(i).getPhones().size() == 1) {
                        String[] CALLOG_SELECTION_ARGS = new String[]{listsContact
                                .get(i).getPhones().get(0).replace(" ", "")};
                        // One cursor variable is reused for every query; closing the previous one
                        // first keeps at most one open, and finally closes the last.
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = context.getContentResolver().query(
                                ContactsContractOutUri.CallsUri, CALLOG_PROJECTION,
                                CALLOG_SELECTION, CALLOG_SELECTION_ARGS, null);
                        LogUtils.i(TAG, "getPhones().size() == 1 phone---->>>"
                                + listsContact.get(i).getPhones().get(0)
                                .replace(" ", ""));
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            CalllogItem calllogItem = new CalllogItem();
                            long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                            LogUtils.i(TAG, "isImportCalllog.get(_id):" + isImportCalllog.get(_id));
                            // Boolean.TRUE.equals treats both a missing key and false as not yet
                            // imported.
                            if (!Boolean.TRUE.equals(isImportCalllog.get(_id))) {
                                String number = cursor.getString(cursor
                                        .getColumnIndex("number"));
                                long date = cursor.getLong(cursor
                                        .getColumnIndex("date"));
                                long duration = cursor.getLong(cursor
                                        .getColumnIndex("duration"));
                                int type = cursor.getInt(cursor
                                        .getColumnIndex("type"));
                                String name = listsContact.get(i).getName();
                                int number_type = cursor.getInt(cursor.getColumnIndex("numbertype"));
                                String number_label = cursor.getString(cursor.getColumnIndex("numberlabel"));

                                calllogItem.set_id(_id);
                                calllogItem.setNumber(number);
                                calllogItem.setDate(date);
                                calllogItem.setDuration(duration);
                                calllogItem.setType(type);
                                calllogItem.setName(name);
                                calllogItem.setNumber_type(number_type);
                                calllogItem.setNumber_label(number_label);

                                LogUtils.i(TAG, "number=" + number);
                                // Marking the id here means a log row matched again, through
                                // another contact or a later call, is returned only once for as
                                // long as the static map holds it.
                                isImportCalllog.put(_id, true);
                                listsCalllog.add(calllogItem);
                            }
                        }
                    } else {
                        LogUtils.i(TAG,
                                "!!!!!!!!!!!cursor != null&&cursor.getCount()>0");
                    }
                } else if (listsContact.get(i).getPhones().size() > 1) {
                    // Each phone is queried separately, so a contact with three numbers costs
                    // three call-log queries.
                    for (int j = 0; j < listsContact.get(i).getPhones().size(); j++) {
                        String[] CALLOG_SELECTION_ARGS = new String[]{listsContact
                                .get(i).getPhones().get(j).replace(" ", "")};
                        if (cursor != null) {
                            cursor.close();
                        }
                        cursor = context.getContentResolver().query(
                                ContactsContractOutUri.CallsUri, CALLOG_PROJECTION,
                                CALLOG_SELECTION, CALLOG_SELECTION_ARGS, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                CalllogItem calllogItem = new CalllogItem();
                                long _id = cursor.getLong(cursor.getColumnIndex("_id"));
                                if (!Boolean.TRUE.equals(isImportCalllog.get(_id))) {
                                    String number = cursor.getString(cursor
                                            .getColumnIndex("number"));
                                    long date = cursor.getLong(cursor
                                            .getColumnIndex("date"));
                                    long duration = cursor.getLong(cursor
                                            .getColumnIndex("duration"));
                                    int type = cursor.getInt(cursor
                                            .getColumnIndex("type"));
                                    String name = listsContact.get(i).getName();
                                    int number_type = cursor.getInt(cursor.getColumnIndex("numbertype"));
                                    String number_label = cursor.getString(cursor.getColumnIndex("numberlabel"));
                                    calllogItem.set_id(_id);
                                    calllogItem.setNumber(number);
                                    calllogItem.setDate(date);
                                    calllogItem.setDuration(duration);
                                    calllogItem.setType(type);
                                    calllogItem.setName(name);
                                    calllogItem.setNumber_type(number_type);
                                    calllogItem.setNumber_label(number_label);
                                    isImportCalllog.put(_id, true);
                                    listsCalllog.add(calllogItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listsCalllog;
    }


    // 插入通话记录
    public void insertCalllogIntoInternal() {
        // Moves call-log rows: getCalllogFromExternal selects them, each is inserted into
        // XPhoneService.calls_content_uri, and only after all inserts are the same rows deleted
        // from the system log by _id. Nothing happens when the selection is null or empty.
        ArrayList<CalllogItem> listsCalllog = null;
        listsCalllog = getCalllogFromExternal();
        ContentValues values = null;
        if (listsCalllog == null || listsCalllog.size() == 0) {
            return;
        }
        LogUtils.i(TAG, "insertCalllogIntoInternal listsCalllog.size():"
                + listsCalllog.size());
        values = new ContentValues();
        for (int i = 0; i < listsCalllog.size(); i++) {
            // One ContentValues object is reused, and clearing it keeps each insert limited to the
            // current row's values.
            if (values.size() != 0) {
                values.clear();
            }
            values.put("number", listsCalllog.get(i).getNumber());
            values.put("date", listsCalllog.get(i).getDate());
            values.put("duration", listsCalllog.get(i).getDuration());
            values.put("type", listsCalllog.get(i).getType());
            values.put("new", listsCalllog.get(i).getIsnew());
            values.put("name", listsCalllog.get(i).getName());
            values.put("numbertype", listsCalllog.get(i).getNumber_type());
            values.put("numberlabel", listsCalllog.get(i).getNumber_label());
            context.getContentResolver().insert(XPhoneService.calls_content_uri, values);
        }
        deleteCalllogInExternal(listsCalllog);
    }

    /**
     * Deletes one system call-log row per item, matching the _id read in getCalllogFromExternal.
     */
    public void deleteCalllogInExternal(ArrayList<CalllogItem> listsCalllog) {
        String CALLOG_SELECTION = "_id=?";
        for (CalllogItem item : listsCalllog) {
            String[] CALLOG_SELECTION_ARGS = new String[]{String.valueOf(item
                    .get_id())};
            context.getContentResolver().delete(
                    ContactsContractOutUri.CallsUri, CALLOG_SELECTION,
                    CALLOG_SELECTION_ARGS);
        }
    }

    /**
     * Returns the display name (column 1) of the first row found for the number in the app's
     * phone_lookup, or null when the number is empty or has no match.
     */
    public String getName(String strPhoneNum) {

        String strContactName = null;
        String[] PHONES_PROJECTION = new String[]{Phone._ID,
                Phone.DISPLAY_NAME};

        if (!TextUtils.isEmpty(strPhoneNum)) {
            Cursor cursor = null;
            // Encoding keeps characters such as "+" or spaces from breaking the appended path
            // segment, so "+86 10" becomes "%2B86%2010".
            strPhoneNum = Uri.encode(strPhoneNum);

            Uri uri = Uri.withAppendedPath(TORVETRA_PHONES_URI, strPhoneNum);
            cursor = context.getContentResolver().query(uri, PHONES_PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                strContactName = cursor.getString(1);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return strContactName;
    }

    /**
     * True exactly when getName finds a name for the number in the app's own provider.
     */
    public boolean isVPhoneCall(String phone) {
        return getName(phone) != null;
    }

    /**
     * Same lookup as getName but returns the _ID of the first row (column 0), with 0 meaning an
     * empty number or no match.
     */
    public long getContactIdByNum(String strPhoneNum) {
        long contactId = 0;
        if (TextUtils.isEmpty(strPhoneNum)) {
            return contactId;

        }
        // 定义获取联系人姓名的Project
        String[] PHONES_PROJECTION = new String[]{Phone._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = null;

        strPhoneNum = Uri.encode(strPhoneNum);
        // 使用ContentResolver查找联系人数据
        Uri uri = Uri.withAppendedPath(TORVETRA_PHONES_URI, strPhoneNum);
        cursor = context.getContentResolver().query(uri, PHONES_PROJECTION,
                null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst(); // 将光标移动到首位
            contactId = cursor.getLong(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        return contactId;
    }
    /**
     * Reads the "bindsim" column of the first row from the bindsim provider URI and returns it as
     * an int, defaulting to 0 when there are no rows. The stored value must be a decimal integer
     * string, since Integer.parseInt throws otherwise.
     */
    public int bindSim(){
        String simId = "0";
        Uri uri = Uri.parse("content://com.torvetra.sim.bind/bindsim");
        Cursor bindsim = context.getContentResolver().query(uri, null, null, null, null);
        if(bindsim!=null&&bindsim.getCount()>0){
            if(bindsim.moveToFirst()){
                simId = bindsim.getString(bindsim.getColumnIndexOrThrow("bindsim"));
            }
        }
        if(bindsim!=null){
            bindsim.close();
        }
        int i = Integer.parseInt(simId);
        LogUtils.i(TAG, "------bindSimCard-------"+i);
        return i;
    }

}
