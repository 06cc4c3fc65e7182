/*
 * Keeps two fixed tables that map a set of plugin package names to a version field name and to a
 * short plugin name. fillVersions walks the first table. For each package installed on the host,
 * it copies that package's versionName into the request bean field named in the table. The other
 * two methods only look up the tables.
 */
package app.telephony;

import android.content.pm.PackageInfo;
import android.os.UserHandle;

import com.torvetra.virtual.net.bean.UploadVersionRequestBean;

import java.util.HashMap;
import java.util.Map;

import org.joor.Reflect;

public class PluginVersions {
    /**
     * The values must match field names declared on UploadVersionRequestBean, since fillVersions
     * sets fields by these names through reflection.
     */
    private static Map<String, String> packageToVersionKey = new HashMap<>();
    private static Map<String, String> packageToName = new HashMap<>();
    static {
        packageToVersionKey.put("com.torvetra.xphoneLauncher", "launcher_version");
        packageToVersionKey.put("com.torvetra.xphonesettings", "settings_version");
        packageToVersionKey.put("com.torvetra.xphoneimportapp", "import_app_version");
        packageToVersionKey.put("com.torvetra.xphonecontacts", "contacts_version");
        packageToVersionKey.put("com.torvetra.xphoneguidepage", "guide_page_version");
        packageToVersionKey.put("com.torvetra.providers.xphonecontacts", "providers_contacts_version");
        packageToVersionKey.put("com.torvetra.xphoneucard", "ucard_version");
        packageToVersionKey.put("com.elvelin.mall.phone.act", "uyou_version");
        
        packageToName.put("com.torvetra.xphoneLauncher", "launcher");
        packageToName.put("com.torvetra.xphonesettings", "settings");
        packageToName.put("com.torvetra.xphoneimportapp", "import_app");
        packageToName.put("com.torvetra.xphonecontacts", "contacts");
        packageToName.put("com.torvetra.xphoneguidepage", "guide_page");
        packageToName.put("com.torvetra.providers.xphonecontacts", "providers_contacts");
        packageToName.put("com.torvetra.xphoneucard", "ucard");
        packageToName.put("com.elvelin.mall.phone.act", "uyou");
    }

    public static void fillVersions(UploadVersionRequestBean bean) {
        for(String packageName:packageToVersionKey.keySet()) {
            if(HostCore.getHostCore().isAppInstalled(packageName)) {
                // Package info is read for the current user with no flags; a null result leaves
                // that bean field unset.
                PackageInfo info = PackageManagerProxy.getInstance().getPackageInfo(packageName, 0, UserHandle.myUserId());
                if (info != null) {
                    Reflect.on(bean).set(packageToVersionKey.get(packageName), info.versionName);
                }
            }
        }
    }

    /**
     * Only packages in the version table count as known.
     */
    public static boolean isKnownPackage(String packageName) {
        return packageToVersionKey.containsKey(packageName);
    }

    /**
     * Returns null for a package not in the table.
     */
    public static String getPluginName(String packageName) {
        return packageToName.get(packageName) != null ? packageToName.get(packageName) : null;
    }
}
