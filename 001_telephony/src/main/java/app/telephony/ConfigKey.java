package app.telephony;

/**
 * Keys of the app's own preferences (AppPreferences).
 */
public class ConfigKey {
    /** The version of the stored white list; WhiteListLoader writes it under this name too. */
    public static final String WHITE_LIST_CODE = "whitelist_code";
}
