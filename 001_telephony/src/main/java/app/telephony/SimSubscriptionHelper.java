/*
 * Picks, once per process, a helper that says how this device's call log and SMS tables record
 * which SIM a row belongs to, and converts between stored values and slot indexes. getInstance
 * checks brand strings, model names and the columns exposed by the call log and SMS content
 * providers in a fixed order, and the first detector that matches decides which nested subclass is
 * built. The detectors also set static flags and key names as side effects. The getters read those
 * same static fields, so all subclasses share them and report whatever the probes left behind.
 * toSimIndex and fromSimIndex work as a pair: one turns a stored value into a slot index and the
 * other turns it back, and each is chosen per service type and per query or write use.
 */
package app.telephony;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.Locale;

public class SimSubscriptionHelper {
	/**
	 * Cached singleton. Once it is set, getInstance returns it without probing again and without
	 * replacing context or provider.
	 */
	private static SimSubscriptionHelper instance;
	/**
	 * Used by every column probe. getInstance assigns it before any detector runs, and the
	 * detectors depend on that order.
	 */
	private static Context context;
	private static SimSlotManager3 provider;

    private static String simImsiKey = "sim_imsi";
    /**
     * Set only by isSamsung, when the brand property is samsung and the SMS table has sim_imsi,
     * even if that method then returns false.
     */
    private static boolean hasSimImsi = false;

    private static String imsiColumn = "imsi";
    /**
     * This flag, hasCallImsi and hasSimSn are only probed in the fallback branch of getInstance,
     * so they stay false whenever a vendor subclass is chosen.
     */
    private static boolean hasSmsImsi = false;

    private static String imsiKey = "imsi";
    private static boolean hasCallImsi = false;

    /**
     * True only when isLge found both iccid and sms_imsi_data, which is the same condition that
     * selects LgeSlotProvider.
     */
    private static boolean hasLgeSmsImsi = false;

    private static boolean hasSimSn = false;
    private static String simSnKey = "sim_sn";

    /**
     * Probed for every device, before any vendor check runs.
     */
    private static boolean hasComponentName = false;
    private static String componentNameKey = "subscription_component_name";

    /**
     * Both flags are set only by isCoolpad. ModuleTypeSlotProvider is built only after
     * hasModuleType has come out true.
     */
    private static boolean hasItemInfoId = false;
    private static boolean hasModuleType = false;

    private static String moduleTypeKey = "moduletype";
    private static String itemInfoIdKey = "itemInfoid";

    /**
     * isSamsung may replace this with "_id", and SimSlotProvider returns it as its call log key.
     */
    private static String simIdKey = "sim_id";
    private static String subIdKey = "sub_id";
    private static String subscriptionIdKey = "subscription_id";

    /**
     * Set whenever isSamsung sees a samsung brand on SDK M or later, whether or not a Samsung
     * subclass is finally chosen.
     */
    private static boolean hasSamsungNewApi = false;
    /**
     * Set by isNubia as soon as the brand property is zte on SDK 23, before any column is checked.
     * Only SubscriptionSlotProvider reads it.
     */
    private static boolean isZteSdk23 = false;

    private static boolean isXiaomi()
    {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        // Both strings must be non-empty. The brand only has to start with xiaomi, so suffixed
        // brand names also match. Both columns are then required.
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("xiaomi".equals(manufacturer) || brand.startsWith("xiaomi")) {
                boolean hasSimId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"simid");
                boolean hasSimId11 = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"sim_id");
                return hasSimId && hasSimId11;
            }
        }
        return false;
    }

    private static boolean isCoolpad()
    {
        String str = Build.BRAND;
        String str1 = Build.MANUFACTURER;
        if(!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str1))
        {
            str = str.toLowerCase(Locale.ROOT).trim();
            str1 = str1.toLowerCase(Locale.ROOT).trim();
            // A match on either brand or manufacturer is enough. Both module type and item id
            // columns must then exist, and their keys are assigned only when found.
            if("coolpad".equals(str) || "yulong".equals(str1) || "coolpad".equals(str1) || "qiku".equals(str) || "qiku".equals(str1)) {
                hasModuleType = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"moduletype");
                if(hasModuleType) moduleTypeKey = "moduletype";
                hasItemInfoId = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"itemInfoid");
                if(hasItemInfoId) itemInfoIdKey = "itemInfoid";
                return hasModuleType && hasItemInfoId;
            }
        }
        return false;
    }

    private static boolean isNubia()
    {
        // Reads the brand from the system property rather than Build.BRAND. k-touch is compared
        // with the manufacturer, while the other names are compared with the brand. The list
        // includes xiaomi, and this detector runs before isXiaomi, so a Xiaomi device with
        // subscription_id and phone_id never reaches isXiaomi.
        String str = SystemProperties.get("ro.product.brand");
        String str1 = Build.MANUFACTURER;
        if(!TextUtils.isEmpty(str) && !TextUtils.isEmpty(str1))
        {
            str = str.toLowerCase(Locale.ROOT).trim();
            str1 = str1.toLowerCase(Locale.ROOT).trim();
            if("nubia".equals(str) || "zte".equals(str) || "xiaomi".equals(str) || "ktouch".equals(str) || "k-touch".equals(str1)) {
                // Set before the column check, so the flag can be true even when this method
                // returns false.
                if ("zte".equals(str) && Build.VERSION.SDK_INT == 23)
                    isZteSdk23 = true;
                boolean hasSubId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"subscription_id");
                boolean hasPhoneId = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"phone_id");
                return hasSubId && hasPhoneId;
            }
        }
        return false;
    }

    // Picks the column mapping matching the device's call log and SMS schema
	public static SimSubscriptionHelper getInstance(Context paramContext, SimSlotManager3 paramSimProvider3) {
        // Later calls skip every probe, and the context and provider passed in are ignored.
        if (instance != null) return instance;
		context = paramContext;
        provider = paramSimProvider3;

        // Checked before the vendor branches so that every subclass can report it.
        if(ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,componentNameKey))
            hasComponentName = true;

        // Branch order matters because of else-if short-circuiting. Each detector runs only if all
        // earlier branches failed, so side-effect flags of later detectors are never set once an
        // earlier one matches. The model lists give a second route that skips the column checks.
        if(isNubia() || DeviceCheck.isModelIn("NX505J","ONE A2001"))
            instance = new SubscriptionSlotProvider();
        else if(DeviceCheck.isModelIn("HTC M8d", "HTC D826w"))
            instance = new SimSlotTypeProvider();
		else if(isSamsung() || DeviceCheck.isModelIn("SM-G9009W", "GT-I9502"))
            instance = new SimSlotProvider();
        else if(isLge())
            instance = new LgeSlotProvider();
        else if(isCoolpad())
            instance = new ModuleTypeSlotProvider();
        else if(isXiaomi())
            instance = new SimIdSlotProvider();
        else if(isOppo() || DeviceCheck.isModelIn("OPPO R7sm"))
            instance = new PhoneIdSlotProvider();
        else if(isCmdc())
            instance = new CmdcSlotProvider();
        else
        {
            // Reached only when no vendor detector or model list matched. These three probes feed
            // the getters of the plain base class.
            if(ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,simSnKey))
                hasSimSn = true;
            if(ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"imsi"))
                hasCallImsi = true;
            if(ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"imsi"))
                hasSmsImsi = true;

            // The base class keeps its default keys, sub_id for SMS and subscription_id for calls.
            instance = new SimSubscriptionHelper();
        }

		return instance;
	}

    private static boolean isLge()
    {
        String str = Build.BRAND;
        if(!TextUtils.isEmpty(str))
        {
            str = str.toLowerCase(Locale.ROOT).trim();
            if("lge".equals(str))
            {
                // Both the call log iccid column and the SMS sms_imsi_data column must exist; one
                // alone does not select the LG helper.
                boolean iccidColumns = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"iccid");
                boolean smsImsiDataColumns = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"sms_imsi_data");
                hasLgeSmsImsi = (iccidColumns && smsImsiDataColumns);
                return hasLgeSmsImsi;
            }

        }
        return false;
    }

	private static boolean isSamsung()
    {
        String str = SystemProperties.get("ro.product.brand");
        if(!TextUtils.isEmpty(str))
        {
            str = str.toLowerCase(Locale.ROOT).trim();
            if("samsung".equals(str))
            {
                // On M or later this records the newer API and switches the Samsung call log key
                // to _id when that column is present.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    hasSamsungNewApi = true;
                    if(ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"_id"))
                        simIdKey = "_id";
                }

				// Only sim_slot decides the return value. The sim_imsi check affects the flag
				// alone.
				boolean simSlotColumns = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"sim_slot");
                if(ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"sim_imsi"))
                    hasSimImsi = true;
                return simSlotColumns;
            }
        }

        return false;
    }

	private static boolean isOppo()
    {
        String str = Build.BRAND;
        if(!TextUtils.isEmpty(str))
        {
            str = str.toLowerCase(Locale.ROOT).trim();
            if("oppo".equals(str))
            {
                // Requires simid in the call log and phone_id in SMS. The OPPO R7sm model bypasses
                // this check in getInstance.
                boolean simIdColumns = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"simid");
                boolean phoneIdColumns = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"phone_id");
                return (simIdColumns && phoneIdColumns);
            }
        }
        return false;
    }

    private static boolean isCmdc() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("cmdc".equals(manufacturer) || "cmdc".equals(brand)) {
                // Uses the same column pair as isOppo. The manufacturer or the brand may carry the
                // name.
                boolean hasSimId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,"simid");
                boolean hasPhoneId = ReflectUtil.hasColumns(context, Telephony.Sms.CONTENT_URI,"phone_id");
                return hasSimId && hasPhoneId;
            }
        }
        return false;
    }

    // Returns 1 when the value is the subscription id of slot 1, otherwise 0
	public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
        // Worked example: if SubscriptionIds.forSlot(1) returned 5, a CALL value of 5 gives 1 and
        // any other value, including slot 0's id, gives 0. SMS and MMS convert only on writes,
        // when paramIsQuery is false. Every other type is returned unchanged.
        switch (paramServiceType) {
            case CALL:
                paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                break;
            case MMS:
            case SMS:
                if (!paramIsQuery)
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                break;
            default:
                break;
        }
        return paramSubId;
    }

	/**
	 * Inverse of toSimIndex: the slot index is passed to SubscriptionIds.forSlot. With forSlot(1)
	 * equal to 5, the round trip 5 to 1 to 5 holds. An unknown id has already collapsed to 0 and
	 * comes back as slot 0's id.
	 */
	public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
        switch (paramServiceType) {
            case CALL:
                paramSubId = SubscriptionIds.forSlot(paramSubId);
                break;
            case MMS:
            case SMS:
                if (!paramIsQuery)
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                break;
            default:
                break;
        }
        return paramSubId;
    }

    /**
     * Like the other flag getters, this returns a static value left by the probes in getInstance,
     * not per-instance state.
     */
    public boolean hasSimImsi()
    {
        return hasSimImsi;
    }

    public String getSimImsiKey()
    {
        return simImsiKey;
    }

    public boolean hasSmsImsi()
    {
        return hasSmsImsi;
    }

    public String getImsiColumn()
    {
        return imsiColumn;
    }

    public boolean hasCallImsi()
    {
        return hasCallImsi;
    }

    public String getImsiKey()
    {
        return imsiKey;
    }

    public boolean hasSimSn()
    {
        return hasSimSn;
    }

    public String getSimSnKey()
    {
        return simSnKey;
    }

    public boolean hasComponentName()
    {
        return hasComponentName;
    }

    public String getComponentNameKey()
    {
        return componentNameKey;
    }

    public boolean hasLgeSmsImsi()
    {
        return hasLgeSmsImsi;
    }

    public boolean hasItemInfoId()
    {
        return hasItemInfoId;
    }

    public boolean hasSamsungNewApi()
    {
        return hasSamsungNewApi;
    }

    /**
     * Subclasses override this and getSubscriptionIdKey to name the vendor's SMS and call log
     * columns respectively.
     */
    public String getSubIdKey()
    {
        return subIdKey;
    }

    public String getSubscriptionIdKey()
    {
        return subscriptionIdKey;
    }

    /**
     * Only SubscriptionSlotProvider returns something other than this default.
     */
    public String getSubscriptionLabel()
    {
        return "subscription";
    }

    public String getSlotLabel()
    {
        return "slot";
    }

    /**
     * Chosen only after isCoolpad found both the moduletype and itemInfoid columns.
     */
    static class ModuleTypeSlotProvider extends SimSubscriptionHelper
    {
        private ModuleTypeSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                	// Call queries map subscription ids to indexes. Call writes treat the stored
                	// module type as one more than the index, so 2 gives index 1, and fromSimIndex
                	// adds 1 back.
                	if (paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    else if (hasModuleType)
                        paramSubId = paramSubId - 1;
                    else
                        paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                case MMS:
				case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    if (paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(paramSubId);
					else if (hasModuleType)
                        paramSubId = paramSubId + 1;
                    else
                        paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                case MMS:
				case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            // The SMS item column and the call log module type column, the same names isCoolpad
            // probed.
            return itemInfoIdKey;
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return moduleTypeKey;
        }

        @Override
        public String getSubscriptionLabel()
        {
            return "subscription";
        }

        @Override
        public String getSlotLabel()
        {
            return "slot";
        }

    }

    /**
     * Only call rows are converted. SMS and MMS values pass through unchanged in both directions.
     */
    static class LgeSlotProvider extends SimSubscriptionHelper
    {
        private LgeSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            // These are the same columns isLge required before this class was chosen.
            return "sms_imsi_data";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return "iccid";
        }

        @Override
        public String getSubscriptionLabel()
        {
            return "subscription";
        }

        @Override
        public String getSlotLabel()
        {
            return "slot";
        }

    }

    /**
     * Chosen for devices matched by isNubia or for the listed models. Only call values are
     * converted.
     */
    static class SubscriptionSlotProvider extends SimSubscriptionHelper
    {
        private SubscriptionSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            return "phone_id";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return "subscription_id";
        }

        @Override
        public String getSubscriptionLabel()
        {
            // On ZTE devices running SDK 23 a different label is returned; all other devices get
            // the default.
            return isZteSdk23?"com.android.phone.extra.slot":"subscription";
        }

        @Override
        public String getSlotLabel()
        {
            return "slot";
        }

    }

    /**
     * Chosen for OPPO. Like the LG and Nubia helpers, only call values are converted, and it keeps
     * the base labels.
     */
    static class PhoneIdSlotProvider extends SimSubscriptionHelper
    {
        private PhoneIdSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            return "phone_id";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            // Matches the simid column that isOppo required in the call log.
            return "simid";
        }

    }

    /**
     * Same mapping as the base class, with SMS and MMS converted only on writes, but using the
     * phone_id and simid columns that isCmdc probed.
     */
    static class CmdcSlotProvider extends SimSubscriptionHelper
    {
        private CmdcSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                case MMS:
				case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                case MMS:
				case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            return "phone_id";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return "simid";
        }

    }

    /**
     * Chosen by model name only. Each service type has its own encoding rule.
     */
    static class SimSlotTypeProvider extends SimSubscriptionHelper
    {
        private SimSlotTypeProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            int i;
            switch (paramServiceType) {
                case CALL:
                    // Call queries map subscription ids to 1 or 0, while call writes keep the
                    // value as given.
                    if (paramIsQuery)
                        i = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    else {
                        i = paramSubId;
                    }
                    break;
                case MMS:
                    // On SDK M only, a stored MMS value of 11 gives index 1 and anything else
                    // gives 0. fromSimIndex maps 1 to 11 and any other index to 10, so only 10 and
                    // 11 survive a round trip. Other SDK levels pass values through.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        i = paramSubId == 11 ? 1 : 0;
                    }
                    else i = paramSubId;
                    break;
                case SMS:
                    // SMS queries pass through. SMS writes shift by one, so a stored 2 gives index
                    // 1 and fromSimIndex restores 2 by adding 1.
                    if (paramIsQuery)
                        i = paramSubId;
                    else {
                        i = paramSubId - 1;
                    }
                    break;
                default:
                    i = paramSubId;
            }
            return i;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            int i;
            switch (paramServiceType) {
                case CALL:
                    if (paramIsQuery) {
                        i = SubscriptionIds.forSlot(paramSubId);
                    }
                    else i = paramSubId;
                    break;
                case MMS:
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                        i = paramSubId == 1 ? 11 : 10;
                    }
                    else i = paramSubId;
                    break;
                case SMS:
                    if (paramIsQuery)
                        i = paramSubId;
                    else {
                        i = paramSubId + 1;
                    }
                    break;
                default:
                    i = paramSubId;
            }
            return i;
        }

        @Override
        public String getSubIdKey()
        {
            // Unlike the other subclasses, these keys were never checked against the tables,
            // because the selection used model names only.
            return "sim_slot";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return "phone_type";
        }

    }

    /**
     * Chosen for a samsung brand with a sim_slot SMS column, or for the listed models. Only call
     * queries are converted; everything else passes through.
     */
    static class SimSlotProvider extends SimSubscriptionHelper
    {
        private SimSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            int i;
            switch (paramServiceType) {
                case CALL:
                    if (paramIsQuery)
                        i = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    else {
                        i = paramSubId;
                    }
                    break;
                default:
                    i = paramSubId;
            }
            return i;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            int i;
            switch (paramServiceType) {
                case CALL:
                    if (paramIsQuery) {
                        i = SubscriptionIds.forSlot(paramSubId);
                    } else {
                        i = paramSubId;
                    }
                    break;
                default:
                    i = paramSubId;
            }
            return i;
        }

        @Override
        public String getSubIdKey()
        {
            return "sim_slot";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            // Either sim_id or _id, depending on what isSamsung found on SDK M or later.
            return simIdKey;
        }

    }

    /**
     * Same conversion rules as the base class. Only the column names differ, matching the columns
     * isXiaomi required.
     */
    static class SimIdSlotProvider extends SimSubscriptionHelper
    {
        private SimIdSlotProvider() {}

        @Override
        public int toSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                case MMS:
                case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(1) == paramSubId ? 1 : 0;
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public int fromSimIndex(SimServiceTypes.ServiceType paramServiceType, int paramSubId, boolean paramIsQuery) {
            switch (paramServiceType) {
                case CALL:
                    paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                case MMS:
                case SMS:
                    if (!paramIsQuery)
                        paramSubId = SubscriptionIds.forSlot(paramSubId);
                    break;
                default:
                    break;
            }
            return paramSubId;
        }

        @Override
        public String getSubIdKey()
        {
            return "sim_id";
        }

        @Override
        public String getSubscriptionIdKey()
        {
            return "simid";
        }

    }

}
