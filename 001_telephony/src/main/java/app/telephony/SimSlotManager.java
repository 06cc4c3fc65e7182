/*
 * Maps a two-slot phone's SIM slots (0 and 1) onto the phone types, provider columns and network
 * features that the system telephony and connectivity services use. The constructor reads the
 * dual-SIM flag and the main and sub phone types through reflection, and from them decides whether
 * slot 0 maps to the main or the sub type. Query and insert paths stay in step: filterArguments
 * adds one column to a projection, onValuesChanged writes that column when a row is stored, and
 * onCursorResult or onCursorResultWithIndex turn it back into a slot. The MMS enable and disable
 * calls set activeSlot, which handleIntent then reports for data-state broadcasts.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ServiceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimSlotManager extends SimServiceTypes {
	/**
	 * Static, so every instance shares it, and each construction replaces it; it is read without a
	 * null check by methods that go through it.
	 */
	private static TelephonyManager telephonyManager;
	final Context appContext;
	/**
	 * Static list of exactly two entries (slot 0, then slot 1), shared by all instances; the
	 * constructor clears and refills it, and ensureSimCards rebuilds it if it has fewer than two.
	 */
	private static ArrayList<SimInfo> simCards = new ArrayList();
	/**
	 * Fallback answer from getFeatureStatus when the radio states do not favour one slot; starts
	 * at -1.
	 */
	public static int defaultSim = -1;
	public static boolean dualSimEnabled = false;
	/**
	 * Slot whose MMS feature was last enabled or seen in an SMS/MMS intent, or -1 when none is
	 * active.
	 */
	private int activeSlot = -1;
	private int mainPhoneType = -1;
	private int subPhoneType = -1;
	/**
	 * When true, getPrimaryPhoneType and getSecondaryPhoneType hand back the sub and main types
	 * the other way round.
	 */
	private boolean swapSlots = false;
	/**
	 * Keyed by listener key; each entry keeps the dispatcher and the last slot value passed to
	 * updateListener.
	 */
	private final Map<SlotKey, ConnectionEntry> connectionSlots = new HashMap();

	public SimSlotManager(Context pContext) {
		appContext = pContext.getApplicationContext();
		simCards.clear();
		telephonyManager = (TelephonyManager) appContext
				.getSystemService("phone");
		DualSimTelephony2 simCard0 = new DualSimTelephony2(0, this);
		DualSimTelephony2 simCard1 = new DualSimTelephony2(1, this);
		simCards.add(simCard0);
		simCards.add(simCard1);
		dualSimEnabled = ((Boolean) ReflectUtil.invokeDeclaredMethod(
				telephonyManager, "dualGSMPhoneEnable",
				Boolean.valueOf(false), null)).booleanValue();
		this.mainPhoneType = ((Integer) ReflectUtil
				.invokeDeclaredMethod(telephonyManager, "getMainPhoneType",
						Integer.valueOf(0), null)).intValue();
		this.subPhoneType = ((Integer) ReflectUtil
				.invokeDeclaredMethod(telephonyManager, "getSubPhoneType",
						Integer.valueOf(0), null)).intValue();

		// Example: dual-SIM off, main type 1 and sub type 2 sets swapSlots, so slot 0 maps to type
		// 2 and slot 1 to type 1; with dual-SIM on, only a sub type of 1 swaps.
		if (this.dualSimEnabled) {
			if (this.subPhoneType == 1) {
				this.swapSlots = true;
			}
		} else if (this.subPhoneType == 2) {
			this.swapSlots = true;
		}
	}

	/**
	 * Looks up the newest call-log row with this exact number and date and returns 1 when its
	 * phone_type equals the slot 1 type, else 0; a missing row, null cursor or any exception also
	 * gives 0.
	 */
	private int queryPhoneTypeFromCallLog(String number, long date) {
		Cursor cursor = null;
		try {
			Uri callLogUri = Uri
					.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/calllogs");
			ContentResolver resolver = this.appContext
					.getContentResolver();
			// Selection arguments must be strings, so the millisecond date is turned into its
			// decimal text.
			String stringDate = "" + date;
			cursor = resolver.query(callLogUri,
					new String[] { "phone_type" }, "number=? and date=?",
					new String[] { number, stringDate }, "_id desc limit 1");
			if (cursor != null) {
				if (cursor.moveToNext()) {
					return cursor.getInt(cursor
							.getColumnIndex("phone_type")) == getSecondaryPhoneType() ? 1 : 0;
				}
			}
			return 0;
		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Slots other than 0 and 1 leave phoneType at 0 and still query it; if the reflective call
	 * fails, the result stays 0.
	 */
	private int getDataStateForSlot(int slot) {
		int res = 0;
		int phoneType = 0;
		if (slot == 0) {
			phoneType = getPrimaryPhoneType();
		} else if (slot == 1) {
			phoneType = getSecondaryPhoneType();
		}
		try {
			Method method = telephonyManager.getClass().getMethod(
					"getDataStateExt", int.class);
			method.setAccessible(true);
			res = ((Integer) method.invoke(telephonyManager,
					new Object[] { Integer.valueOf(phoneType) })).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Slot -1 turns mobile data off; any other value turns data on, then passes that same value to
	 * setMobileDataPhoneType, so callers pass a phone type here.
	 */
	private void setMobileDataSlot(int slot) {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext
				.getSystemService("connectivity");
		Class[] booleanParam = { Boolean.TYPE };
		Class intClass = Integer.TYPE;
		if (slot == -1) {
			ReflectUtil.invokeDeclaredMethod(connectivityManager,
					"setMobileDataEnabled", null, booleanParam,
					Boolean.valueOf(false));
		} else {
			ReflectUtil.invokeDeclaredMethod(connectivityManager,
					"setMobileDataEnabled", null, booleanParam,
					Boolean.valueOf(true));
			ReflectUtil.invokeDeclaredMethod(connectivityManager,
					"setMobileDataPhoneType", null, new Class[] { intClass },
					Integer.valueOf(slot));
		}
	}

	/**
	 * Slot 0 gives 1, slot 1 gives 0, and any other slot keeps the starting value 1.
	 */
	private int getCdmaFormatFlag(int slot) {
		int i = 1;
		switch (slot) {
		case 0:
			i = 1;
			break;
		case 1:
			i = 0;
		}
		return i;
	}

	/**
	 * Value stored in the SMS slot column: with dual-SIM on or a listed model, slot 0 gives 1 and
	 * slot 1 gives 2; otherwise slot 0 gives 1 and slot 1 gives 0; any other slot gives 1.
	 */
	private int getSimSlotValue(int slot) {
		int i = 1;
		if ((this.dualSimEnabled) || (DeviceCheck.isModelIn("HTC M8d", "HTC D816d"))) {
			switch (slot) {
			case 0:
				i = 1;
				break;
			case 1:
				i = 2;
			}
		} else {
			switch (slot) {
			case 0:
				i = 1;
				break;
			case 1:
				i = 0;
			}
		}
		return i;
	}

	/**
	 * Restores the two-entry invariant of simCards before it is read.
	 */
	private void ensureSimCards() {
		if (simCards == null) {
			simCards = new ArrayList();
		}
		if (simCards.size() < 2) {
			simCards.clear();
			DualSimTelephony2 simCard0 = new DualSimTelephony2(0, this);
			DualSimTelephony2 simCard1 = new DualSimTelephony2(1, this);
			simCards.add(simCard0);
			simCards.add(simCard1);
		}
	}

	private int getMobileDataPhoneType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext
				.getSystemService("connectivity");
		return ((Integer) ReflectUtil.invokeDeclaredMethod(
				connectivityManager, "getMobileDataPhoneType",
				Integer.valueOf(0), null)).intValue();
	}

	@Override
	public int onIntentReceived(ServiceType type, Intent intent) {
		int slot = 0;
		switch (type) {
		case SMS:
		case MMS:
			int phoneType = intent.getIntExtra("phone_type", 0);
			if (phoneType == getPrimaryPhoneType()) {
				slot = 0;
				activeSlot = 0;
			} else {
				if (phoneType == getSecondaryPhoneType()) {
					slot = 1;
					activeSlot = 1;
				}
			}
			break;
		case CALL:
			// For this model call intents give -1, matching onCursorResult, which reads the call
			// log for it instead.
			if (DeviceCheck.isModelIn("HTC Z510d")) {
				return -1;
			}
			phoneType = intent.getIntExtra("phone_type", 0);
			if (phoneType == getPrimaryPhoneType()) {
				slot = 0;
			} else {
				if (phoneType == getSecondaryPhoneType()) {
					slot = 1;
				}
			}
			break;
		}
		return slot;
	}

	@Override
	public int onCursorResult(ServiceType type, Cursor cursor) {
		switch (type) {
		case SMS:
			// Reverses onValuesChanged: with dual-SIM on, sim_slot 1 reads as slot 0 and 2 as slot
			// 1; otherwise is_cdma_format 1 reads as slot 0 and 0 as slot 1.
			boolean slot = (dualSimEnabled)
					|| (DeviceCheck.isModelIn("HTC M8d")) ? cursor
					.getInt(cursor.getColumnIndex("sim_slot")) == 1
					: cursor.getInt(cursor.getColumnIndex("is_cdma_format")) == 1;
			return slot ? 0 : 1;
		case CALL:
			if (DeviceCheck.isModelIn("HTC Z510d")) {
				String number = cursor.getString(cursor
						.getColumnIndexOrThrow("number"));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
				return queryPhoneTypeFromCallLog(number, date);
			}
			// other models read the phone type like MMS
		case MMS:
			int phoneNo = cursor.getInt(cursor.getColumnIndex("phone_type"));
			// For listed models the stored type 11 reads as slot 1 and any other value as slot 0;
			// on the model whose check also needs 10 or 11, other values fall back to the slot 1
			// type comparison below.
			if ((DeviceCheck.isModelIn("HTC 7088", "HTC 809d", "HTC_7060",
					"HTC 809d", "HTC 9060", "HTC M8Sw", "HTC M8d", "HTC 919d",
					"HTC 9088", "HTC M8Sd", "HTC 8060", "HTC M8e", "HTC M8sd"))
					|| ((Build.VERSION.SDK_INT >= 19) && (DeviceCheck
							.isModelIn("HTC 802d", "HTC 802t", "HTC 802t 16GB",
									"HTC D816w", "HTC D816v", "HTC D816d",
									"HTC D820u", "HTC D820t", "HTC D820mu",
									"HTC_D816d", "HTC D820mt",
									"HTC Desire 820 dual sim")))
					|| ((DeviceCheck.isModelIn("HTC 802w")) && ((11 == phoneNo) || (10 == phoneNo)))) {
				if (phoneNo == 11) {
					return 1;
				}
			} else {
				if (phoneNo == getSecondaryPhoneType()) {
					return 1;
				}
			}
			break;
		default:
			return 0;
		}
		return 0;
	}

	@Override
	public int onCursorResultWithIndex(ServiceType type, Cursor cursor, int idx) {
		switch (type) {
		case SMS:
			int i = (dualSimEnabled) || (DeviceCheck.isModelIn("HTC M8d")) ? cursor
					.getInt(idx) : cursor.getInt(idx);
			return i == 1 ? 0 : 1;
		case CALL:
			if (DeviceCheck.isModelIn("HTC Z510d")) {
				String number = cursor.getString(cursor
						.getColumnIndexOrThrow("number"));
				long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
				return queryPhoneTypeFromCallLog(number, date);
			}
			// other models read the phone type like MMS
		case MMS:
			int phoneNo = cursor.getInt(idx);
			if ((DeviceCheck.isModelIn("HTC 7088", "HTC 809d", "HTC_7060",
					"HTC 809d", "HTC 9060", "HTC M8Sw", "HTC M8d", "HTC 919d",
					"HTC 9088", "HTC M8Sd", "HTC 8060", "HTC M8e", "HTC M8sd"))
					|| ((Build.VERSION.SDK_INT >= 19) && (DeviceCheck
							.isModelIn("HTC 802d", "HTC 802t", "HTC 802t 16GB",
									"HTC D816w", "HTC D816v", "HTC D816d",
									"HTC D820u", "HTC D820t", "HTC D820mu",
									"HTC_D816d", "HTC D820mt",
									"HTC Desire 820 dual sim")))
					|| ((DeviceCheck.isModelIn("HTC 802w")) && ((11 == phoneNo) || (10 == phoneNo)))) {
				if (phoneNo == 11) {
					return 1;
				}
			} else {
				if (phoneNo == getSecondaryPhoneType()) {
					return 1;
				}
			}
			break;
		default:
			return 0;
		}
		return 0;
	}

	@Override
	public int getFeatureStatus(Context context) {
		int status = 0;
		// Slot 1 is checked first, so when both slots report data state 2 the answer is 1; without
		// data state 2, the slot whose radio alone is on wins, and otherwise defaultSim is
		// returned.
		if (2 == getDataStateForSlot(1)) {
			status = 1;
		} else if (2 == getDataStateForSlot(0)) {
			status = 0;
		} else {
			Boolean u0_prefered = ((SimInfo) getHandlers().get(0)).isRadioOn();
			Boolean u1_prefered = ((SimInfo) getHandlers().get(1))
					.isRadioOn();

			if ((u0_prefered.booleanValue()) && (!u1_prefered.booleanValue())) {
				status = 0;
			} else {
				if ((!u0_prefered.booleanValue())
						&& (u1_prefered.booleanValue())) {
					status = 1;
				} else {
					status = defaultSim;
				}
			}
		}
		return status;
	}

	@Override
	public int enableMmsFeature(Context context, int slot) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService("connectivity");
		if (slot == 0) {
			activeSlot = slot;
			if (dualSimEnabled) {
				return connectivityManager.startUsingNetworkFeature(28, "enableGSMMMS");
			} else {
				return connectivityManager.startUsingNetworkFeature(26,
						"enableCDMAMMS");
			}
		} else if (slot == 1) {
			activeSlot = slot;
			if (dualSimEnabled) {
				return connectivityManager.startUsingNetworkFeature(30,
						"enableSUBGSMMMS");
			} else {
				return connectivityManager.startUsingNetworkFeature(28,
						"enableGSMMMS");
			}
		}
		return -1;
	}

	@Override
	public int handleIntent(Intent intent) {
		NetworkInfo networkInfo = (NetworkInfo) intent
				.getParcelableExtra("networkInfo");
		intent.getIntExtra("htcCurrentActiveNetwork", -1);
		String reason = networkInfo.getReason();
		if (reason != null && ("dataEnabled".equals(reason) || "dataDisabled".equals(reason)) && activeSlot != -1) {
			return activeSlot;
		}
		return -1;
	}

	@Override
	public Object divideSmsMessage(String message) {
		// The shallow copy lets callers change the returned list without touching the list from
		// divideMessage.
		return SmsManager.getDefault().divideMessage(message).clone();
	}

	@Override
	public ArrayList<SimInfo> getHandlers() {
		ensureSimCards();
		return (ArrayList) simCards.clone();
	}

	@Override
	public void updateListener(SlotKey slotKey, int tmpSlot) {
		ensureSimCards();
		SimSlotManager.ConnectionEntry entry = connectionSlots
				.get(slotKey);
		if (entry == null) {
			entry = new SimSlotManager.ConnectionEntry(
					slotKey, tmpSlot);
			connectionSlots.put(slotKey, entry);
		} else {
			if (tmpSlot == 0)
				connectionSlots.remove(slotKey);
			if (tmpSlot == entry.slot) {
				return;

			}

			entry.slot = tmpSlot;
		}
		// Every listener is registered on the slot 0 card, with tmpSlot passed through.
		simCards.get(0).listenPhoneState(entry.handler,
				tmpSlot);
	}

	@Override
	public void onValuesChanged(ServiceType hpType, ContentValues values, int i) {
		int type = 1;
		switch (hpType) {
		case MMS:
		case CALL:
			if (!DeviceCheck.isModelIn("HTC 802w", "HTC 7088", "HTC 809d",
					"HTC_7060", "HTC 809d", "HTC 9060", "HTC M8Sw", "HTC M8d",
					"HTC 919d", "HTC 9088", "HTC M8Sd", "HTC 8060", "HTC M8e")
					&& ((Build.VERSION.SDK_INT < 19)
					|| (!DeviceCheck.isModelIn("HTC 802d", "HTC 802t",
							"HTC 802t 16GB", "HTC D816w", "HTC D816v",
							"HTC D816d", "HTC D820u", "HTC D820t", "HTC D820mu",
							"HTC_D816d", "HTC D820mt", "HTC Desire 820 dual sim")))) {
				// A slot other than 0 or 1 keeps type 1.
				if (i == 0) {
					type = getPrimaryPhoneType();
				} else if (i == 1) {
					type = getSecondaryPhoneType();
				}
			} else {
				type = i == 1 ? 11 : 10;
			}
			values.put("phone_type", Integer.valueOf(type));
			break;
		case SMS:
			// With dual-SIM on, slot 1 stores sim_slot 2 and is_cdma_format 0; with it off, only
			// is_cdma_format is written, as 1 for slot 0 and 0 for slot 1.
			if ((this.dualSimEnabled) || (DeviceCheck.isModelIn("HTC M8d", "HTC D816d"))) {
				values.put("sim_slot", Integer.valueOf(getSimSlotValue(i)));
				values
						.put("is_cdma_format", Integer.valueOf(getCdmaFormatFlag(i)));
			} else {
				values
						.put("is_cdma_format", Integer.valueOf(getSimSlotValue(i)));
			}
			break;
		}
	}

	@Override
	public boolean setMobileData(Context context, boolean enabled,
			boolean withSetting) {
		int dataNetwork;

		try {
			dataNetwork = Settings.Secure.getInt(context.getContentResolver(),
					"mobile_data");

			if (!enabled) {
				if (dataNetwork != 0) {
					setMobileDataSlot(-1);
				}
			} else {
				int dataType = getMobileDataPhoneType();
				if (enabled && dataNetwork == 0)
					setMobileDataSlot(dataType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (withSetting)
				context.startActivity(DualModuleManager.getInfo()
						.buildIntent());
			return false;
		}
		return true;
	}

	@Override
	public String[] filterArguments(ServiceType hpType, String[] projection) {
		String[] columns = null;
		if (projection != null) {
			columns = new String[projection.length + 1];
			for (int i = 0; i < projection.length; i++) {
				columns[i] = projection[i];
			}
			switch (hpType) {
			case MMS:
				columns[(columns.length - 1)] = "phone_type";
				break;
			case SMS:
				if (((this.dualSimEnabled) || (DeviceCheck.isModelIn("HTC M8d")))) {
					columns[(columns.length - 1)] = "sim_slot";
				} else {
					columns[(columns.length - 1)] = "is_cdma_format";
				}
				break;
			case CALL:
				if (DeviceCheck.isModelIn("HTC Z510d"))
					return projection;
				columns[(columns.length - 1)] = "phone_type";
				break;
			}
		}
		return columns;
	}

	@Override
	public int getMobileDataState(Context context) {
		int enabled = -1;
		try {
			enabled = Settings.Secure.getInt(context.getContentResolver(),
					"mobile_data") == 1 ? 1 : 0;
		} catch (Settings.SettingNotFoundException e) {
			ConnectivityManager cManager = (ConnectivityManager) context
					.getApplicationContext().getSystemService("connectivity");
			try {
				Method mMethod = ConnectivityManager.class
						.getDeclaredMethod("getMobileDataEnabled",
								(Class[]) null);
				mMethod.setAccessible(true);
				enabled = ((Boolean) mMethod.invoke(cManager, (Object[]) null))
						.booleanValue() ? 1 : 0;
			} catch (Exception er) {
			}
		}
		return enabled;
	}

	@Override
	public ITelephony getTelephony() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
	}

	@Override
	public void disableMmsFeature(Context context, int slot) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService("connectivity");
		if (slot == 0) {
			activeSlot = -1;
			if (this.dualSimEnabled) {
				connectivityManager.stopUsingNetworkFeature(28,
						"enableGSMMMS");
			} else {
				connectivityManager.stopUsingNetworkFeature(26,
						"enableCDMAMMS");
			}
		} else if (slot == 1) {
			activeSlot = -1;
			if (this.dualSimEnabled) {
				connectivityManager.stopUsingNetworkFeature(30,
						"enableSUBGSMMMS");
			} else {
				connectivityManager.stopUsingNetworkFeature(28,
						"enableGSMMMS");
			}
		}
	}

	@Override
	public ArrayList<SlotKey> newHandlerList() {
		ArrayList<SlotKey> keys = new ArrayList();
		Iterator iterator = this.connectionSlots.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			keys.add((SlotKey) entry.getKey());
		}
		return keys;
	}

	protected int getPrimaryPhoneType() {
		return this.swapSlots ? this.subPhoneType : this.mainPhoneType;
	}

	/**
	 * Turns data on again with the phone type the connectivity service reports, and returns true
	 * without checking the result.
	 */
	public boolean restoreMobileData(Context context) {
		setMobileDataSlot(getMobileDataPhoneType());
		return true;
	}

	protected int getSecondaryPhoneType() {
		return this.swapSlots ? this.mainPhoneType : this.subPhoneType;
	}

	/**
	 * Each entry owns its own dispatcher, built for this manager and the entry's key.
	 */
	class ConnectionEntry {
		SignalDispatcher handler;
		int slot;

		public ConnectionEntry(SlotKey slotKey, int i) {
			this.handler = new SignalDispatcher(SimSlotManager.this, slotKey);
			this.slot = i;
		}
	}
}
