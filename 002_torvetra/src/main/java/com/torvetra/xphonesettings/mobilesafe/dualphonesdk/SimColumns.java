/*
 * Probes once which vendor-specific SIM columns the call log and SMS provider expose, then returns
 * a shared resolver that converts between SIM indices and the ids those columns store. getInstance
 * runs the brand and model checks in a fixed order and keeps the first match as a nested subclass.
 * As a side effect, the checks fill static availability flags and column names. All state is
 * static, so the base accessors report whatever the first getInstance call left behind, whichever
 * subclass was chosen. Callers pass a SIM index through toSysId before writing or filtering rows
 * and map stored ids back with toSimIndex.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.Telephony;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;
import app.telephony.SubscriptionUtil;

import java.util.Locale;

/**
 * The base class is also the fallback resolver when no vendor check matches. It maps calls through
 * SubscriptionUtil every time, and SMS and MMS only when panel is false.
 */
public class SimColumns {
	private static SimColumns instance = null;
	/**
	 * Read by every probe method, so getInstance must assign it before the first check runs.
	 */
	private static Context context = null;
	private static DualPhoneTelephony telephony = null;

	private static String simImsiKey = "sim_imsi";
	/**
	 * Only isSamsung sets this to true, when the SMS provider has a sim_imsi column; it stays
	 * false on every other device.
	 */
	private static boolean simImsiAvailable = false;

	/**
	 * This flag, smsImsiAvailable and callSimSnAvailable are probed only in the fallback branch of
	 * getInstance, so they stay false whenever a vendor resolver is chosen.
	 */
	private static boolean callImsiAvailable = false;
	private static String callImsiKey = "imsi";

	private static boolean smsImsiAvailable = false;
	private static String smsImsiKey = "imsi";
	
	/**
	 * Set by isLge to whether both LG columns exist; it stays false when the brand is not lge.
	 */
	private static boolean lgeIccidAvailable = false;
	
	private static boolean callSimSnAvailable = false;
	private static String simSnKey = "sim_sn";
	
	/**
	 * Probed for every device before the vendor checks, so it is valid whichever resolver wins.
	 */
	private static boolean componentNameAvailable = false;
	private static String componentNameKey = "subscription_component_name";
	
	private static boolean itemInfoAvailable = false;
	
	/**
	 * CoolpadResolver reads this to choose, for non-panel calls, between subscription mapping and
	 * a plus-one offset.
	 */
	private static boolean moduleTypeAvailable = false;
	private static String moduleTypeKey = "moduletype";
	
	private static String itemInfoKey = "itemInfoid";
	
	/**
	 * On Samsung with API 23 or later, isSamsung replaces this with "_id" when the call log has
	 * that column; SamsungResolver.getSlotKey returns it.
	 */
	private static String simIdKey = "sim_id";
	
	private static String subIdKey = "sub_id";
	
	private static String subscriptionIdKey = "subscription_id";
	
	/**
	 * Set by isSamsung for any Samsung brand on API 23+, even when isSamsung then returns false.
	 */
	private static boolean samsungSdk23 = false;
	
	/**
	 * Only DefaultResolver reads this, to switch its subscription extra key.
	 */
	private static boolean zteSdk23 = false;
	
	/**
	 * Returns true only for brand lge when the call log has iccid and the SMS provider has
	 * sms_imsi_data. The result is also stored in lgeIccidAvailable.
	 */
	private static boolean isLge() {
		String brand = android.os.Build.BRAND;
		if (!TextUtils.isEmpty(brand)) {
			brand = brand.toLowerCase(Locale.ROOT).trim();
			if ("lge".equals(brand)) {
				boolean iccidHas = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "iccid"); 
				boolean smsIccidHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sms_imsi_data");
				lgeIccidAvailable = iccidHas && smsIccidHas;
				return lgeIccidAvailable;
			}
		}
		return false;
	}
	
	/**
	 * Reads the brand from the ro.product.brand system property rather than Build.BRAND. It writes
	 * samsungSdk23, simIdKey and simImsiAvailable before deciding. A Samsung without sim_slot
	 * therefore keeps those side effects and falls through to the later vendor checks.
	 */
	private static boolean isSamsung() {
		String brand = SystemProperties.get("ro.product.brand");
		if (!TextUtils.isEmpty(brand)) {
			brand = brand.toLowerCase(Locale.ROOT).trim();
			if ("samsung".equals(brand)) {
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					samsungSdk23 = true;
					if (ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "_id")) {
						simIdKey = "_id";
					}
				}
				boolean simSlotHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_slot");
				boolean simImsiHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_imsi");
				if (simImsiHas) {
					simImsiAvailable = true;
				}
				// Only sim_slot decides the result; sim_imsi is merely recorded.
				return simSlotHas;
			}
		}
		return false;
	}
	
	/**
	 * Needs both simid in the call log and phone_id in the SMS provider. These are the columns
	 * OppoResolver names.
	 */
	private static boolean isOppo() {
		String brand = android.os.Build.BRAND;
		if (!TextUtils.isEmpty(brand)) {
			brand = brand.toLowerCase(Locale.ROOT).trim();
			if ("oppo".equals(brand)) {
				boolean callSimIdHas = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
				boolean smsPhoneIdHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "phone_id");
				return callSimIdHas && smsPhoneIdHas;
			}
		}
		return false;
	}
	
	/**
	 * Matches "cmdc" in either the manufacturer or the brand. It uses the same column pair as
	 * isOppo and only runs when isOppo and its model list have failed.
	 */
	private static boolean isCmcc() {
		String manu = android.os.Build.MANUFACTURER;
		String brand = android.os.Build.BRAND;
		if (!TextUtils.isEmpty(manu) && !TextUtils.isEmpty(brand)) {
			manu = manu.toLowerCase(Locale.ROOT).trim();
			brand = brand.toLowerCase(Locale.ROOT).trim();
			if ("cmdc".equals(manu)
					|| "cmdc".equals(brand)) {
				boolean callSimIdHas = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
				boolean smsPhoneIdHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "phone_id");
				return callSimIdHas && smsPhoneIdHas;
			}
		}
		return false;
	}
	
	/**
	 * Any lowercased brand that starts with xiaomi qualifies. Brand exactly "xiaomi" is first
	 * tried by isNubiaFamily; it reaches this check only when the subscription_id and phone_id
	 * pair is missing.
	 */
	private static boolean isXiaomi() {
		String manu = android.os.Build.MANUFACTURER;
		String brand = android.os.Build.BRAND;
		if (!TextUtils.isEmpty(manu) && !TextUtils.isEmpty(brand)) {
			manu = manu.toLowerCase(Locale.ROOT).trim();
			brand = brand.toLowerCase(Locale.ROOT).trim();
			if ("xiaomi".equals(manu)
					|| brand.startsWith("xiaomi")) {
				boolean callSimIdHas = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "simid");
				boolean smsSimIdHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "sim_id");
				return callSimIdHas && smsSimIdHas;
			}
		}
		return false;
	}
	
	/**
	 * Groups several brands that share the subscription_id call column and the phone_id SMS
	 * column. A match wins over every later check, because getInstance tries this one first.
	 */
	private static boolean isNubiaFamily() {
		String brand = SystemProperties.get("ro.product.brand");
		String manu = android.os.Build.MANUFACTURER;
		if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manu)) {
			brand = brand.toLowerCase(Locale.ROOT).trim();
			manu = manu.toLowerCase(Locale.ROOT).trim();
			if ("nubia".equals(brand)
					|| "zte".equals(brand)
					|| "xiaomi".equals(brand)
					|| "ktouch".equals(brand)
					|| "k-touch".equals(manu)) {
				// Only exactly API 23 counts; for example a zte device on API 24 leaves the flag
				// false and keeps the "subscription" extra key.
				if ("zte".equals(brand) && android.os.Build.VERSION.SDK_INT == 23) {
					zteSdk23 = true;
				}
				boolean callSubIdHas = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "subscription_id");
				boolean smsPhoneIdHas = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "phone_id");
				return callSubIdHas && smsPhoneIdHas;
			}
		}
		return false;
	}
	
	/**
	 * Both availability flags are stored even when only one column exists. The key assignments
	 * rewrite the same default names and so change nothing.
	 */
	private static boolean isCoolpad() {
		String brand = android.os.Build.BRAND;
		String manu = android.os.Build.MANUFACTURER;
		if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(manu)) {
			brand = brand.toLowerCase(Locale.ROOT).trim();
			manu = manu.toLowerCase(Locale.ROOT).trim();
			if ("coolpad".equals(brand) || "yulong".equals(manu) || "coolpad".equals(manu) || "qiku".equals(brand) || "qiku".equals(manu)) {
				moduleTypeAvailable = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "moduletype");
				if (moduleTypeAvailable) {
					moduleTypeKey = "moduletype";
				}
				itemInfoAvailable = ReflectUtils2.hasColumns(context, Telephony.Sms.CONTENT_URI, "itemInfoid");
				if (itemInfoAvailable) {
					itemInfoKey = "itemInfoid";
				}
				return moduleTypeAvailable && itemInfoAvailable;
			}
		}
		return false;
	}
	
	// Picks the column mapping that fits the device vendor; the first result is cached.
	public static SimColumns getInstance(Context ctx, DualPhoneTelephony tel) {
		if (instance != null)
			return instance;
		context = ctx;
		telephony = tel;
		// Done before the vendor checks so the flag is set no matter which branch is taken.
		componentNameAvailable = ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, componentNameKey);
		if (isNubiaFamily() || DeviceModelUtils.isModelIn("NX505J", "ONE A2001")) {
			instance = new DefaultResolver();
		} else if (DeviceModelUtils.isModelIn("HTC M8d", "HTC D826w")) {
			instance = new HtcResolver();
		} else if (isSamsung() || DeviceModelUtils.isModelIn("SM-G9009W", "GT-I9502")) {
			instance = new SamsungResolver();
		} else if (isLge()) {
			instance = new LgeResolver();
		} else if (isCoolpad()) {
			instance = new CoolpadResolver();
		} else if (isXiaomi()) {
			instance = new XiaomiResolver();
		} else if (isOppo() || DeviceModelUtils.isModelIn("OPPO R7sm")) {
			instance = new OppoResolver();
		} else if (isCmcc()) {
			instance = new CmccResolver();
		} else {
			// Only this branch probes the generic sim_sn and imsi columns; vendor resolvers never
			// see them as available.
			callSimSnAvailable = ReflectUtils2.hasColumns(ctx, CallLog.Calls.CONTENT_URI, simSnKey);
			callImsiAvailable = ReflectUtils2.hasColumns(ctx, CallLog.Calls.CONTENT_URI, callImsiKey);
			smsImsiAvailable = ReflectUtils2.hasColumns(ctx, Telephony.Sms.CONTENT_URI, smsImsiKey);
			instance = new SimColumns();
		}
		return instance;
	}
	
	// Maps a SIM index to the id the system stores for it.
	public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
		switch (type) {
		case CALL:
			externId = SubscriptionUtil.getSubIdForSlot(externId);
			break;
		case SMS:
			if (!panel) {
				externId = SubscriptionUtil.getSubIdForSlot(externId);
			}
			break;
		case MMS:
			if (!panel) {
				externId = SubscriptionUtil.getSubIdForSlot(externId);
			}
			break;
		}
		return externId;
	}
	
	// Maps a stored system id back to a SIM index (0 or 1).
	public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
		switch (type) {
		case CALL:
			if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
				sysId = 1;
			} else {
				sysId = 0;
			}
			break;
		case SMS:
			if (!panel) {
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
			}
			break;
		case MMS:
			if (!panel) {
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
			}
			break;
		}
		return sysId;
	}
	
	/**
	 * These accessors are shared by every subclass and reflect the probes made during the first
	 * getInstance call.
	 */
	public boolean isSimImsiAvailable() {
		return simImsiAvailable;
	}

	public String getSimImsiKey() {
		return simImsiKey;
	}

	public boolean isCallImsiAvailable() {
		return callImsiAvailable;
	}

	public String getCallImsiKey() {
		return callImsiKey;
	}

	public boolean isSmsImsiAvailable() {
		return smsImsiAvailable;
	}

	public String getSmsImsiKey() {
		return smsImsiKey;
	}
	
	public boolean isCallSimSnAvailable() {
		return callSimSnAvailable;
	}
	
	public String getSimSnKey() {
		return simSnKey;
	}
	
	public boolean isComponentNameAvailable() {
		return componentNameAvailable;
	}
	
	public String getComponentNameKey() {
		return componentNameKey;
	}
	
	public boolean isLgeIccidAvailable() {
		return lgeIccidAvailable;
	}
	
	public boolean isItemInfoAvailable() {
		return itemInfoAvailable;
	}
	
	public boolean isSamsungSdk23() {
		return samsungSdk23;
	}
	
	/**
	 * The base defaults are "sub_id" and "subscription_id"; most subclasses override both.
	 */
	public String getSubIdKey() {
		return subIdKey;
	}
	
	public String getSlotKey() {
		return subscriptionIdKey;
	}
	
	public String getSubscriptionExtraKey() {
		return "subscription";
	}
	
	public String getSlotExtraKey() {
		return "slot";
	}
	
	/**
	 * Maps only CALL ids through SubscriptionUtil, whatever panel is. SMS and MMS values pass
	 * through unchanged in both directions. The private constructor means only getInstance creates
	 * it.
	 */
	static class DefaultResolver extends SimColumns {
		private DefaultResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				externId = SubscriptionUtil.getSubIdForSlot(externId);
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			// The same column pair that isNubiaFamily probed.
			return "phone_id";
		}
		
		@Override
		public String getSlotKey() {
			return "subscription_id";
		}
		
		@Override
		public String getSubscriptionExtraKey() {
			// The flag comes from isNubiaFamily, which sets it only for brand zte on API 23.
			if (zteSdk23) {
				return "com.android.phone.extra.slot";
			} else {
				return "subscription";
			}
		}
		
		@Override
		public String getSlotExtraKey() {
			return "slot";
		}
	}
	
	/**
	 * Uses the same CALL-only conversion as DefaultResolver. Its keys name the iccid and
	 * sms_imsi_data columns that isLge required.
	 */
	static class LgeResolver extends SimColumns {
		private LgeResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				externId = SubscriptionUtil.getSubIdForSlot(externId);
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			return "sms_imsi_data";
		}
		
		@Override
		public String getSlotKey() {
			return "iccid";
		}
		
		@Override
		public String getSubscriptionExtraKey() {
			return "subscription";
		}
		
		@Override
		public String getSlotExtraKey() {
			return "slot";
		}
	}
	
	/**
	 * Maps CALL ids only when panel is true, the reverse of the base class's panel rule. SMS and
	 * MMS values pass through. The extra keys are inherited as "subscription" and "slot".
	 */
	static class SamsungResolver extends SimColumns {
		private SamsungResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			// The SMS column whose presence made isSamsung return true.
			return "sim_slot";
		}
		
		@Override
		public String getSlotKey() {
			// Either "sim_id" or "_id", depending on what isSamsung found on API 23+.
			return simIdKey;
		}
	}
	
	/**
	 * Same conversions as DefaultResolver; only the column names differ, matching the pair isOppo
	 * probed.
	 */
	static class OppoResolver extends SimColumns {
		private OppoResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				externId = SubscriptionUtil.getSubIdForSlot(externId);
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			return "phone_id";
		}
		
		@Override
		public String getSlotKey() {
			return "simid";
		}
	}
	
	/**
	 * Chosen only by model name, never by a column probe, so none of its columns are verified.
	 */
	static class HtcResolver extends SimColumns {
		private HtcResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			// Non-panel SMS ids are the index plus one: index 0 is stored as 1 and index 1 as 2.
			// toSimIndex subtracts one to undo this.
			case SMS:
				if (!panel) {
					externId = externId + 1;
				}
				break;
			case MMS:
				// Only on API 23, index 1 becomes 11 and any other index becomes 10. toSimIndex
				// maps 11 back to 1 and everything else to 0; on other APIs the value passes
				// through.
				if (android.os.Build.VERSION.SDK_INT == 23) {
					if (externId == 1) {
						externId = 11;
					} else {
						externId = 10;
					}
				}
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			case SMS:
				if (!panel) {
					sysId = sysId - 1;
				}
				break;
			case MMS:
				if (android.os.Build.VERSION.SDK_INT == 23) {
					if (sysId == 11) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			return "sim_slot";
		}
		
		@Override
		public String getSlotKey() {
			return "phone_type";
		}
	}
	
	/**
	 * Follows the base rules for SMS and MMS. For non-panel CALL rows it depends on
	 * moduleTypeAvailable: with the moduletype column, index 0 is stored as 1 and index 1 as 2;
	 * without it, the subscription mapping is used.
	 */
	static class CoolpadResolver extends SimColumns {
		private CoolpadResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				} else {
					if (!moduleTypeAvailable) {
						externId = SubscriptionUtil.getSubIdForSlot(externId);
					} else {
						externId = externId + 1;
					}
				}
				break;
			case SMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			case MMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				} else {
					if (!moduleTypeAvailable) {
						if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
							sysId = 1;
						} else {
							sysId = 0;
						}
					} else {
						// Undoes the plus-one offset, so a stored 2 returns index 1. An unexpected
						// stored 0 would give -1.
						sysId = sysId - 1;
					}
				}
				break;
			case SMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			case MMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			// Both keys come from the static fields isCoolpad set, so they keep their default
			// names even if a probe failed.
			return itemInfoKey;
		}
		
		@Override
		public String getSlotKey() {
			return moduleTypeKey;
		}
		
		@Override
		public String getSubscriptionExtraKey() {
			return "subscription";
		}
		
		@Override
		public String getSlotExtraKey() {
			return "slot";
		}
	}
	
	/**
	 * Converts exactly as the base class does and overrides only to name the simid and phone_id
	 * columns that isCmcc probed.
	 */
	static class CmccResolver extends SimColumns {
		private CmccResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				externId = SubscriptionUtil.getSubIdForSlot(externId);
				break;
			case SMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			case MMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
				break;
			case SMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			case MMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			return "phone_id";
		}
		
		@Override
		public String getSlotKey() {
			return "simid";
		}
	}
	
	/**
	 * Converts exactly as the base class does. Its keys are sim_id for SMS and simid for calls,
	 * the pair isXiaomi required.
	 */
	static class XiaomiResolver extends SimColumns {
		private XiaomiResolver() {
			
		}
		
		@Override
		public int toSysId(TorvetraDualTelephony.SysIdType type, int externId, boolean panel) {
			switch (type) {
			case CALL:
				externId = SubscriptionUtil.getSubIdForSlot(externId);
				break;
			case SMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			case MMS:
				if (!panel) {
					externId = SubscriptionUtil.getSubIdForSlot(externId);
				}
				break;
			}
			return externId;
		}
		
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int sysId, boolean panel) {
			switch (type) {
			case CALL:
				if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
					sysId = 1;
				} else {
					sysId = 0;
				}
				break;
			case SMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			case MMS:
				if (!panel) {
					if (SubscriptionUtil.getSubIdForSlot(1) == sysId) {
						sysId = 1;
					} else {
						sysId = 0;
					}
				}
				break;
			}
			return sysId;
		}
		
		@Override
		public String getSubIdKey() {
			return "sim_id";
		}
		
		@Override
		public String getSlotKey() {
			return "simid";
		}
	}
}
