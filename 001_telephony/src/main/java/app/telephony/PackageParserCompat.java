/*
 * Builds framework info objects (activity, application, package, provider and service info) from
 * parsed package data, parses APK files and collects signing certificates by calling hidden
 * PackageParser methods through mirror classes. Each method walks a ladder of API thresholds from
 * the highest down (23, 22, 21, 17, 16, then below; certificates add 28) and uses the first rung
 * the device meets. The argument list on each rung must match that level's hidden signature. The
 * static fields computed at class load are shared by all methods. collectCertificates takes the
 * parser and package that parsePackage returns as a Pair.
 */
package app.telephony;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.io.File;

import mirror.android.content.pm.PackageParserJellyBean;
import mirror.android.content.pm.PackageParserJellyBean17;
import mirror.android.content.pm.PackageParserLollipop;
import mirror.android.content.pm.PackageParserLollipop22;
import mirror.android.content.pm.PackageParserMarshmallow;
import mirror.android.content.pm.PackageUserState;

/**
 * 兼容不同Android API版本的包解析工具类
 * 通过反射调用PackageParser相关API，解决版本兼容问题
 */
public class PackageParserCompat {

    /**
     * Read once at class load, so the rung chosen by every ladder below stays the same for the
     * life of the process.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;         // 当前设备的API版本
    /**
     * Fetched from the host core once at class load and passed unchanged as the gids argument of
     * every generatePackageInfo branch.
     */
    private static final int[] gids = HostCore.getGidsHolder().getGids();                  // 主机核心获取的gids权限列表
    /**
     * Derived from the process uid: for uid 1010123, UserHandle.getUserId divides by the per-user
     * range of 100000 and yields user 10. This id goes to the component generators on API 16 and
     * above.
     */
    private static final int userId = UserHandle.getUserId(Process.myUid());      // 当前用户ID
    /**
     * One shared user-state object, built on API 17 and above. Below 17 it stays null, but no
     * branch at those levels passes it, because the API 16 and older forms take other arguments.
     */
    private static final Object defaultUserState = sdkVersion >= 17 ? PackageUserState.ctor.newInstance() : null; // 默认用户状态（API>=17时创建新实例）

    /**
     * 将PackageParser.Activity解析为ActivityInfo
     * @param target 待解析的Activity对象
     * @param flags 解析标志位
     * @return 对应的ActivityInfo对象
     */
    public static ActivityInfo generateActivityInfo(PackageParser.Activity target, int flags) {
        // Conditions run from the highest level down, so a device at API 25 takes this branch and
        // an API 22 device falls through to the next one.
        if (sdkVersion >= 23) {
            return PackageParserMarshmallow.generateActivityInfo.call(target, flags, defaultUserState, userId);
        } else if (sdkVersion >= 22) {
            return PackageParserLollipop22.generateActivityInfo.call(target, flags, defaultUserState, userId);
        } else if (sdkVersion >= 21) {
            return PackageParserLollipop.generateActivityInfo.call(target, flags, defaultUserState, userId);
        } else if (sdkVersion >= 17) {
            return PackageParserJellyBean17.generateActivityInfo.call(target, flags, defaultUserState, userId);
        } else if (sdkVersion >= 16) {
            // The API 16 form takes a boolean and an int in place of the user-state object; this
            // code supplies false and 1, followed by the user id.
            return PackageParserJellyBean.generateActivityInfo.call(target, flags, false, 1, userId);
        } else {
            // Below API 16 only the target and flags are passed, so neither user state nor user id
            // reaches the result.
            return mirror.android.content.pm.PackageParser.generateActivityInfo.call(target, flags);
        }
    }

    /**
     * 将PackageParser.Package解析为ApplicationInfo
     * @param target 待解析的包对象
     * @param flags 解析标志位
     * @return 对应的ApplicationInfo对象
     */
    public static ApplicationInfo generateApplicationInfo(PackageParser.Package target, int flags) {
        if (sdkVersion >= 23) {
            return PackageParserMarshmallow.generateApplicationInfo.call(target, flags, defaultUserState);
        } else if (sdkVersion >= 22) {
            return PackageParserLollipop22.generateApplicationInfo.call(target, flags, defaultUserState);
        } else if (sdkVersion >= 21) {
            return PackageParserLollipop.generateApplicationInfo.call(target, flags, defaultUserState);
        } else if (sdkVersion >= 17) {
            return PackageParserJellyBean17.generateApplicationInfo.call(target, flags, defaultUserState);
        } else if (sdkVersion >= 16) {
            // Same false and 1 substitution as for activities. Unlike the component generators, no
            // branch passes a user id for application info.
            return PackageParserJellyBean.generateApplicationInfo.call(target, flags, false, 1);
        } else {
            return mirror.android.content.pm.PackageParser.generateApplicationInfo.call(target, flags);
        }
    }

    /**
     * 将PackageParser.Package解析为PackageInfo
     * @param p 待解析的包对象
     * @param flags 解析标志位
     * @param firstInstallTime 首次安装时间
     * @param lastUpdateTime 最后更新时间
     * @return 对应的PackageInfo对象
     */
    public static PackageInfo generatePackageInfo(PackageParser.Package p, int flags, long firstInstallTime, long lastUpdateTime) {
        if (sdkVersion >= 23) {
            // A null follows the two timestamps on every branch from API 16 up; below 16 the
            // argument list ends at lastUpdateTime.
            return PackageParserMarshmallow.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null, defaultUserState);
        } else if (sdkVersion >= 22) {
            // If the API 22 mirror holds no generatePackageInfo handle, the call falls back to the
            // API 21 mirror with the identical argument list, so both must accept the same
            // parameters.
            return PackageParserLollipop22.generatePackageInfo != null ?
                    PackageParserLollipop22.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null, defaultUserState) :
                    PackageParserLollipop.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null, defaultUserState);
        } else if (sdkVersion >= 21) {
            return PackageParserLollipop.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null, defaultUserState);
        } else if (sdkVersion >= 17) {
            return PackageParserJellyBean17.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null, defaultUserState);
        } else if (sdkVersion >= 16) {
            // Level 16 drops the user-state argument, so the list ends with the null.
            return PackageParserJellyBean.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime, null);
        } else {
            return mirror.android.content.pm.PackageParser.generatePackageInfo.call(p, gids, flags, firstInstallTime, lastUpdateTime);
        }
    }

    /**
     * 将PackageParser.Provider解析为ProviderInfo
     * @param p 待解析的Provider对象
     * @param flags 解析标志位
     * @return 对应的ProviderInfo对象
     */
    public static ProviderInfo generateProviderInfo(PackageParser.Provider p, int flags) {
        if (sdkVersion >= 23) {
            return PackageParserMarshmallow.generateProviderInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 22) {
            return PackageParserLollipop22.generateProviderInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 21) {
            return PackageParserLollipop.generateProviderInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 17) {
            return PackageParserJellyBean17.generateProviderInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 16) {
            // As with activities, the API 16 provider form receives false and 1 before the user
            // id.
            return PackageParserJellyBean.generateProviderInfo.call(p, flags, false, 1, userId);
        } else {
            return mirror.android.content.pm.PackageParser.generateProviderInfo.call(p, flags);
        }
    }

    /**
     * 将PackageParser.Service解析为ServiceInfo
     * @param p 待解析的Service对象
     * @param flags 解析标志位
     * @return 对应的ServiceInfo对象
     */
    public static ServiceInfo generateServiceInfo(PackageParser.Service p, int flags) {
        if (sdkVersion >= 23) {
            return PackageParserMarshmallow.generateServiceInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 22) {
            return PackageParserLollipop22.generateServiceInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 21) {
            return PackageParserLollipop.generateServiceInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 17) {
            return PackageParserJellyBean17.generateServiceInfo.call(p, flags, defaultUserState, userId);
        } else if (sdkVersion >= 16) {
            return PackageParserJellyBean.generateServiceInfo.call(p, flags, false, 1, userId);
        } else {
            return mirror.android.content.pm.PackageParser.generateServiceInfo.call(p, flags);
        }
    }

    /**
     * 解析APK文件生成PackageParser和Package对象
     * @param apk APK文件
     * @param flags 解析标志位
     * @return 包含PackageParser实例和Package对象的Pair
     * @throws Throwable 解析过程中可能抛出的异常
     */
    public static Pair<PackageParser, PackageParser.Package> parsePackage(File apk, int flags) throws Throwable {
        Pair<PackageParser, PackageParser.Package> pair;
        // Each branch builds a fresh parser and returns it paired with the parsed Package, so the
        // same parser can later go to collectCertificates. The method declares Throwable, so
        // whatever callWithException throws reaches the caller.
        if (sdkVersion >= 23) {
            PackageParser parser = PackageParserMarshmallow.ctor.newInstance();
            pair = new Pair(parser, PackageParserMarshmallow.parsePackage.callWithException(parser, apk, flags));
            return pair;
        } else if (sdkVersion >= 22) {
            PackageParser parser = PackageParserLollipop22.ctor.newInstance();
            pair = new Pair(parser, PackageParserLollipop22.parsePackage.callWithException(parser, apk, flags));
            return pair;
        } else if (sdkVersion >= 21) {
            PackageParser parser = PackageParserLollipop.ctor.newInstance();
            pair = new Pair(parser, PackageParserLollipop.parsePackage.callWithException(parser, apk, flags));
            return pair;
        } else if (sdkVersion >= 17) {
            // From API 20 down, the parser constructor takes the APK's absolute path. parsePackage
            // then takes the file, a null, a fresh DisplayMetrics and the flags, instead of only
            // the file and flags used on API 21 and up.
            PackageParser parser = PackageParserJellyBean17.ctor.newInstance(apk.getAbsolutePath());
            pair = new Pair(parser, PackageParserJellyBean17.parsePackage.callWithException(parser, apk, null, new DisplayMetrics(), flags));
            return pair;
        } else if (sdkVersion >= 16) {
            PackageParser parser = PackageParserJellyBean.ctor.newInstance(apk.getAbsolutePath());
            pair = new Pair(parser, PackageParserJellyBean.parsePackage.callWithException(parser, apk, null, new DisplayMetrics(), flags));
            return pair;
        } else {
            // Below API 16 the unversioned mirror is used, with the same path-based constructor
            // and four-argument parse as on API 16 to 20.
            PackageParser parser = mirror.android.content.pm.PackageParser.ctor.newInstance(apk.getAbsolutePath());
            pair = new Pair(parser, mirror.android.content.pm.PackageParser.parsePackage.callWithException(parser, apk, null, new DisplayMetrics(), flags));
            return pair;
        }
    }

    /**
     * 收集包的签名证书
     * @param pr PackageParser实例
     * @param pkg Package对象
     * @param flags 收集标志位
     */
    public static void collectCertificates(PackageParser pr, PackageParser.Package pkg, int flags) {
        // Up to API 27 every level uses the same three-argument form; only the mirror class differs.
        if (sdkVersion >= 28) {
            // From API 28 the framework has only the static form, whose skipVerify stands for the
            // system-dir flag.
            PackageParserMarshmallow.collectCertificates.call(pr, pkg, (flags & PackageParser.PARSE_IS_SYSTEM_DIR) != 0);
        } else if (sdkVersion >= 23) {
            // API 23 to 27 pass the int flags untouched, while the 28 branch masks them: flags of
            // 0 yield false, and flags that include PARSE_IS_SYSTEM_DIR yield true. Both rungs use
            // the Marshmallow mirror.
            PackageParserMarshmallow.collectCertificates.call(pr, pkg, flags);
        } else if (sdkVersion >= 22) {
            PackageParserLollipop22.collectCertificates.call(pr, pkg, flags);
        } else if (sdkVersion >= 21) {
            PackageParserLollipop.collectCertificates.call(pr, pkg, flags);
        } else if (sdkVersion >= 17) {
            PackageParserJellyBean17.collectCertificates.call(pr, pkg, flags);
        } else if (sdkVersion >= 16) {
            PackageParserJellyBean.collectCertificates.call(pr, pkg, flags);
        } else {
            // The method returns nothing at any level, so whatever it gathers can reach the caller
            // only through the pkg object passed in.
            mirror.android.content.pm.PackageParser.collectCertificates.call(pr, pkg, flags);
        }
    }
}
