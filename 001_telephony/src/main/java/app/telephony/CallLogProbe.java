package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one probe result per column name, so each column is written to the call log at most once
 * per instance. A failed probe is cached as false and is never retried.
 */
public class CallLogProbe {
    private final Uri callLogUri;
    private final Context context;
    /**
     * probe cache: column -> whether a row with it could be written
     */
    private final Map<String, Boolean> cache;

    public CallLogProbe(Context context) {
        this.context = context;
        callLogUri = CallLog.Calls.CONTENT_URI;
        cache = new HashMap<>();
    }

    public boolean hasColumn(String column) {
        // Checking and filling the cache under one lock keeps two threads from probing the same
        // column at once and inserting two dummy rows.
        synchronized (cache) {
            boolean exists;
            if (cache.containsKey(column)) {
                exists = cache.get(column);
            } else {
                exists = probeColumn(context, callLogUri, column);
                cache.put(column, exists);
            }
            return exists;
        }

    }

    /**
     * Inserts a dummy call log row carrying the given column and deletes it again.
     *
     * @return true if the insert succeeded and exactly one dummy row was removed
     */
    private boolean probeColumn(Context context, Uri uri, String column) {
        ContentValues args = new ContentValues();
        args.put(column, "1");
        args.put("number", "123456789");
        args.put("date", System.currentTimeMillis());
        args.put("duration", 0);
        args.put("type", 1);
        args.put("new", 0);
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            Uri insert = resolver.insert(uri, args);
            if (insert != null) {
                // This removes every row with the dummy number. Only a count of exactly 1 is
                // success, so 0, or 2 when another row already had that number, gives false.
                int delete = resolver.delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{"123456789"});
                // Any exception from the insert or the delete leaves the result false.
                if (delete == 1) {
                    result = true;
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

}
