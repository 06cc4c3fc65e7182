package app.telephony;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package look-ups through the host's package manager.
 */
public class PackageManagerProxy {

    private static final PackageManagerProxy INSTANCE = new PackageManagerProxy();

    public static PackageManagerProxy getInstance() {
        return INSTANCE;
    }

    /**
     * The package's info, or null when it is not installed. The host serves the calling user's
     * packages only, so userId names that user.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            return HostCore.get().getContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
