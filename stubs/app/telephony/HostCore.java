package app.telephony;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the sandbox engine's host core (HostCore / HostContextHolder), a host program that is
 * not part of this project. It keeps the context that the app's start hands it, reports the host
 * package's gids and whether a package is installed on the device.
 */
public class HostCore {

    private static final HostCore INSTANCE = new HostCore();

    private Context context;

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HostCore get() {
        return INSTANCE;
    }

    public static HostCore getHostContext() {
        return INSTANCE;
    }

    public static HostCore getHostCore() {
        return INSTANCE;
    }

    public static HostCore getContextHolder() {
        return INSTANCE;
    }

    public static HostCore getGidsHolder() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public int[] getGids() {
        if (context != null) {
            try {
                int[] gids = context.getPackageManager().getPackageGids(context.getPackageName());
                if (gids != null) {
                    return gids;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return new int[0];
    }

    public boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
