package app.telephony;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences (keys in ConfigKey), kept in the host context.
 */
public class AppPreferences {

    private static final String PREF_NAME = "app_preferences";

    public static SharedPreferences getPreferences() {
        return HostCore.get().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a string; commit writes it to disk before returning, otherwise it is applied in the
     * background.
     */
    public static void put(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = getPreferences().edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
