package app.telephony;

/**
 * The white-list service's host and URL.
 */
public class ApiHost {

    private static final String HOST = "whitelist-service.example";
    private static final String WHITE_LIST_PATH = "/whitelist";

    /**
     * The host name, with the https scheme in front when withScheme is set.
     */
    public static String getHost(boolean withScheme) {
        return withScheme ? "https://" + HOST : HOST;
    }

    /**
     * Where WhiteListLoader posts its request.
     */
    public static String getWhiteListUrl() {
        return getHost(true) + WHITE_LIST_PATH;
    }
}
