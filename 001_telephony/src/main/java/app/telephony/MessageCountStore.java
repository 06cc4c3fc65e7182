/*
 * Reads and writes per-package message counts through a content provider, with rows keyed by the
 * pkg_name column. queryCount looks up one package and returns its count as text, while
 * insertCount and updateCount each write both columns. Neither write method checks whether a row
 * already exists, so the choice between insert and update is left to the caller. Every call
 * resolves the ContentResolver again from the host context.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * <p>
 * 消息数量数据访问类
 * 通过ContentProvider读写消息数量信息
 * </p>
 */
public class MessageCountStore {

    private static MessageCountStore instance;

    private static String pkgNameColumn = "pkg_name";

    private static String countColumn = "count";

    private static Uri messageCountUri = Uri.parse("content://message-count.sandbox.example/message_count");


    public static MessageCountStore getInstance(){
        if(instance == null){
            instance = new MessageCountStore();
        }
        return instance;
    }


    /**
     * 根据包名查询消息数量
     * @param pkgName 包名
     * @return 消息数量，无数据或查询失败时返回null
     */
    public String queryCount(String pkgName){
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = HostCore.getContextHolder().getContext().getContentResolver();
            cursor = contentResolver.query(messageCountUri,new String[]{pkgNameColumn,countColumn},
                    pkgNameColumn+"=?",new String[]{pkgName},null);
            if(cursor!=null){
                // Only the first matching row is read, so a package whose row holds count 5 yields
                // the string "5"; an empty result falls through to the final return of null.
                if(cursor.getCount()>0 && cursor.moveToFirst()){
                    int index = cursor.getColumnIndex(countColumn);
                    return String.valueOf(cursor.getInt(index));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * 插入消息数据
     * */
    public void insertCount(String pkgName,int count){
        ContentResolver contentResolver = null;
        contentResolver = HostCore.getContextHolder().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(pkgNameColumn,pkgName);
        values.put(countColumn,count);
        contentResolver.insert(messageCountUri,values);
    }

    /**
     * 更新消息数据
     * */
    public void updateCount(String pkgName,int count) {
        ContentResolver contentResolver = null;
        contentResolver = HostCore.getContextHolder().getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(pkgNameColumn,pkgName);
        values.put(countColumn,count);
        // The selection matches on package name, so every row for that package gets the new count,
        // and the package column is rewritten with its own value.
        contentResolver.update(messageCountUri,values,pkgNameColumn+"=?",new String[]{pkgName});
    }
}
