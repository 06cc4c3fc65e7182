/*
 * Picks, once per process, a strategy for converting between SIM slot indexes and stored
 * subscription values, and for naming the call-log and SMS columns that record which SIM was used.
 * getInstance saves the Context and callback in static fields, then runs brand probes in a fixed
 * order. Each probe matches brand or manufacturer strings and then asks ReflectUtil whether the
 * call log and SMS providers have particular columns; the first probe that passes picks the nested
 * subclass that becomes the instance. Probes also set static flags and column keys that the
 * getters, and one subclass's mappings, read later. If no probe passes, the base class is used
 * after the snKey column check and one more brand probe.
 */
package app.telephony;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.Telephony.Sms;
import android.text.TextUtils;

import java.util.Locale;

public class SubscriptionHelper {
	/**
	 * Set by the first getInstance call before any probe runs; every probe reads it through
	 * ReflectUtil.hasColumns.
	 */
	private static Context context;
    private static SimSlotManager2 callback;

    private static String imsiKey = "sim_imsi";
    /**
     * Set only inside the brand probe that checks the SMS provider for imsiKey, and it stays false
     * whenever getInstance stops before reaching that probe.
     */
    private static boolean imsiSupported = false;
    /**
     * Each of these three flags is written only by its own brand probe. Because getInstance stops
     * at the first probe that passes, a flag stays false if its probe never ran.
     */
    private static boolean lgeSupported = false;
    private static boolean huaweiSupported = false;
    private static boolean asusSupported = false;

    /**
     * Probed only on the fallback path, when no subclass was chosen.
     */
    private static boolean snSupported = false;
    private static String snKey = "sim_sn";

    /**
     * Probed for every device before the brand chain runs, so this flag reflects the call log
     * whichever class ends up as the instance.
     */
    private static boolean componentNameSupported = false;
    private static String componentNameKey = "subscription_component_name";

    /**
     * Written only by the last probe, which runs on the fallback path; simIndexKey keeps its
     * initial value either way.
     */
    private static boolean simIndexSupported = false;
    private static String simIndexKey = "sim_index";

    /**
     * Probed only when the first subclass in the chain is chosen, so it is false for every other
     * class.
     */
    private static boolean iccIdSupported = false;
    private static String iccIdKey = "iccId";

    /**
     * Set by the five-spelling brand probe together with moduleTypeSupported; these flags can end
     * up true even when that probe returns false, if only one of the two columns exists.
     */
    private static boolean itemInfoSupported = false;
    
    /**
     * Besides its getter, this flag changes how the subclass chosen by the five-spelling probe
     * maps CALL values when hasSubscription is false.
     */
    private static boolean moduleTypeSupported = false;
    private static String moduleTypeKey = "moduletype";
    private static String itemInfoKey = "itemInfoid";

	/**
	 * Cached after the first getInstance call; later calls return it and ignore their arguments.
	 */
	private static SubscriptionHelper instance;

    
    /**
     * Passes when the manufacturer equals the lowercase string, the brand starts with it, or a
     * version-code system property is non-empty. The call log must also have "simid" and the SMS
     * provider "sim_id". Both Build fields must be non-empty first, so an empty brand returns
     * false even when the property is set.
     */
    private static boolean isXiaomiDevice() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        boolean result = false;
        if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand)) {
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            brand = brand.toLowerCase(Locale.ROOT).trim();

            // With a null default, an absent property yields null or an empty string, and
            // TextUtils.isEmpty below treats both as not set.
            String miuiVersion = SystemProperties.get("ro.miui.ui.version.code", null);

            boolean isXiaomi = "xiaomi".equals(manufacturer)
                    || brand.startsWith("xiaomi") || !TextUtils.isEmpty(miuiVersion);

            if (isXiaomi) {
                boolean hasSimId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,
                        "simid");
                boolean hasSmsSimId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sim_id");
                result = hasSimId && hasSmsSimId;
            }
        }
        return result;
    }

    /**
     * Brand or manufacturer must equal the lowercase string; then the call log needs "simid" and
     * SMS needs "sub_id". Lowercasing with Locale.ROOT keeps the comparison stable under locales
     * with unusual case rules.
     */
    private static boolean isVivoDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        boolean result = false;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manufacturer)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            boolean isVivo = "vivo".equals(brand) || "vivo".equals(manufacturer);
            if (isVivo) {
                boolean hasSimId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI,
                        "simid");
                boolean hasSmsSimId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                result = hasSimId && hasSmsSimId;
            }
        }
        return result;
    }

    /**
     * Accepts any of five brand or manufacturer spellings. Unlike most probes it writes the two
     * column flags as it checks them, so a device with only one column returns false yet leaves
     * one flag true while getInstance moves on to later probes.
     */
    private static boolean isCoolpadDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        boolean result = false;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manufacturer)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            boolean isCoolpad = "coolpad".equals(brand) || "yulong".equals(manufacturer)
                    || "coolpad".equals(manufacturer) || "qiku".equals(brand)
                    || "qiku".equals(manufacturer);

            if (isCoolpad) {
                moduleTypeSupported = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "moduletype");
                if(moduleTypeSupported) {
                    moduleTypeKey = "moduletype";
                }
                itemInfoSupported = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "itemInfoid");
                if(itemInfoSupported) {
                    itemInfoKey = "itemInfoid";
                }
                result = moduleTypeSupported && itemInfoSupported;
            }
        }

        return result;
    }
    
    /**
     * Needs "subscription_id" in the call log and "sub_id" in SMS. The result is also stored in
     * huaweiSupported, so that flag is true exactly when this probe chooses its subclass.
     */
    private static boolean isHuaweiDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        boolean result = false;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manufacturer)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            manufacturer = manufacturer.toLowerCase(Locale.ROOT).trim();
            boolean isHuawei = "huawei".equals(brand) || "huawei".equals(manufacturer);
            if (isHuawei) {
                boolean hasSubId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription_id");
                boolean hasSmsSimId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                huaweiSupported = hasSubId && hasSmsSimId;
                result = huaweiSupported;
            }
        }
        return result;
    }

    /**
     * Looks only at Build.BRAND. Two brand strings need call-log "subscription_id" and SMS
     * "phone_id". A third brand also needs SMS to lack "sub_id". For example, a device of the
     * third brand that has all three columns returns false and is left to later probes.
     */
    private static boolean isNubiaLikeDevice() {
        String brand = Build.BRAND;
        boolean result = false;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            boolean isNubia = "nubia".equals(brand) || "zte".equals(brand);
            if (isNubia) {
                boolean hasSubId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription_id");
                boolean hasSmsSimId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "phone_id");
                result = hasSubId && hasSmsSimId;
            } else {
                boolean isLenovo = "lenovo".equals(brand);
                if (isLenovo) {
                    boolean hasSubId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription_id");
                    boolean hasSmsSimId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "phone_id");
                    boolean hasSmsSubId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                    result = hasSubId && hasSmsSimId && !hasSmsSubId;
                }
            }
        }
        return result;
    }

    /**
     * Returns the shared helper, choosing a vendor-specific implementation on first call
     * from the device brand and the columns present in the call log and SMS providers.
     */
    public static SubscriptionHelper getInstance(Context context, SimSlotManager2 callback) {
        // The early return skips the assignments below, so the first caller's context and callback
        // stay in effect.
        if (instance != null) {
            return instance;
        }

        // Assigned before any probe, because every probe reads context.
        SubscriptionHelper.context = context;
        SubscriptionHelper.callback = callback;
                
        boolean hasComponentName = ReflectUtil.hasColumns(SubscriptionHelper.context, CallLog.Calls.CONTENT_URI, componentNameKey);
        if (hasComponentName) {
            componentNameSupported = true;
        }

        // Order matters. A device that passes several probes gets the first subclass in this
        // chain, and the probes after it never run, so their flags and keys keep their defaults.
        // DeviceCheck.isModelIn also admits the listed models without the column checks.
        if (isNubiaLikeDevice() || (DeviceCheck.isModelIn("NX505J", "M821"))) {
            // The iccId column is probed only on this path.
            checkIccIdSupport();
            instance = new NubiaHelper();
        } else if (isHtcDevice() || (DeviceCheck.isModelIn("HTC M8d", "HTC D826w"))) {
        	instance = new HtcHelper();
        } else if (isSamsungDevice() || (DeviceCheck.isModelIn("SM-G9009W","GT-I9502"))) {
            instance = new SamsungHelper();
        } else if (isLgeDevice()) {
        	instance = new LgeHelper();
        } else if (isHuaweiDevice()) {
            instance = new HuaweiHelper();
        } else if (isCoolpadDevice()) {
            instance = new CoolpadHelper();
        } else if (isVivoDevice()) {
            instance = new VivoHelper();
        } else if (isXiaomiDevice()) {
            instance = new XiaomiHelper();
        } else {
            // Fallback: the base class is used, but it still records whether the call log has the
            // snKey column.
            boolean hasSimSn = ReflectUtil.hasColumns(SubscriptionHelper.context, CallLog.Calls.CONTENT_URI, snKey);
            if (hasSimSn) {
                snSupported = true;
            }

            // The return value is ignored. The call is made for its writes to simIndexSupported,
            // simIndexKey and asusSupported, and the base class is used even when it returns true.
            isAsusDevice();

            instance = new SubscriptionHelper();
        }

        return instance;
    }
    
    /**
     * Needs brand "htc", call-log "phone_type" and SMS "sim_slot".
     */
    private static boolean isHtcDevice() {
        String brand = Build.BRAND;
        boolean result = false;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("htc".equals(brand)) {
                boolean hasPhoneType = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "phone_type");
                boolean hasSimSlot = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sim_slot");
                result = hasPhoneType && hasSimSlot;
            }
        }
        return result;
    }
    
    /**
     * Needs call-log "iccid" and SMS "sms_imsi_data". The outcome is also stored in lgeSupported,
     * which is therefore true only when this probe's subclass is chosen.
     */
    private static boolean isLgeDevice() {
        String brand = Build.BRAND;
        boolean result = false;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("lge".equals(brand)) {
                boolean hasIccId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "iccid");
                boolean hasSmsImsiData = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sms_imsi_data");
                lgeSupported = hasIccId && hasSmsImsiData;
                result = lgeSupported;
            }
        } 
        return result;
    }

    /**
     * Reads the brand from the ro.product.brand system property instead of Build.BRAND. On a brand
     * match, imsiSupported is set from the SMS imsiKey column on its own, so it can be true even
     * when this probe fails and a later one picks another class.
     */
    private static boolean isSamsungDevice() {
        String brand = SystemProperties.get("ro.product.brand");
        boolean result = false;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("samsung".equals(brand)) {
                boolean hasSimId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "sim_id");
                boolean hasSmsSimSlot = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sim_slot");
                boolean hasSmsSimImsi = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, imsiKey);
                
                if (hasSmsSimImsi) {
                    imsiSupported = true;
                }
                
                result = hasSimId && hasSmsSimSlot;
            }
        }
        
        return result;
    }
    
    /**
     * Runs only on the fallback path. It needs call-log "subscription_id" and simIndexKey, plus
     * SMS "sub_id", and it records the simIndexKey result separately in simIndexSupported.
     */
    private static boolean isAsusDevice() {
        String brand = Build.BRAND;
        boolean result = false;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase(Locale.ROOT).trim();
            if ("asus".equals(brand)) {
            	boolean hasSubId = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription_id");
                simIndexSupported = ReflectUtil.hasColumns(context, CallLog.Calls.CONTENT_URI, simIndexKey);
                boolean hasSmsSubId = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, "sub_id");
                
                if (simIndexSupported) {
                    simIndexKey = "sim_index";
                }
                
                asusSupported = hasSubId && hasSmsSubId && simIndexSupported;
                result = asusSupported;
            }
        }
        return result;
    }
    
    /**
     * Checks the SMS provider, not the call log, for iccIdKey.
     */
    private static void checkIccIdSupport() {
        iccIdSupported = ReflectUtil.hasColumns(context, Sms.CONTENT_URI, iccIdKey);
        if (iccIdSupported) {
        	iccIdKey = "iccId";
        }
    }
    
    /**
     * Maps a stored value to a zero-based slot index. For CALL the value is compared with slot 1's
     * subscription id: equal gives 1, and anything else gives 0, including an unknown id. For
     * example, if slot 1 has id 3, an input of 3 gives 1 and an input of 2 gives 0. SMS and MMS
     * values are returned as given when hasSubscription is true; otherwise they get the same
     * comparison. Other service types pass through.
     */
    public int toSlotIndex(SimService.ServiceType serviceType,
			int available, boolean hasSubscription) {
    	switch (serviceType) {
    	case CALL:
    		return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    	case MMS:
    	case SMS:
    		return hasSubscription ? available : (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0);
    	default:
    		break;
    	}
    	return available;
	}
	/**
	 * The reverse of toSlotIndex. For CALL the slot is looked up to get its subscription id. For
	 * example, selected 1 gives slot 1's id, say 3, and toSlotIndex(CALL, 3, …) returns 1 again.
	 * SMS and MMS follow the lookup only when hasSubscription is false.
	 */
	public int toSubId(SimService.ServiceType serviceType, int selected,
			boolean hasSubscription) {
    	switch (serviceType) {
    	case CALL:
    		return (int) SubscriptionUtil.getSubIdForSlot(selected);
    	case MMS:
    	case SMS:
    		return hasSubscription ? selected : (int) SubscriptionUtil.getSubIdForSlot(selected);
    	default:
    		break;
    	}
    	return selected;
	}
	
	/**
	 * These getters report static state written during getInstance, so they are meaningful only
	 * after it has returned.
	 */
	public boolean isImsiSupported() {
        return imsiSupported;
    }
    
    public String getImsiKey() {
        return imsiKey;
    }
    
    public boolean isSnSupported() {
        return snSupported;
    }
    
    public String getSnKey() {
        return snKey;
    }
    
    public boolean isComponentNameSupported() {
        return componentNameSupported;
    }
    
    public String getComponentNameKey() {
        return componentNameKey;
    }
    
    public boolean isSimIndexSupported() {
        return simIndexSupported;
    }
    
    public String getSimIndexKey() {
        return simIndexKey;
    }
    
    public boolean isIccIdSupported() {
        return iccIdSupported;
    }
    
    public String getIccIdKey() {
        return iccIdKey;
    }
    
    public boolean isLgeFlagSupported() {
        return lgeSupported;
    }
    
    public boolean isHuaweiFlagSupported() {
        return huaweiSupported;
    }
    
    public boolean isAsusFlagSupported() {
        return asusSupported;
    }
    
    public boolean isItemInfoSupported() {
    	return itemInfoSupported;
    }
    
    /**
     * Base column and table names; subclasses override some of them with the columns their probe
     * required.
     */
    public String getSubIdColumn() {
        return "sub_id";
    }
    
    public String getSubscriptionIdColumn() {
        return "subscription_id";
    }
    
    public String getSubscriptionTable() {
    	return "subscription";
    }
    
    public String getSlotColumn() {
    	return "slot";
    }
	
    /**
     * Converts only CALL values. SMS and MMS values pass through unchanged whatever
     * hasSubscription is. Its two id column names are the columns its probe required.
     */
    static class LgeHelper extends SubscriptionHelper {
    	private LgeHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return (int) SubscriptionUtil.getSubIdForSlot(selected);
    		default:
    			break;
    		}
    		return selected;
    	}
		
		@Override
		public String getSubIdColumn() {
			return "sms_imsi_data";
		}
		@Override
		public String getSubscriptionIdColumn() {
			return "iccid";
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
     * Same mappings and column names as the base class; only the probe that selects it differs.
     */
    static class HuaweiHelper extends SubscriptionHelper {
    	private HuaweiHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType, int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    		case MMS:
    		case SMS:
    			return hasSubscription ? available : (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0);
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return (int) SubscriptionUtil.getSubIdForSlot(selected);
    		case MMS:
    		case SMS:
    			return hasSubscription ? selected : (int) SubscriptionUtil.getSubIdForSlot(selected);
    		default:
    			break;
    		}
    		return selected;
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
    
    /**
     * Converts only CALL values, like the two-column "iccid" subclass. The sub-id column is
     * "phone_id", the SMS column its probe required.
     */
    static class NubiaHelper extends SubscriptionHelper {
    	private NubiaHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return (int) SubscriptionUtil.getSubIdForSlot(selected);
    		default:
    			break;
    		}
    		return selected;
    	}
		
    	@Override
    	public String getSubIdColumn() {
			return "phone_id";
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
    
    /**
     * When hasSubscription is false, CALL values pass through and SMS/MMS values are one-based: a
     * stored 2 becomes slot 1, and slot 0 is written as 1. When it is true, CALL uses the slot-1
     * comparison and lookup, and SMS/MMS pass through. Table and slot names are inherited.
     */
    static class HtcHelper extends SubscriptionHelper {
    	private HtcHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return hasSubscription ? (SubscriptionUtil.getSubIdForSlot(1) == available) ? 1 : 0 : available;
    		case MMS:
    		case SMS:
    			return hasSubscription ? available : available - 1;
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return hasSubscription ? (int) SubscriptionUtil.getSubIdForSlot(selected) : selected;
    		case MMS:
    		case SMS:
    			return hasSubscription ? selected : selected + 1; 
    		default:
    			break;
    		}
    		return selected;
    	}
		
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
     * CALL values use the slot-1 comparison and lookup only when hasSubscription is true, and pass
     * through otherwise. SMS and MMS always pass through.
     */
    static class SamsungHelper extends SubscriptionHelper {
    	private SamsungHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return hasSubscription ? (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0) : available;
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return hasSubscription ? (int) SubscriptionUtil.getSubIdForSlot(selected) : selected;
    		default:
    			break;
    		}
    		return selected;
    	}
		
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
     * Column names come from the static keys its probe wrote. For CALL without a subscription,
     * moduleTypeSupported switches to one-based values: a stored 1 becomes slot 0, and slot 1 is
     * written as 2. SMS and MMS behave as in the base class.
     */
    static class CoolpadHelper extends SubscriptionHelper {
    	private CoolpadHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			if (hasSubscription) {
    				return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    			}
    			// moduleTypeSupported is set by the probe that selected this class, which requires
    			// it.
    			if (moduleTypeSupported) {
    				return available - 1;
    			}
    			return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    		case MMS:
    		case SMS:
    			return hasSubscription ? available : (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0);
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			if (hasSubscription) {
    				return (int) SubscriptionUtil.getSubIdForSlot(selected);
    			}
    			if (moduleTypeSupported) {
    				return selected + 1;
    			}
    			return (int) SubscriptionUtil.getSubIdForSlot(selected);
    		case MMS:
    		case SMS:
    			return hasSubscription ? selected : (int) SubscriptionUtil.getSubIdForSlot(selected);
    		default:
    			break;
    		}
    		return selected;
    	}
		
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
     * Mappings are identical to the base class; only the two id column names differ.
     */
    static class VivoHelper extends SubscriptionHelper {
    	private VivoHelper() {}

    	@Override
    	public int toSlotIndex(SimService.ServiceType serviceType,
    			int available, boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
    		case MMS:
    		case SMS:
    			return hasSubscription ? available : (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0);
    		default:
    			break;
    		}
    		return available;
    	}
    	@Override
    	public int toSubId(SimService.ServiceType serviceType, int selected,
    			boolean hasSubscription) {
    		switch (serviceType) {
    		case CALL:
    			return (int) SubscriptionUtil.getSubIdForSlot(selected);
    		case MMS:
    		case SMS:
    			return hasSubscription ? selected : (int) SubscriptionUtil.getSubIdForSlot(selected); 
    		default:
    			break;
    		}
    		return selected;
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
     * Mappings are identical to the base class; the SMS column is "sim_id" and the call-log column
     * "simid", matching its probe.
     */
    static class XiaomiHelper extends SubscriptionHelper {
        private XiaomiHelper() {}

        @Override
        public int toSlotIndex(SimService.ServiceType serviceType, int available, boolean hasSubscription) {
            switch (serviceType) {
                case CALL:
                    return SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0;
                case MMS:
                case SMS:
                    return hasSubscription ? available : (SubscriptionUtil.getSubIdForSlot(1) == available ? 1 : 0);
                default:
                    break;
            }
            return available;
        }

        @Override
        public int toSubId(SimService.ServiceType serviceType, int selected, boolean hasSubscription) {
            switch (serviceType) {
                case CALL:
                    return (int) SubscriptionUtil.getSubIdForSlot(selected);
                case MMS:
                case SMS:
                    return hasSubscription ? selected : (int) SubscriptionUtil.getSubIdForSlot(selected);
                default:
                    break;
            }
            return selected;
        }

        @Override
        public String getSubIdColumn() {
            return "sim_id";
        }

        @Override
        public String getSubscriptionIdColumn() {
            return "simid";
        }
    }
    
}
