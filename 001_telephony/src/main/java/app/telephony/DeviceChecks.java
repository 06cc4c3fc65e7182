/*
 * Device compatibility checks for telephony handling. Each public check combines several inputs:
 * the current model (tested through DeviceModelUtils.isModelIn), Build.VERSION.SDK_INT, the Build
 * brand, manufacturer and display fields, system properties, and the dual-SIM scheme id returned
 * by TorvetraDualMainEntry.getDualSchemeId(). The private detectors (isCoolpadDevice,
 * isBaiduDevice, isVivoDevice, isUniscopeDevice, isYunos, isMeizuDevice) run only when the
 * surrounding && or || chain reaches them. The scheme id is likewise parsed as an integer only in
 * clauses that get that far. restrictIntentToPackage is the only method that changes an argument:
 * it resolves activities for an intent and pins the intent to one package. It prefers a single
 * system app and otherwise takes the first resolver that isTelephonyPackage does not flag. The
 * class keeps no state, so its methods can be called in any order.
 */
package app.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;

import java.util.List;
import java.util.Locale;

/**
 * 设备兼容性检查工具类
 * 
 * 此类提供针对特定设备和Android版本的检测和兼容性处理。
 */
public class DeviceChecks {
    
    /**
     * 对指定的Galaxy旧机型在特定系统版本上返回false，其余情况返回true
     */
    public static boolean needsLegacyWorkaround() {
        // The whole expression is negated, so the result is false only inside the two listed
        // windows. Those are the first pair of models on API 19 or 20 and the second pair on API
        // 18 to 20. For example, a second-pair model on API 18 gives false, while the same model
        // on API 21, or any unlisted model, gives true.
        return !((DeviceModelUtils.isModelIn("GT-I9502", "SM-N9002") && 
                android.os.Build.VERSION.SDK_INT >= 19 && 
                android.os.Build.VERSION.SDK_INT < 21) ||
               (DeviceModelUtils.isModelIn("SM-G7106", "SM-G3508J") && 
                android.os.Build.VERSION.SDK_INT >= 18 && 
                android.os.Build.VERSION.SDK_INT < 21));
    }
    
    /**
     * 检查这是否是需要特殊电话处理的设备
     */
    public static boolean needsSpecialHandling() {
        // True only when all four clauses hold: the model is absent from the list; the SDK is
        // below 21 or the scheme id is exactly "00"; isCoolpadDevice does not coincide with scheme
        // "19"; and none of the three manufacturer detectors coincides with a scheme id that
        // parses to 9. Example: an unlisted model on API 23 with scheme "00" and no detector match
        // yields true, while the same device with scheme "01" yields false at the second clause.
        return !DeviceModelUtils.isModelIn("7260", "7260A", "HTC Z510d", "5832",
                "Coolpad 9070", "Coolpad 9970", "Coolpad 7269",
                "HM 1SC", "Coolpad 7236", "HUAWEI P7-L00", "Coolpad 7019",
                "HUAWEI B199", "Coolpad 9150", "Coolpad8198T", "NX505J", "NX507J", "Coolpad 9190L", "Coolpad 7620L", "Coolpad 5930", "HUAWEI C8816D",
                "Lenovo A890e", "S50h", "ZTE Q301C", "Coolpad 5951", "X9180", "Coolpad 5952", "XC2", "H60-L02", "J930",
                "HTC D516d", "NX601J", "LG-D857", "LG-D858", "HS-EG936D", "YL-Coolpad 9960", "HUAWEI MT7-TL10", "HM 1SW", "LG-D859", "R831T", "Coolpad 8675", "5910", "Coolpad 7251", "TCL J936D", "Coolpad 5217", "X130va", "WZ9999",
                "ZUG 3", "vivo Y27", "vanzo92_cwet_kk", "HTC D516w", "vivo Y13L", "NokiaX2DS", "E1230", "L55u", "S55t", "S55u", "HUAWEI Y330-C00", "Coolpad 5315", "TCL J636D+", 
                "HUAWEI MT7-CL00", "vivo X3V", "N9180", 
                "HUAWEI C199", "U3",
                "K-Touch M6", "NX506J",
                "HS-EG978", 
                "Coolpad V1-C", 
                "HUAWEI MT7-UL00",
                "H60-L12", "Coolpad 8675-A",
                "Hisense I632T", "LG-D858HK", "U9180", "4G", "W900", "DXA001",
                "ChanghongC888", "MI NOTE LTE","88 Tauri", "LA4-L", "PE-UL00", "vivo Y928",
                "gucci","m1 note","2014813",
                "R8207",
                "vivo X5Max L",
                "D10CF",
                "LNV-Lenovo A785e",
                "1105",
                "V188S", "HTC D816d", "2014812", "vivo X5V","N918St",        
                "PE-TL10", "dazen X7",
                "N958St",
                "R8205",
                "M463C","Coolpad 8675-W00",
                "PE-CL00","R7005",
                "Lenovo A560",
                "R7t",
                "Coolpad Y90",
                "100C",
                "Lenovo K30-T",
                "CHM-CL00",
                "OPPO R7",
                "F8919",
                "HS-I630T"
                )
                && (android.os.Build.VERSION.SDK_INT < 21
                || "00".equals(TorvetraDualMainEntry.getDualSchemeId()))
                && !(isCoolpadDevice() && TorvetraDualMainEntry.getDualSchemeId().equalsIgnoreCase("19"))
                && !( (isBaiduDevice() || isVivoDevice()||isUniscopeDevice())
                && 9 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()) );
    }
    
    /**
     * 将隐式intent限制到唯一的系统应用包；没有唯一系统应用时，限制到第一个不在排除列表中的包。
     */
    public static void restrictIntentToPackage(Context context, Intent intent) {
        // Any failure, such as a null package manager or a null resolve list, is swallowed, and
        // the intent keeps whatever package it had.
        try {
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the candidates to activities declaring CATEGORY_DEFAULT,
            // which are the ones an implicit startActivity can choose.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            
            // A non-empty name here means exactly one candidate belongs to a system or
            // updated-system app. No such candidate, or more than one, gives null, and control
            // moves to the fallback.
            String systemPackageName = findSystemPackageName(context, resolveInfos);
            if (!TextUtils.isEmpty(systemPackageName)) {
                intent.setPackage(systemPackageName);
            } else {
                // The fallback takes, in resolver order, the first package for which
                // isTelephonyPackage is false. Because that check also flags empty names, an empty
                // package name is never chosen.
                String firstPackageName = findFirstNonTelephonyPackage(context, resolveInfos);
                if (!TextUtils.isEmpty(firstPackageName)) {
                    intent.setPackage(firstPackageName);
                }
            }
        } catch (Throwable t) {
            // 忽略错误并继续
        }
    }
    
    /**
     * Clauses are tried left to right and stop at the first true one. They are: the brand equals
     * the brand string exactly; the model is listed; the manufacturer matches case-insensitively,
     * or a yunos version property is set, while the scheme id parses to 1; isCoolpadDevice holds
     * with scheme "19"; isMeizuDevice holds; or isBaiduDevice holds with scheme 9. The scheme id
     * is therefore parsed only when a clause reaches that test.
     */
    public static boolean isKnownBuggyDevice(Context context) {
        return ("Coolpad".equals(android.os.Build.BRAND)) || 
               DeviceModelUtils.isModelIn("Lenovo P700", "Lenovo S890",
                "Lenovo A750e", "Lenovo K910", "HTC D516d",
                "Coolpad 8675", "R819T", "WZ9999", "vanzo92_cwet_kk", "HTC D516w",
                "MALATA S520", "DXA001", "LA4-L", "dazen X7", "vivo Y613","8676-A01","Lenovo A560","Lenovo K30-T","Lenovo K30-W",
                "100C",  "A800", "ZTE Q7", "OPPO R7")
                || 
              (("lenovo".equalsIgnoreCase(android.os.Build.MANUFACTURER) || isYunos())
                && 1 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()))||
              (isCoolpadDevice() && TorvetraDualMainEntry.getDualSchemeId().equalsIgnoreCase("19")) 
              || isMeizuDevice() || (isBaiduDevice()&&9 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()));  
                
    }
    
    /**
     * True if the model is listed, or below API 21 if isBaiduDevice holds, the scheme id parses to
     * 4 or 21, or isVivoDevice or isUniscopeDevice holds with scheme 9. On API 21 and above it is
     * also true whenever the scheme id is anything other than the exact string "00". Example: an
     * unlisted device on API 22 returns false with scheme "00" but true with scheme "3".
     */
    public static boolean needsLegacyPhoneHandling(Object... params) {
        return DeviceModelUtils.isModelIn("Coolpad 9070", "Coolpad 9970", "Coolpad 7269",
                "HTC D516d", "HM 1SW", "HUAWEI MT7-TL10", "Coolpad 5951",
                "ZUG 3", "vivo Y27", "HM 1SC", "vivo Y13L", "HTC D516w",
                "NokiaX2DS", "L55u", "S55t", "S55u", "E1230","vivo X3V", "HUAWEI MT7-CL00",
                "N958St","D6633","N918St",
                "K-Touch M6","NX506J", "Coolpad V1-C","HUAWEI MT7-UL00", "Lenovo K30-T",
                "N5207", "Coolpad 8675-A", "Coolpad 9190_T00", "LG-D857", "LG-D858", "LG-D859"
                ,"LG-D858HK", "X9180","U9180","Coolpad8198T", "Che2-TL00","Che2-UL00",
                "MI NOTE LTE", "Hisense I632T","88 Tauri", "LA4-L",
                "PE-UL00", "vivo Y928", "NX505J", "gucci", "R8207",
                "vivo X5Max L", "D10CF", "1105", "vivo X5V",
                "Che1-CL20", "PE-TL10", "dazen X7",
                "R8205","Che2-TL00M", "PE-CL00","R7005", "CHM-UL00",
                "Lenovo A560",
                "R7t",
                "Coolpad Y90",
                "Coolpad 7270",
                "H60-L12",
                "CHM-CL00",
                "OPPO R7",
                "F8919",
                "HS-I630T"
                )
                ||
                (android.os.Build.VERSION.SDK_INT < 21 && 
                  (isBaiduDevice()
                   || (4 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()))
                   || (21 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId())) 
                   ||((isVivoDevice()||isUniscopeDevice())
                 && 9 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()))))
                || (android.os.Build.VERSION.SDK_INT >= 21 && !"00".equals(TorvetraDualMainEntry.getDualSchemeId()));
    }

    /**
     * Returns the one system package among the candidates, or null when there is none, more than
     * one, or the list cannot be walked (for example a null list).
     */
    private static String findSystemPackageName(Context context,
            List<ResolveInfo> resolveInfos) {
        String systemPackageName = null;

        try {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkgName = resolveInfo.activityInfo.packageName;
                if (isSystemApp(context, pkgName)) {
                    // Package names are not compared for equality. Two activities from the same
                    // system package therefore also count as two matches and produce null.
                    if (!TextUtils.isEmpty(systemPackageName)) {
                        // 找到多个系统应用，无法确定唯一性
                        return null;
                    }
                    systemPackageName = pkgName;
                }
            }
            return systemPackageName;
        } catch (Exception e) {
            // 忽略并返回null
        }
        return null;
    }

    /**
     * An app counts as a system app when either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set in
     * ApplicationInfo.flags. A package name the manager does not know is caught and reported as
     * false.
     */
    private static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                final int INSTALLED_APP = ApplicationInfo.FLAG_SYSTEM
                        | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
                return (applicationInfo != null)
                        && ((applicationInfo.flags & INSTALLED_APP) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 忽略
            }
        }
        return false;
    }

    /**
     * Callers treat true as "skip this candidate". It is true for the fixed package names, for an
     * empty or null name, and for the telecom server package when the brand matches
     * case-insensitively and the scheme id parses to 22. The scheme id is parsed only when both
     * earlier tests in that clause pass.
     */
    public static boolean isTelephonyPackage(String packageName) {
        return "com.tencent.mobileqqi".equals(packageName)
                || "com.tencent.lightalk".equals(packageName)
                || "com.skype.raider".equals(packageName)
                || "com.paic.esale.activity".equals(packageName)
                || TextUtils.isEmpty(packageName) || (android.os.Build.BRAND.equalsIgnoreCase("htc")
                        && "com.android.server.telecom".equals(packageName)
                        && 22 == Integer.parseInt(TorvetraDualMainEntry.getDualSchemeId()));
    }

    /**
     * Walks the candidates in resolver order and returns the first package not flagged by
     * isTelephonyPackage. An empty list, or a failure while walking, gives null.
     */
    private static String findFirstNonTelephonyPackage(Context context,
            List<ResolveInfo> resolveInfos) {
        try {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkgName = resolveInfo.activityInfo.packageName;
                if (!isTelephonyPackage(pkgName)) {
                    return pkgName;
                }
            }
        } catch (Exception e) {
            // 仅忽略
        }
        return null;
    }
    
    /**
     * 检查是否为Android 6.0（API 23）
     */
    public static boolean isAndroid6(Object... params) {
        return android.os.Build.VERSION.SDK_INT == 23;
    }
    
    /**
     * 检查这是否是需要特殊处理的设备
     */
    public static boolean isGalaxyLegacy() {
        // True for the first three models on any SDK below 21, or for the fourth model only on API
        // 18 to 20. Unlike needsLegacyWorkaround, the model test here is not negated.
        return (DeviceModelUtils.isModelIn("GT-I9502", "SM-N9002", "SM-N9009") &&
                android.os.Build.VERSION.SDK_INT < 21) ||
               (DeviceModelUtils.isModelIn("SCH-I959") &&
                android.os.Build.VERSION.SDK_INT >= 18 &&
                android.os.Build.VERSION.SDK_INT < 21);
    }

    /**
     * 检查是否为摘机状态且subscription值异常
     */
    public static boolean isOffhookWithBadSubscription(Object... params) {
        // The check does not apply below API 21, so the method returns false before looking at the
        // arguments.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            return false;
        }
        
        if (params == null || params.length < 1) {
            return false;
        }
        
        Intent intent = null;
        try {
            // params[0] must be an Intent; any other type throws ClassCastException here, which
            // yields false.
            intent = (Intent) params[0];
        } catch (Exception ignored) {
            return false;
        }
        
        if (intent == null) {
            return false;
        }
        
        String action = intent.getAction();
        // Only phone-state broadcasts are examined further, and of those only the ones whose state
        // extra is OFFHOOK; every other intent gives false.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            return false;
        }
        
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (!TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            return false;
        }
        
        try {
            // The subscription extra is read as an int on API 22 and later, and on builds whose
            // brand or manufacturer matches the name case-insensitively. On API 21 for other
            // builds it is read as a long.
            if (android.os.Build.VERSION.SDK_INT >= 22
                    || "huawei".equalsIgnoreCase(android.os.Build.BRAND)
                    || "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                final int bad = 0;
                // A missing extra defaults to 0, which lies inside the accepted range and so
                // counts as normal. Example: -1 or 2100000000 return true, while 0 or 5 return
                // false.
                int subId = intent.getIntExtra("subscription", bad);
                if (subId < 0 || subId > 2000000000) {
                    return true;
                }
            } else if (android.os.Build.VERSION.SDK_INT == 21) {
                final long bad = 0L;
                long subId = intent.getLongExtra("subscription", bad);
                // The long extra follows the same rule with an upper bound of 9000000000000000000,
                // and a missing extra again reads as 0 and passes.
                if (subId < 0 || subId > 9000000000000000000L) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            return false;
        }
        
        // Reached when the subscription value lies within the accepted range.
        return false;
    }

    /**
     * 检查机型名是否以coolpad开头
     */
    private static boolean isCoolpadDevice() {
        // Reads the ro.product.model system property rather than Build.MODEL, then lowercases it
        // with Locale.ROOT and trims it before the prefix test.
        return SystemProperties.get("ro.product.model").toLowerCase(Locale.ROOT)
                .trim().startsWith("coolpad");
    }

    /**
     * 检查是否是百度设备
     */
    private static boolean isBaiduDevice() {
        // Manufacturer and model must both be non-empty. If either is empty, the result is false
        // even when the hardware property is set.
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(model)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            model = model.toLowerCase(Locale.ROOT).trim();
            // A non-empty value for this property is enough on its own to report true, whatever
            // the manufacturer and model say.
            String cifHardware = SystemProperties.get(
                    "ro.baidu.build.hardware", null);
            boolean result = "baidu".equals(manufacturer)
                    || model.startsWith("baidu")
                    || !TextUtils.isEmpty(cifHardware);
            if (result) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否是yunos
     */
    private static boolean isYunos() {
        // Any non-empty ro.yunos.version value counts; its content is not inspected.
        if (TextUtils.isEmpty(SystemProperties.get("ro.yunos.version"))) {
            return false;
        }
        return true;
    }
    
    /**
     * 检查是否是vivo设备
     */
    private static boolean isVivoDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        // Both fields must be non-empty, and they are compared only after lowercasing with
        // Locale.ROOT and trimming.
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();
            return "vivo".equals(brand) || "vivo".equals(manufacturer) || "bbk".equals(manufacturer);
        }
        return false;
    }

    /**
     * 检查是否是uniscope设备
     */
    private static boolean isUniscopeDevice() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String brand = android.os.Build.BRAND;
        // Same shape as isVivoDevice: both fields must be non-empty, and a match on either the
        // brand or the manufacturer is enough.
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();
            return "uniscope".equals(brand) || "uniscope".equals(manufacturer);
        }
        return false;
    }

    /**
     * 确定是否是魅族系列
     */
    private static boolean isMeizuDevice() {
        // Order matters. The first model is excluded even if its version would qualify, the second
        // list is accepted outright, and only other models fall back to the version test.
        boolean ret = false;
        if (DeviceModelUtils.isModelIn("m2 note")) {
            ret = false;
        } else if (DeviceModelUtils.isModelIn("meizu_m9", "m9", "meizu mx",
                "mx", "m030", "m031", "m032", "m040", "m045", "m351", "m353",
                "m355", "m356", "MX4")) {
            ret = true;
        } else {
            int flymeVersion = getFlymeVersion();
            // A version of 0, meaning no marker or a parse failure, never qualifies. Otherwise
            // values 30 through 36 are rejected and all others accepted: 45 gives true, 35 gives
            // false, and 25 gives true.
            if (flymeVersion > 0 && (flymeVersion < 30 || flymeVersion > 36)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Builds a two-digit number from Build.DISPLAY as ten times the last character before the
     * first dot plus the first character after it. It returns 0 when the lowercased display lacks
     * the marker text or when parsing fails before the first digit is stored.
     */
    private static int getFlymeVersion() {
        int flymeVersion = 0;
        String display = android.os.Build.DISPLAY;
        if (!TextUtils.isEmpty(display)) {
            display = display.toLowerCase(Locale.ROOT);
            if (display.contains("flyme")) {
                display = display.replaceAll(" ", "");
                try {
                    String[] displaySplit = display.split("\\.");
                    if (displaySplit.length >= 2) {
                        flymeVersion = Integer.valueOf(displaySplit[0]
                                .substring(displaySplit[0].length() - 1));
                        flymeVersion = flymeVersion
                                * 10
                                + Integer.valueOf(displaySplit[1].substring(0,
                                        1));
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return flymeVersion;
    }
    
    /**
     * 始终返回true
     */
    public static boolean isEnabled() {
        return true;
    }
    
    /**
     * 检查当前机型是否不在已知的特殊机型列表中
     */
    public static boolean isLegacyDevice() {
        // Negated list test: true for any model not in the list, with no SDK or scheme-id
        // condition. This differs from needsSpecialHandling, whose longer list shares entries with
        // this one.
        return !DeviceModelUtils.isModelIn("7260", "7260A", "5832",
                "Coolpad 9070", "Coolpad 9970", "Coolpad 7269",
                "Coolpad 7236", "Coolpad 9150", "Coolpad 9190L",
                "Coolpad 7620L", "Coolpad 5930", "S50h", "ZTE Q301C",
                "Coolpad 5952", "YL-Coolpad 9960", "NX601J", "HS-EG936D",
                "J930", "Coolpad 5311", "5910",
                "Coolpad 7251", "TCL J936D", "Coolpad 5217", "X130va", "Coolpad 5315", 
                "TCL J636D+", "N9180", "HS-EG978", "N5207", "LG-D858HK", "4G",
                "ChanghongC888");
    }
}
