/*
 * Picks, once per process, a per-vendor strategy for converting between dual-SIM slot indexes and
 * the SIM values stored in the call log and SMS providers. getInstance reads the brand from Build
 * or a system property, then uses ReflectUtils2.hasColumns to see which vendor columns the call
 * log and SMS tables expose, and caches the first matching subclass in a static field. The
 * detectors also set static flags and column keys as side effects, which the getters report later.
 * Callers then use toSimIndex and toSubId to convert values per SysIdType, and the column getters
 * to name the columns to read.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony.SysIdType;
import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;
import app.telephony.SubscriptionUtil;

import java.util.Locale;

public class SimSlotManager {
    /**
     * Cached result of the first getInstance call; once it is set, later calls return it and
     * ignore their arguments.
     */
    private static SimSlotManager instance;
    /**
     * Context kept from the first getInstance call; every column probe in the detectors reads
     * through it, so getInstance stores it before any detector runs.
     */
    private static Context context;
    private static DualSimTelephonyImpl telephonyImpl;

    private static String imsiKey = "sim_imsi";
    /**
     * The flags below are static and start false; each is written only by the detector that owns
     * it, and getInstance stops at the first detector that matches, so a flag whose detector was
     * never reached stays false.
     */
    private static boolean hasSamsungImsi = false;
    private static boolean lgeFlag = false;
    private static boolean huaweiFlag = false;
    private static boolean asusFlag = false;
    private static boolean simSnFlag = false;
    private static String simSnKey = "sim_sn";
    private static boolean componentFlag = false;
    /**
     * Probed against the call log before vendor detection, so componentFlag is set the same way
     * whichever subclass is chosen.
     */
    private static String componentKey = "subscription_component_name";
    private static boolean asusSimIndexFlag = false;
    private static String simIndexKey = "sim_index";
    private static boolean iccIdFlag = false;
    private static String iccIdKey = "iccId";
    private static boolean itemInfoFlag = false;
    /**
     * moduleTypeFlag and itemInfoFlag are written only by isCoolpad; CoolpadSimSlotManager reads
     * moduleTypeFlag directly when converting call values.
     */
    private static boolean moduleTypeFlag = false;
    private static String moduleTypeKey = "moduletype";
    private static String itemInfoKey = "itemInfoid";

    /**
     * brand为nubia/zte或lenovo，且通话记录和短信表包含对应的列
     */
    private static boolean isNubiaOrLenovo() {
        // Brand nubia or zte matches when the call log has subscription_id and SMS has phone_id;
        // brand lenovo also needs SMS to lack sub_id. Any other brand, or an empty one, gives
        // false.
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("nubia".equals(brand) || "zte".equals(brand)) {

                boolean subId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI,
                        "subscription_id");
                boolean phoneId = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "phone_id");
                return subId && phoneId;
            } else if ("lenovo".equals(brand)) {

                boolean subId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI,
                        "subscription_id");
                boolean phoneId = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "phone_id");
                // The absence check means a lenovo SMS table that does have sub_id fails here and
                // falls through to the later detectors in getInstance.
                boolean actuallId = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                return subId && phoneId && !actuallId;
            }
        }

        return false;
    }

    /**
     * brand或manufacturer为huawei
     */
    private static boolean detectHuawei() {
        // Both brand and manufacturer must be non-empty even though either one equal to huawei is
        // enough; an empty manufacturer returns false before the brand is compared.
        String brand = Build.BRAND;// 确定有多SIM卡手机的机型
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if (!TextUtils.isEmpty(manufacturer)) {
                manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
                if ("huawei".equals(brand) || "huawei".equals(manufacturer)) {

                    boolean subId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI,
                            "subscription_id");
                    boolean phoneId = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                    // Stored so isHuawei can report the result after getInstance; it is written
                    // only when brand or manufacturer matched.
                    huaweiFlag = subId && phoneId;
                    return huaweiFlag;
                }
            }

        }

        return false;
    }

    /**
     * Called only from the fallback branch of getInstance; the boolean from detectAsus is dropped
     * and only its flag side effects matter.
     */
    private static void asusFlagInit() {
        detectAsus();
    }

    private static boolean detectAsus() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("asus".equals(brand)) {

                boolean subId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI,
                        "subscription_id");
                // The sim_index probe both sets asusSimIndexFlag and takes part in the match:
                // asusFlag needs subscription_id and sim_index in the call log plus sub_id in SMS.
                asusSimIndexFlag = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sim_index");
                boolean phoneId = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                if (asusSimIndexFlag) {
                    simIndexKey = "sim_index";
                }

                asusFlag = subId && phoneId && asusSimIndexFlag;
                return asusFlag;
            }
        }

        return false;
    }

    /**
     * brand：lge
     */
    private static boolean detectLge() {
        String brand = Build.BRAND;// 确定有多SIM卡手机的机型
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("lge".equals(brand)) {

                // Both columns must exist for lgeFlag: iccid in the call log and sms_imsi_data in
                // SMS.
                boolean iccid = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "iccid");
                boolean smsImsiData = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sms_imsi_data");
                lgeFlag = iccid && smsImsiData;
                return lgeFlag;
            }
        }

        return false;
    }

    private static boolean isSamsung() {
        // Reads the brand from the ro.product.brand system property instead of Build.BRAND.
        String brand = SystemProperties.get("ro.product.brand");// 确定有多SIM卡手机的机型
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("samsung".equals(brand)) {

                boolean simId = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "sim_id");
                boolean simSlot = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sim_slot");
                // hasSamsungImsi is set whenever the brand is samsung and SMS has sim_imsi, even
                // if the sim_id and sim_slot check below fails.
                if (ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sim_imsi")) {
                    hasSamsungImsi = true;
                }
                return simId && simSlot;
            }
        }

        return false;
    }

    private static boolean isHtc() {
        String brand = Build.BRAND;// 确定有多SIM卡手机的机型
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("htc".equals(brand)) {

                // HTC matches on phone_type in the call log and sim_slot in SMS.
                boolean phoneType = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "phone_type");
                boolean simSlot = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sim_slot");
                return phoneType && simSlot;
            }
        }
        return false;
    }

    private static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();
            // The null default leaves miuiCode empty when the property is unset, so only the
            // vendor strings decide.
            String miuiCode = SystemProperties.get("ro.miui.ui.version.code", null);
            // Any one test is enough: brand "xiaomi_x" passes startsWith whatever the
            // manufacturer, and any non-empty MIUI code passes regardless of brand.
            if ("xiaomi".equals(manufacturer) || brand.startsWith("xiaomi")
                    || !TextUtils.isEmpty(miuiCode)) {
                // 1、包含simid，sim_id
                boolean simid = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
                boolean sim_id = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sim_id");
                return simid && sim_id;
            }
        }
        return false;
    }

    private static boolean isVivo() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manufacturer)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            if ("vivo".equals(brand) || "vivo".equals(manufacturer)) {
                // 1、包含simid，sub_id
                boolean simid = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
                boolean sub_id = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                return simid && sub_id;
            }
        }
        return false;
    }

    private static boolean isCoolpad() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manufacturer)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            // The coolpad family accepts brand coolpad or qiku, or manufacturer yulong, coolpad or
            // qiku.
            if ("coolpad".equals(brand) || "yulong".equals(manufacturer)
                    || "coolpad".equals(manufacturer) || "qiku".equals(brand)
                    || "qiku".equals(manufacturer)) {

                // The probe results stay in the static flags even when the method returns false,
                // so moduleTypeFlag and itemInfoFlag still report their own probes afterwards.
                moduleTypeFlag = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "moduletype");
                if (moduleTypeFlag) {
                    moduleTypeKey = "moduletype";
                }
                itemInfoFlag = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "itemInfoid");
                if (itemInfoFlag) {
                    itemInfoKey = "itemInfoid";
                }
                return moduleTypeFlag && itemInfoFlag;
            }
        }
        return false;
    }

    private static void initIccId() {
        // Called only from the nubia/lenovo branch of getInstance, so isIccIdFlag is false for
        // every other vendor.
        iccIdFlag = ReflectUtils2.hasColumns(context, Sms.CONTENT_URI, "iccId");
        if (iccIdFlag) {
            iccIdKey = "iccId";
        }
    }

    /**
     * 首次调用时按机型选择对应的实现，之后返回同一实例
     */
    public static SimSlotManager getInstance(Context ctx, DualSimTelephonyImpl t) {
        // Later calls return the cached instance, so a different ctx or t passed afterwards is not
        // stored.
        if (instance != null) {
            return instance;
        } else {

            context = ctx;
            telephonyImpl = t;
            if (ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, componentKey)) {
                componentFlag = true;
            }
            // Detectors run top to bottom and the first true one wins; the ones after it never
            // run, so their flags stay false. The model lists let those models match even when the
            // column probe fails.
            if (isNubiaOrLenovo() || DeviceModelUtils.isModelIn("NX505J", "M821")) {
                initIccId();
                instance = new NubiaSimSlotManager();
            } else if (isHtc() || DeviceModelUtils.isModelIn("HTC M8d", "HTC D826w")) {
                instance = new HtcSimSlotManager();
            } else if (isSamsung() || DeviceModelUtils.isModelIn("SM-G9009W", "GT-I9502")) {
                instance = new SamsungSimSlotManager();
            } else if (detectLge()) {
                instance = new LgeSimSlotManager();
            } else if (detectHuawei()) {
                instance = new HuaweiSimSlotManager();
            } else if (isCoolpad()) {
                instance = new CoolpadSimSlotManager();
            } else if (isVivo()) {
                instance = new VivoSimSlotManager();
            } else if (isXiaomi()) {
                instance = new MiuiSimSlotManager();
            } else {
                // simSnFlag and the asus flags are evaluated only when no vendor matched, so they
                // are false on any device that got a vendor subclass.
                if (ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, simSnKey)) {
                    simSnFlag = true;
                }
                asusFlagInit();
                // asus gets no subclass; its result is exposed only through isAsus, isAsusSimIndex
                // and getSimIndexKey.
                instance = new SimSlotManager();
            }
            return instance;
        }

    }

    /**
     * Maps a subscription id to a slot index: a value equal to SubscriptionUtil.getSubIdForSlot(1)
     * becomes 1 and anything else, unknown ids included, becomes 0. If slot 1's id is 5, then 5
     * gives 1 while 3 or -1 give 0. Calls always convert, SMS and MMS convert only when eq is
     * false, and other types pass through.
     */
    public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
        switch (idType) {
            case CALL:
                sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                break;
            case SMS:
            case MMS:
                if (!eq) {
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                }
                break;
            default:
                break;
        }
        return sysId;
    }

    public boolean hasSamsungImsi() {
        return hasSamsungImsi;
    }

    /**
     * Inverse of toSimIndex: treats sysId as a slot index and replaces it with
     * getSubIdForSlot(sysId), passed through Long.valueOf and narrowed with intValue. The type
     * rules match toSimIndex: always for calls, for SMS and MMS only when eq is false.
     */
    public int toSubId(SysIdType idType, int sysId, boolean eq) {
        switch (idType) {
            case CALL:
                sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                break;
            case SMS:
            case MMS:
                if (!eq) {
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                }
                break;
            default:
                break;
        }
        return sysId;
    }

    public String getImsiKey() {
        return imsiKey;
    }

    /**
     * True only when the fallback branch found sim_sn in the call log.
     */
    public boolean isSimSn() {
        return simSnFlag;
    }

    public String getSimSnKey() {
        return simSnKey;
    }

    public boolean isComponent() {
        return componentFlag;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public boolean isAsusSimIndex() {
        return asusSimIndexFlag;
    }

    public String getSimIndexKey() {
        return simIndexKey;
    }

    public boolean isIccIdFlag() {
        return iccIdFlag;
    }

    public String getIccIdKey() {
        return iccIdKey;
    }

    public boolean isLge() {
        return lgeFlag;
    }

    public boolean isHuawei() {
        return huaweiFlag;
    }

    public boolean isAsus() {
        return asusFlag;
    }

    public boolean isItemInfo() {
        return itemInfoFlag;
    }

    /**
     * Base name of the SMS column holding the SIM value; each subclass returns the SMS column its
     * detector probed.
     */
    public String getSubIdColumn() {
        return "sub_id";
    }

    /**
     * Base name of the matching call log column; subclasses return the call log column their
     * detector probed.
     */
    public String getSubscriptionIdColumn() {
        return "subscription_id";
    }

    /**
     * Base table and slot column names, which Coolpad and Huawei repeat unchanged.
     */
    public String getSubscriptionTable() {
        return "subscription";
    }

    public String getSlotColumn() {
        return "slot";
    }

    /**
     * HTC stores 1-based SMS and MMS values when eq is false: toSimIndex subtracts 1 (1 → 0, 2 →
     * 1) and toSubId adds 1. Calls go through subscription ids only when eq is true; otherwise
     * they pass through unchanged.
     */
    static class HtcSimSlotManager extends SimSlotManager {

        private HtcSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = eq ? ((sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0) : (sysId);
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId--;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = eq ? Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue() : (sysId);
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId++;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * sim_slot on SMS and phone_type on the call log, the two columns isHtc probed.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_slot";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "phone_type";
        }
    }

    /**
     * Only call values are converted, in both directions; SMS and MMS values come back unchanged
     * whatever eq is.
     */
    static class LgeSimSlotManager extends SimSlotManager {

        private LgeSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * sms_imsi_data on SMS and iccid on the call log, matching detectLge's probes.
         */
        @Override
        public String getSubIdColumn() {
            return "sms_imsi_data";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "iccid";
        }
    }

    /**
     * Same call-only conversion as the LGE strategy; SMS and MMS values pass through unchanged.
     */
    static class NubiaSimSlotManager extends SimSlotManager {

        private NubiaSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * phone_id on SMS and subscription_id on the call log, as isNubiaOrLenovo probed.
         */
        @Override
        public String getSubIdColumn() {
            return "phone_id";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "subscription_id";
        }
    }

    /**
     * Conversions follow the base class exactly; only the column names differ.
     */
    static class MiuiSimSlotManager extends SimSlotManager {

        private MiuiSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * sim_id on SMS and simid on the call log, as isXiaomi probed.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "simid";
        }
    }

    /**
     * For calls with eq false and the moduletype column present, values use offset arithmetic:
     * toSimIndex turns 2 into 1 and toSubId turns 1 into 2. Other cases use the base
     * subscription-id mapping.
     */
    static class CoolpadSimSlotManager extends SimSlotManager {

        private CoolpadSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:

                    if (eq) {
                        sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    } else {
                        // moduleTypeFlag is the static value left by isCoolpad during getInstance.
                        if (moduleTypeFlag) {
                            sysId--;
                        } else {
                            sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                        }
                    }
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    if (eq) {
                        sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    } else {
                        if (moduleTypeFlag) {
                            sysId = sysId + 1;
                        } else {
                            sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                        }
                    }
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * Return the keys set by isCoolpad: itemInfoid for SMS and moduletype for the call log.
         */
        @Override
        public String getSubIdColumn() {
            return itemInfoKey;
        }

        @Override
        public String getSubscriptionIdColumn() {
            return moduleTypeKey;
        }

        @Override
        public String getSubscriptionTable() {
            return "subscription";
        }

        @Override
        public String getSlotColumn() {
            return "slot";
        }
    }

    /**
     * Vivo converts like the base class and reads sub_id on SMS and simid on the call log.
     */
    static class VivoSimSlotManager extends SimSlotManager {

        private VivoSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public String getSubIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "simid";
        }
    }

    /**
     * Only call values are converted, and only when eq is true; with eq false, and for every SMS
     * or MMS value, sysId comes back unchanged.
     */
    static class SamsungSimSlotManager extends SimSlotManager {

        private SamsungSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = eq ? ((sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0) : (sysId);
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = eq ? Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue() : (sysId);
                    break;
                default:
                    break;
            }
            return sysId;
        }

        /**
         * sim_slot on SMS and sim_id on the call log, as isSamsung probed.
         */
        @Override
        public String getSubIdColumn() {
            return "sim_slot";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "sim_id";
        }
    }

    /**
     * Every method here returns what the base version returns, for conversions, column names,
     * table and slot column alike.
     */
    static class HuaweiSimSlotManager extends SimSlotManager {

        private HuaweiSimSlotManager() {}

        @Override
        public int toSimIndex(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = (sysId) == SubscriptionUtil.getSubIdForSlot(1) ? 1 : 0;
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public int toSubId(SysIdType idType, int sysId, boolean eq) {
            switch (idType) {
                case CALL:
                    sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    break;
                case SMS:
                case MMS:
                    if (!eq) {
                        sysId = Long.valueOf(SubscriptionUtil.getSubIdForSlot(sysId)).intValue();
                    }
                    break;
                default:
                    break;
            }
            return sysId;
        }

        @Override
        public String getSubIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "subscription_id";
        }

        @Override
        public String getSubscriptionTable() {
            return "subscription";
        }

        @Override
        public String getSlotColumn() {
            return "slot";
        }
    }

}
