/*
 * Chooses, once per process, a per-device strategy that tells callers which call-log and SMS
 * provider columns hold the SIM identifier, and how to convert between a stored identifier and a
 * local slot index. The first getInstance call runs an ordered chain of probes and caches the
 * first subclass whose probe matches. The probes use build fields, system properties, model lists,
 * reflective method lookups and provider column queries. Some probes also write static flags and
 * column names as a side effect, and the getters expose these to whichever instance was chosen.
 * Subclasses override only the conversions or column names that differ from the base defaults of
 * identity conversion and "sub_id"/"subscription" columns.
 */
package app.telephony;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony.SysIdType;

import java.util.Locale;

/**
 * The base class is also the final fallback in getInstance. Its nested subclasses can call the
 * private constructor because they are enclosed in this class.
 */
public class SimHelper {

    /**
     * Holds the result of the first getInstance call; later calls return it without probing again,
     * even when they pass a different provider.
     */
    private static SimHelper instance;

    /**
     * Both are assigned only on the first getInstance call, and never again. The probes query
     * providers through the context, and the id-mapping subclasses call back into the provider.
     */
    private static SimSlotProvider provider;
    private static Context context;

    /**
     * Set only by the probe that needs "simid" in the call log and "sim_id" in SMS together with
     * an IMSI column check; the same value is that probe's return value.
     */
    private static boolean meizuSimFlag = false;
    /**
     * Result of the probe that checks "sim_id" in both providers; it stays false when the chain
     * never reaches that probe, and its getter reports it to every instance.
     */
    private static boolean samsungSimFlag = false;
    /**
     * SMS column name for the IMSI; it changes to "sim_imsi" only when the "sim_id" probe finds
     * that column.
     */
    private static String imsiColumn = "imsi";
    /**
     * Becomes true when either of two probes finds an IMSI column in the SMS provider, and only if
     * getInstance reaches that probe before another branch matches.
     */
    private static boolean imsiFound = false;
    /**
     * Nothing reassigns this private field, so getImsiKey always yields "imsi".
     */
    private static String imsiKey = "imsi";
    /**
     * Records an "imsi" column in the call log; only the probe that also sets imsiFound from an
     * SMS "imsi" column writes it.
     */
    private static boolean imsiFoundOther = false;
    /**
     * Written by the first probe whenever its brand test passes, even when that probe then returns
     * false; DualSlotHelper reads it to choose between provider lookups and fixed offsets.
     */
    private static boolean baiduFlag = false;

    private SimHelper() {
    }

    /**
     * The first true branch wins, so reordering branches changes which helper a device gets.
     * Because || and && short-circuit, each probe runs only after every earlier one has failed,
     * and its static side effects appear only then. Where a branch ORs a probe with a model list,
     * a listed model matches even when the probe's column checks would fail.
     */
    public static SimHelper getInstance(SimSlotProvider simSlotProvider) {
        if (instance != null) {
            return instance;
        }
        provider = simSlotProvider;
        // This must be assigned before the first probe, because every column check queries a
        // provider through this context.
        context = provider.appContext;
        if (isBaiduDevice()) {
            instance = new DualSlotHelper();
        } else if (isZteSdk15ModeId()) {
            instance = new ModeIdHelper();
        } else if (isZteLegacyModeId()) {
            instance = new ModeIdSubscriptionHelper();
        } else if (DeviceModelUtils.isModelIn("K-Touch W619", "K-Touch E619")) {
            instance = new SubscriptionCaseHelper();
        } else if (isKtouchSim() || DeviceModelUtils.isModelIn("K-Touch U86", "K-Touch S5", "K-Touch E806", "K-Touch W806+", "K-Touch W780", "SH630E")) {
            instance = new SimTypeHelper();
        } else if (isHuaweiFamily() || DeviceModelUtils.isModelIn("F8919", "K-Touch M6", "Lenovo A560", "XC2", "E1230",
                "LA3S", "LA4-L", "SM-W2015", "X130va", "4G", "ChanghongC888", "M623C")) {
            instance = new SubscriptionHelper();
        } else if (isSamsungSim()) {
            instance = new SimIdHelper();
        } else if (DeviceModelUtils.isModelIn("MOT-XT788")) {
            instance = new SubIdSlotCardHelper();
        } else if (DeviceModelUtils.isModelIn("XT685")) {
            instance = new SimTypeOffsetHelper();
        } else if (isLenovoSimImsi()) {
            instance = new SimImsiHelper();
        } else if (DeviceModelUtils.isModelIn("Lenovo S686")) {
            instance = new SimSlotTypeHelper();
        } else if (DeviceModelUtils.isModelIn("HS-U9", "E30", "HS-EG970", "HS-EG939", "HS-EG929", "HS-EG936D", "HS-EG958", "ZUG 3", "HS-U950", "HS-EG978")) {
            instance = new SubtypeHelperB();
        } else if (DeviceModelUtils.isModelIn("HS-EG950", "HS-EG906", "Philips_D833", "Hisense I632T", "HS-I630T")) {
            instance = new SubtypeHelperA();
        } else if (DeviceModelUtils.isModelIn("M35c", "XM50h", "S50h", "L55u", "S55t", "S55u", "D6633", "HTC D816d")) {
            instance = new SubscriptionOffsetHelper();
        } else if (isVivoSim() || DeviceModelUtils.isModelIn("HM 1SC", "HM 1SW", "vivo Y27", "vivo Y13L", "vivo X3V", "vivo Y928", "vivo X5Max L", "vivo X5V")) {
            instance = new SimIdSlotHelper();
        } else if (isLenovoSdkBelow19() || DeviceModelUtils.isModelIn("Lenovo K920")) {
            instance = new ServiceOffsetHelper();
        } else if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "LG-D858HK")) {
            instance = new IccidHelper();
        } else if (isIuniSim() || DeviceModelUtils.isModelIn("U3")) {
            instance = new SimIdCHelper();
        } else if (isOppoSim() || DeviceModelUtils.isModelIn("N5207", "R8207", "1105")) {
            instance = new SimIdDHelper();
        } else if (isMeizuSim()) {
            instance = new SimIdSimidHelper();
        } else if (isLenovoSdk19Plus()) {
            instance = new ServiceOffsetSubIdHelper();
        } else {
            // No probe or model list matched, so the device gets identity conversion and the
            // default column names.
            instance = new SimHelper();
        }
        return instance;
    }

    /**
     * The brand test ORs the manufacturer, a model prefix and a hardware property. A missing
     * property comes back as null, which isEmpty treats as empty, so it does not count. When the
     * manufacturer or model is empty, the method returns before any provider or reflective query.
     */
    private static boolean isBaiduDevice() {
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        if (TextUtils.isEmpty(deviceManufacturer) || TextUtils.isEmpty(deviceModel)) {
            return false;
        }
        String manufacturer = deviceManufacturer.toLowerCase(Locale.ROOT).trim();
        String model = deviceModel.toLowerCase(Locale.ROOT).trim();
        String hardware = SystemProperties.get("ro.baidu.build.hardware", null);
        if ("baidu".equals(manufacturer) || model.startsWith("baidu") || !TextUtils.isEmpty(hardware)) {
            // Recorded before the column checks and independently of them, so this flag can be
            // true while this probe returns false and the chain moves on.
            baiduFlag = ReflectUtils2.hasMethodInClass("android.telephony.BaiduTelephonyUtils$SIMInfo", "getSIMInfoBySlot", new Class[]{Context.class, int.class});
            // both providers are queried before the result is combined
            boolean callLogHasSubId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sub_id");
            boolean smsHasSubId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sub_id");
            if (callLogHasSubId && smsHasSubId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHuaweiFamily() {
        String deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(deviceBrand)) {
            return false;
        }
        String brand = deviceBrand.toLowerCase(Locale.ROOT).trim();
        String deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceManufacturer)) {
            return false;
        }
        String manufacturer = deviceManufacturer.toLowerCase(Locale.ROOT).trim();
        if ("huawei".equals(brand) || "honor".equals(brand) || "huawei".equals(manufacturer) || "zte".equals(brand) || "zte".equals(manufacturer) || "nubia".equals(brand) || "nubia".equals(manufacturer) || "coolpad".equals(brand) || "yulong".equals(manufacturer) || "coolpad".equals(manufacturer) ||
                "uniscope".equals(brand) || "uniscope".equals(manufacturer) || "htc".equals(brand) || "htc".equals(manufacturer) ||
                "tcl".equals(brand) || "tcl".equals(manufacturer) ||
                "lenovo".equals(brand) || "lenovo".equals(manufacturer)) {
            // The method first requires a non-empty brand and a non-empty manufacturer, then
            // matches either against the listed names. A match is confirmed only if the call log
            // has "subscription" and SMS has "sub_id". Both queries run before the two results are
            // combined.
            boolean callLogHasSubscription = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription");
            boolean smsHasSubId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sub_id");
            return callLogHasSubscription && smsHasSubId;
        }
        return false;
    }

    /**
     * This is a pure string test with no provider query; both mode_id probes below start with it.
     */
    private static boolean isZteFamily() {
        String deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(deviceBrand)) {
            return false;
        }
        String brand = deviceBrand.toLowerCase(Locale.ROOT).trim();
        String deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceManufacturer)) {
            return false;
        }
        String manufacturer = deviceManufacturer.toLowerCase(Locale.ROOT).trim();
        return "zte".equals(brand) || "zte".equals(manufacturer) || "nubia".equals(brand) || "nubia".equals(manufacturer);
    }

    private static boolean isZteSdk15ModeId() {
        // Matches SDK 15 exactly. The column query runs before the SDK comparison, so a matching
        // brand costs a provider query even at other SDK levels.
        return isZteFamily()
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "mode_id")
                && Build.VERSION.SDK_INT == 15;
    }

    private static boolean isZteLegacyModeId() {
        // Covers SDK 10 through 14. Together with the probe above, mode_id devices at SDK 15 get
        // ModeIdHelper and those at 10–14 get ModeIdSubscriptionHelper; other SDK levels fall
        // further down the chain.
        return isZteFamily()
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "mode_id")
                && (Build.VERSION.SDK_INT >= 10 && Build.VERSION.SDK_INT < 15);
    }

    private static boolean isLenovoBrand() {

        // This reads the system property rather than Build.BRAND, so the two sources can disagree.
        // An empty or missing value returns false before any query.
        String sysBrand = SystemProperties.get("ro.product.brand");
        if (TextUtils.isEmpty(sysBrand))
            return false;

        String brand = sysBrand.toLowerCase(Locale.ROOT).trim();
        return "lenovo".equals(brand);
    }

    private static boolean isLenovoSimImsi() {
        return isLenovoBrand()
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sim_imsi");
    }

    /**
     * A brand device with "sub_id" in the call log is split at SDK 19. Below 19 it reaches
     * ServiceOffsetHelper at its middle chain position; at 19 and above it waits for the very last
     * branch.
     */
    private static boolean isLenovoSdkBelow19() {
        return isLenovoBrand()
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sub_id")
                && Build.VERSION.SDK_INT < 19;
    }

    /**
     * This is the complement of the SDK test above. Both use the same message offsets; this branch
     * adds "sub_id" for every column name.
     */
    private static boolean isLenovoSdk19Plus() {
        return isLenovoBrand()
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sub_id")
                && Build.VERSION.SDK_INT >= 19;
    }

    private static boolean isOppoSim() {
        boolean flag = false;
        String sysBrand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(sysBrand)) {
            String brand = sysBrand.toLowerCase(Locale.ROOT).trim();
            if ("oppo".equals(brand)) {
                // The reflective lookup and both column queries all run before the results are
                // combined. Note the spellings: "simid" in the call log and "sim_id" in SMS.
                boolean hasSimInfo = ReflectUtils2.hasMethodInClass("android.provider.oppo.Telephony$SIMInfo", "getSIMInfoBySlot", new Class[]{Context.class, int.class});
                boolean callLogHasSimId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
                boolean smsHasSimId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
                if (hasSimInfo && callLogHasSimId && smsHasSimId) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private static boolean isIuniSim() {
        boolean flag = false;
        String sysBrand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(sysBrand)) {
            String brand = sysBrand.toLowerCase(Locale.ROOT).trim();
            if ("iuni".equals(brand)) {
                // This is the same three-part test as the probe above, but it looks up the SIMInfo
                // method on a different class.
                boolean hasSimInfo = ReflectUtils2.hasMethodInClass("gionee.provider.GnTelephony$SIMInfo", "getSIMInfoBySlot", new Class[]{Context.class, int.class});
                boolean callLogHasSimId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
                boolean smsHasSimId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
                if (hasSimInfo && callLogHasSimId && smsHasSimId) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Needs a non-empty manufacturer and brand. The brand can match through either field, and then
     * the same SIMInfo method and "simid"/"sim_id" column test as the neighbouring probes decides
     * the result.
     */
    private static boolean isVivoSim() {
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(deviceManufacturer) || TextUtils.isEmpty(deviceBrand)) {
            return false;
        }
        String manufacturer = deviceManufacturer.toLowerCase(Locale.ROOT).trim();
        String brand = deviceBrand.toLowerCase(Locale.ROOT).trim();
        if ("vivo".equals(brand) || "vivo".equals(manufacturer) || "bbk".equals(manufacturer)) {
            boolean hasSimInfo = ReflectUtils2.hasMethodInClass("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", new Class[]{Context.class, int.class});
            boolean callLogHasSimId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
            boolean smsHasSimId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
            return hasSimInfo && callLogHasSimId && smsHasSimId;
        } else {
            return false;
        }
    }

    private static boolean isMeizuSim() {
        boolean flag = false;
        String sysBrand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(sysBrand)) {
            String brand = sysBrand.toLowerCase(Locale.ROOT).trim();
            if ("meizu".equals(brand)) {
                boolean callLogHasSimId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
                boolean smsHasSimId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
                // The two IMSI flags below are set independently of this result, so they can be
                // true while the probe returns false and the chain continues.
                meizuSimFlag = callLogHasSimId && smsHasSimId;
                if (ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "imsi"))
                    imsiFound = true;
                if (ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "imsi"))
                    imsiFoundOther = true;
                flag = meizuSimFlag;
            }
        }
        return flag;
    }

    private static boolean isSamsungSim() {
        boolean flag = false;
        String sysBrand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(sysBrand)) {
            String brand = sysBrand.toLowerCase(Locale.ROOT).trim();
            if ("samsung".equals(brand)) {
                // The call-log column here is "sim_id", not the "simid" spelling the other probes
                // query.
                boolean callLogHasSimId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sim_id");
                boolean smsHasSimId = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
                samsungSimFlag = callLogHasSimId && smsHasSimId;
                // This check runs whatever samsungSimFlag turned out to be. A device that then
                // falls through to a later helper still reports "sim_imsi" and imsiFound true.
                if (ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_imsi")) {
                    imsiColumn = "sim_imsi";
                    imsiFound = true;
                }
                flag = samsungSimFlag;
            }
        }
        return flag;
    }

    private static boolean isKtouchSim() {
        String deviceBrand = Build.BRAND;
        String deviceManufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceBrand) || TextUtils.isEmpty(deviceManufacturer))
            return false;
        String brand = deviceBrand.toLowerCase(Locale.ROOT).trim();
        String manufacturer = deviceManufacturer.toLowerCase(Locale.ROOT).trim();
        // An empty brand or manufacturer returns false before the "simtype" column query runs.
        return ("ktouch".equals(brand) || "qcom".equals(brand) || "k-touch".equals(manufacturer))
                && ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simtype");
    }

    /**
     * Identity: the stored value already is the local slot. Subclasses that override this also
     * override toSubscriptionId with the reverse mapping.
     */
    public int toLocalSlot(SysIdType serviceType, int subscription) {
        return subscription;
    }

    public int toSubscriptionId(SysIdType serviceType, int slot) {
        return slot;
    }

    /**
     * These getters return static state filled in by the probes, so the value does not depend on
     * which subclass is in use.
     */
    public boolean isImsiFound() {
        return imsiFound;
    }

    public String getImsiColumn() {
        return imsiColumn;
    }

    public boolean isImsiFoundOther() {
        return imsiFoundOther;
    }

    public String getImsiKey() {
        return imsiKey;
    }

    public boolean isSamsungSimEnabled() {
        return samsungSimFlag;
    }

    /**
     * In the base class both names are "sub_id"; subclasses make them differ. For example,
     * SimIdSlotHelper uses "sim_id" and "simid".
     */
    public String getSubIdColumn() {
        return "sub_id";
    }

    public String getSlotColumn() {
        return "sub_id";
    }

    /**
     * Primary and alternate subscription column names. Subclasses that change the spelling, such
     * as "Subscription", override them as a pair.
     */
    public String getSubscriptionColumn() {
        return "subscription";
    }

    public String getSubscriptionColumnAlt() {
        return "subscription";
    }

    static class SimIdHelper extends SimHelper {
        private SimIdHelper() {
        }

        /**
         * Note the camel-case "simId" for the subscription column, unlike the underscored "sim_id"
         * used for the other two; conversion stays identity.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSlotColumn() {
            return "sim_id";
        }

        @Override
        public String getSubscriptionColumn() {
            return "simId";
        }
    }

    /**
     * Only the slot column changes; identifiers convert unchanged.
     */
    static class SimSlotTypeHelper extends SimHelper {
        private SimSlotTypeHelper() {
        }

        @Override
        public String getSlotColumn() {
            return "sim_slot_type";
        }
    }

    static class SimIdSlotHelper extends SimHelper {
        private SimIdSlotHelper() {
        }

        /**
         * Any id other than slot 1's maps to slot 0, including ids that match no slot. For
         * example, if getSimId(1) returns 7, subscription 7 gives 1 and 3 gives 0. The provider is
         * consulted on every call, and serviceType is ignored.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return (provider.getSimId(1) == subscription) ? 1 : 0;
        }

        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return provider.getSimId(slot);
        }

        /**
         * The two column names differ only by the underscore: "sim_id" for the subscription id and
         * "simid" for the slot.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSlotColumn() {
            return "simid";
        }
    }

    static class IccidHelper extends SimHelper {
        private IccidHelper() {
        }

        /**
         * Only the column names change. Conversion stays identity, so the value read from these
         * columns is passed through unchanged.
         */
        @Override
        public String getSubIdColumn() {
            return "sms_imsi_data";
        }

        @Override
        public String getSlotColumn() {
            return "iccid";
        }
    }

    /**
     * Behaves exactly like SubtypeHelperB; the two differ only in which model list in getInstance
     * selects them.
     */
    static class SubtypeHelperA extends SimHelper {
        private SubtypeHelperA() {
        }

        @Override
        public String getSlotColumn() {
            return "subtype";
        }
    }

    static class SubtypeHelperB extends SimHelper {
        private SubtypeHelperB() {
        }

        @Override
        public String getSlotColumn() {
            return "subtype";
        }
    }

    static class SubscriptionOffsetHelper extends SimHelper {
        private SubscriptionOffsetHelper() {
        }

        /**
         * Call-log values are one-based: subscription 1 gives slot 0 and 2 gives slot 1. SMS and
         * MMS values pass through. A null serviceType throws from the enum switch.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            switch (serviceType) {
                case CALL:
                    return subscription - 1;
                default:
                    return super.toLocalSlot(serviceType, subscription);
            }
        }

        /**
         * The reverse for calls: slot 0 gives 1. The default branch calls super.toLocalSlot, which
         * in the base class also returns its argument, so other types still pass through
         * unchanged.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            switch (serviceType) {
                case CALL:
                    return slot + 1;
                default:
                    return super.toLocalSlot(serviceType, slot);
            }
        }

        @Override
        public String getSlotColumn() {
            return "subscription";
        }
    }

    static class SubscriptionCaseHelper extends SimHelper {
        private SubscriptionCaseHelper() {
        }

        /**
         * Only the subscription column names change, to capitalised "Subscription" with "sub_id"
         * as the alternate; slot conversion is identity.
         */
        @Override
        public String getSubscriptionColumn() {
            return "Subscription";
        }

        @Override
        public String getSubscriptionColumnAlt() {
            return "sub_id";
        }
    }

    static class SubscriptionHelper extends SimHelper {
        private SubscriptionHelper() {
        }

        /**
         * The slot column becomes "subscription", the name the selecting probe confirmed in the
         * call log; conversion is identity.
         */
        @Override
        public String getSlotColumn() {
            return "subscription";
        }
    }

    static class DualSlotHelper extends SimHelper {

        private DualSlotHelper() {
        }

        /**
         * When the first probe found the reflective SIMInfo method, slot 1 is found by comparing
         * with the provider's id for slot 1, and every other value gives 0; serviceType is ignored
         * on that path. Without the method, call values are one-based (2 gives 1) and other types
         * pass through, and a null serviceType throws from the switch.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            if (baiduFlag) {
                return (provider.getSimIdBaidu(1) == subscription) ? 1 : 0;
            } else {
                switch (serviceType) {
                    case CALL:
                        return subscription - 1;
                    default:
                        return subscription;
                }
            }
        }

        /**
         * Mirrors the method above: the provider's id for the slot when the method was found,
         * otherwise slot + 1 for calls and the slot itself for messages.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            if (baiduFlag) {
                return provider.getSimIdBaidu(slot);
            } else {
                switch (serviceType) {
                    case CALL:
                        return slot + 1;
                    default:
                        return slot;
                }
            }
        }

        @Override
        public String getSubIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSlotColumn() {
            return "sub_id";
        }
    }

    static class ServiceOffsetHelper extends SimHelper {
        private ServiceOffsetHelper() {
        }

        /**
         * The offset applies to messages rather than calls. SMS or MMS subscription 1 gives slot 0
         * and 2 gives slot 1, while call values pass through.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            switch (serviceType) {
                case MMS:
                case SMS:
                    return subscription - 1;
                default:
                    return super.toLocalSlot(serviceType, subscription);
            }
        }

        /**
         * The reverse mapping: an SMS or MMS slot 1 gives 2; calls delegate to the base identity.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            switch (serviceType) {
                case MMS:
                case SMS:
                    return slot + 1;
                default:
                    return super.toSubscriptionId(serviceType, slot);
            }
        }
    }

    static class SimImsiHelper extends SimHelper {
        private SimImsiHelper() {
        }

        /**
         * Only the slot column changes, to "sim_imsi", the column the selecting probe found in the
         * call log; conversion is identity.
         */
        @Override
        public String getSlotColumn() {
            return "sim_imsi";
        }
    }

    static class ServiceOffsetSubIdHelper extends SimHelper {
        private ServiceOffsetSubIdHelper() {
        }

        /**
         * Same message offsets as ServiceOffsetHelper: SMS or MMS subscription 2 gives slot 1, and
         * calls pass through.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            switch (serviceType) {
                case MMS:
                case SMS:
                    return subscription - 1;
                default:
                    return super.toLocalSlot(serviceType, subscription);
            }
        }

        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            switch (serviceType) {
                case MMS:
                case SMS:
                    return slot + 1;
                default:
                    return super.toSubscriptionId(serviceType, slot);
            }
        }

        @Override
        public String getSubIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSlotColumn() {
            return "sub_id";
        }

        /**
         * Both subscription column names collapse to "sub_id" as well, so every column lookup here
         * uses the same name.
         */
        @Override
        public String getSubscriptionColumn() {
            return "sub_id";
        }

        @Override
        public String getSubscriptionColumnAlt() {
            return "sub_id";
        }
    }

    static class SimTypeHelper extends SimHelper {
        private SimTypeHelper() {
        }

        /**
         * Call values are one-based, so simtype 1 gives slot 0. Calling equals on serviceType
         * throws if it is null; every non-call type passes through unchanged.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return serviceType.equals(SysIdType.CALL) ? subscription - 1 : subscription;
        }

        /**
         * Reverse of the method above: call slot 0 gives 1, and other types pass through.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return serviceType.equals(SysIdType.CALL) ? slot + 1 : slot;
        }

        @Override
        public String getSlotColumn() {
            return "simtype";
        }
    }

    static class SimTypeOffsetHelper extends SimHelper {
        private SimTypeOffsetHelper() {
        }

        /**
         * Calls use an offset of 3: simtype 3 gives slot 0 and 4 gives slot 1. Other types are
         * unchanged, and a null serviceType throws from equals.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return serviceType.equals(SysIdType.CALL) ? subscription - 3 : subscription;
        }

        /**
         * Reverse offset for calls: slot 1 gives 4, and other types return the slot as is.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return serviceType.equals(SysIdType.CALL) ? slot + 3 : slot;
        }

        @Override
        public String getSlotColumn() {
            return "simtype";
        }
    }

    static class SubIdSlotCardHelper extends SimHelper {
        private SubIdSlotCardHelper() {
        }

        /**
         * The subscription id column stays "sub_id" while the slot column becomes "subslotcard";
         * conversion is identity.
         */
        @Override
        public String getSubIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSlotColumn() {
            return "subslotcard";
        }
    }

    static class SimIdCHelper extends SimHelper {
        private SimIdCHelper() {
        }

        /**
         * Same shape as SimIdSlotHelper, but the provider is asked through getSimIdLazy. A match
         * with slot 1's id gives 1, and anything else gives 0.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return (provider.getSimIdLazy(1) == subscription) ? 1 : 0;
        }

        /**
         * Returns whatever getSimIdLazy reports for the slot, on every call.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return provider.getSimIdLazy(slot);
        }

        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSlotColumn() {
            return "simid";
        }
    }

    static class SimIdDHelper extends SimHelper {
        private SimIdDHelper() {
        }

        /**
         * Same comparison, but through getSimIdFallback: only slot 1's id maps to 1, and every
         * other value maps to 0.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return (provider.getSimIdFallback(1) == subscription) ? 1 : 0;
        }

        /**
         * Delegates to getSimIdFallback for the given slot; serviceType is not used.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return provider.getSimIdFallback(slot);
        }

        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSlotColumn() {
            return "simid";
        }
    }

    static class SimIdSimidHelper extends SimHelper {
        private SimIdSimidHelper() {
        }

        /**
         * Only the column names change; unlike the other "simid" helpers, identifiers pass through
         * unchanged instead of being mapped through the provider.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSlotColumn() {
            return "simid";
        }
    }

    static class ModeIdHelper extends SimHelper {
        private ModeIdHelper() {
        }

        /**
         * Uses == rather than a switch, so a null serviceType is simply not CALL and passes
         * through instead of throwing. Call mode_id 1 gives slot 0.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            return (serviceType == SysIdType.CALL) ? subscription - 1 : subscription;
        }

        /**
         * Reverse of the method above: call slot 0 gives 1, and other types pass through.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            return (serviceType == SysIdType.CALL) ? slot + 1 : slot;
        }

        @Override
        public String getSlotColumn() {
            return "mode_id";
        }
    }

    static class ModeIdSubscriptionHelper extends SimHelper {
        private ModeIdSubscriptionHelper() {
        }

        /**
         * Same call offset as ModeIdHelper, but through an enum switch, so a null serviceType
         * throws. Mode_id 2 gives slot 1.
         */
        @Override
        public int toLocalSlot(SysIdType serviceType, int subscription) {
            switch (serviceType) {
                case CALL:
                    return subscription - 1;
                default:
                    return super.toLocalSlot(serviceType, subscription);
            }
        }

        /**
         * The default branch goes through super.toLocalSlot, whose base version also returns its
         * argument, so non-call slots pass through.
         */
        @Override
        public int toSubscriptionId(SysIdType serviceType, int slot) {
            switch (serviceType) {
                case CALL:
                    return slot + 1;
                default:
                    return super.toLocalSlot(serviceType, slot);
            }
        }

        @Override
        public String getSlotColumn() {
            return "mode_id";
        }

        /**
         * Adds the capitalised "Subscription" column and "sub_id" as the alternate, as
         * SubscriptionCaseHelper does.
         */
        @Override
        public String getSubscriptionColumn() {
            return "Subscription";
        }

        @Override
        public String getSubscriptionColumnAlt() {
            return "sub_id";
        }
    }
}
