/*
 * Implements the dual-SIM telephony interface by mapping slot indexes 0 and 1 to vendor phone-type
 * values read by reflection from TelephonyManager and ConnectivityManager. The constructor
 * rebuilds the static two-card list and reads dualGSMPhoneEnable, getMainPhoneType and
 * getSubPhoneType; phoneTypesSwapped then decides which type belongs to slot 0, and
 * getPhoneTypeSlot0/1 feed the SMS, MMS and call encoders and decoders (setSimId, getSimId,
 * getSimIdFromIntent). activeMmsSlot is shared state: beginMMSConnectivity and getSimIdFromIntent
 * set it, endMMSConnectivity clears it, and getConnectActionCardId reads it. Static fields are
 * shared by every instance, so building a new one resets the card list and the telephony manager.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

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

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import app.telephony.SignalDispatcher;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import app.telephony.ReflectUtils2;

public class DualSimTelephony3 extends TorvetraDualTelephony {
	/**
	 * Fallback that getCurrentNetCard returns when neither slot reports data state 2 and the cards
	 * give no single available one; this class only reads it.
	 */
	public static int nowNetWorkCard = -1;
	/**
	 * Static and shared by every instance; getPhoneCardsList hands out a shallow clone, so callers
	 * cannot change which cards this list holds.
	 */
	private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList();
	private static TelephonyManager telephonyManager;
	/**
	 * -1 means no MMS slot is recorded; 0 or 1 is the slot last used for MMS.
	 */
	private int activeMmsSlot = -1;
	private int mainPhoneType = -1;
	private int subPhoneType = -1;
	/**
	 * When true, slot 0 uses subPhoneType and slot 1 uses mainPhoneType.
	 */
	private boolean phoneTypesSwapped = false;
	public static boolean dualGsmPhone = false;
	/**
	 * Keys are the registered listeners that getAllPhoneStateListeners returns; values hold each
	 * one's dispatcher wrapper and event mask.
	 */
	private final Map<TorvetraDualPhoneStateListener, ListenerHolder> listenerHolders = new HashMap<TorvetraDualPhoneStateListener, ListenerHolder>();
	public final Context appContext;

	public DualSimTelephony3(Context context) {
		this.appContext = context.getApplicationContext();

		// Clearing first keeps the shared list at exactly two cards when another instance is
		// built.
		phoneCards.clear();
		telephonyManager = (TelephonyManager) this.appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		TorvetraDualPhone phone1 = new app.telephony.DualSimTelephony2(0, this);
		TorvetraDualPhone phone2 = new app.telephony.DualSimTelephony2(1, this);
		DualSimTelephony3.phoneCards.add(phone1);
		DualSimTelephony3.phoneCards.add(phone2);
		// Each reflective read passes a fallback value (false or 0) with the method name, and the
		// returned object is cast and unboxed directly.
		dualGsmPhone = ((Boolean) ReflectUtils2.invokeDeclaredMethod(telephonyManager,
				"dualGSMPhoneEnable", Boolean.valueOf(false), null))
				.booleanValue();
		this.mainPhoneType = ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager,
				"getMainPhoneType", Integer.valueOf(0), null)).intValue();
		this.subPhoneType = ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager,
				"getSubPhoneType", Integer.valueOf(0), null)).intValue();

		// Swapped when the sub type is 1 on dual-GSM phones, or 2 otherwise; e.g. dual-GSM with
		// subPhoneType 1 makes slot 0 report 1 and slot 1 report mainPhoneType.
		if (dualGsmPhone) {
			if (this.subPhoneType == 1) {
				phoneTypesSwapped = true;
			}
		} else if (this.subPhoneType == 2) {
			phoneTypesSwapped = true;
		}
	}

	/**
	 * Passes the slot's phone type, not the slot itself, to the hidden getDataStateExt; a key
	 * other than 0 or 1 passes 0. Any reflection failure is logged and reported as 0, which
	 * getCurrentNetCard never mistakes for state 2.
	 */
	private int getDataStateForSlot(int paramInt) {
		int i = 0;
		if (paramInt == 0)
			i = getPhoneTypeSlot0();
		else if (paramInt == 1)
			i = getPhoneTypeSlot1();
		try {
			Method localMethod = telephonyManager.getClass().getMethod(
					"getDataStateExt", new Class[] { Integer.TYPE });
			localMethod.setAccessible(true);
			int j = ((Integer) localMethod.invoke(telephonyManager,
					new Object[] { Integer.valueOf(i) })).intValue();

			return j;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return 0;
	}

	/**
	 * Finds the newest call-log row with this number and date (the limit rides in the sort
	 * string), and returns 1 when its phone_type equals slot 1's type, else 0; no row or any
	 * exception also gives 0.
	 */
	private int getCallLogSimType(String number, long date) {
		Cursor cursor = null;
		try {
			Uri localUri = Uri.withAppendedPath(
					ContactsContract.AUTHORITY_URI, "dialer/calllogs");
			ContentResolver localContentResolver = this.appContext
					.getContentResolver();

			cursor = localContentResolver
					.query(localUri, new String[] { "phone_type" },
							"number=? and date=?", new String[] { number,
									date + "" }, "_id desc limit 1");
			int i = 0;
			if (cursor != null && cursor.moveToNext()) {

				int j = cursor.getInt(cursor.getColumnIndex("phone_type"));
				int k = getPhoneTypeSlot1();
				if (j == k) {
					i = 1;
				} else {
					i = 0;
				}
			}

			return i;
		} catch (Exception exc) {
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception exc) {
				}
		}
		return 0;
	}

	/**
	 * -1 turns mobile data off. Any other value turns data on and is then passed to
	 * setMobileDataPhoneType, so it is a phone type rather than a slot index.
	 */
	private void setMobileDataForSlot(int paramInt) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) this.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (paramInt == -1) {
			ReflectUtils2.invokeDeclaredMethod(localConnectivityManager, "setMobileDataEnabled",
					null, new Class[] { Boolean.TYPE }, Boolean.valueOf(false));
			return;
		}

		ReflectUtils2.invokeDeclaredMethod(localConnectivityManager, "setMobileDataEnabled", null,
				new Class[] { Boolean.TYPE }, Boolean.valueOf(true));
		ReflectUtils2.invokeDeclaredMethod(localConnectivityManager, "setMobileDataPhoneType", null,
				new Class[] { Integer.TYPE }, Integer.valueOf(paramInt));
	}

	/**
	 * Maps 1 to 0 and any other key to 1; setSimId stores it as is_cdma_format next to sim_slot,
	 * so slot 0 writes 1, which getSimId reads back as slot 0.
	 */
	private int getInvertedSlot(int paramInt) {
		return paramInt == 1 ? 0 : 1;
	}

	/**
	 * Rebuilds both cards whenever fewer than two are present, so later get(0) and get(1) calls
	 * find an entry.
	 */
	private void ensurePhoneCards() {
		if (phoneCards == null) {
			phoneCards = new ArrayList();

		}

		if (phoneCards.size() < 2) {
			phoneCards.clear();
			TorvetraDualPhone localSimCardPhone1 = new app.telephony.DualSimTelephony2(0, this);
			TorvetraDualPhone localSimCardPhone2 = new app.telephony.DualSimTelephony2(1, this);
			phoneCards.add(localSimCardPhone1);
			phoneCards.add(localSimCardPhone2);
		}

	}

	/**
	 * Returns the phone type currently chosen for mobile data, with 0 as the reflective fallback;
	 * setMobileDataForSlot takes this same kind of value.
	 */
	private int getMobileDataPhoneType() {

		ConnectivityManager localConnectivityManager = (ConnectivityManager) this.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return ((Integer) ReflectUtils2.invokeDeclaredMethod(localConnectivityManager,
				"getMobileDataPhoneType", Integer.valueOf(0), null)).intValue();

	}

	/**
	 * Any key but 1 gives 1. Key 1 gives 2 on dual-GSM phones or the two listed models and 0
	 * elsewhere; e.g. key 1 on another CDMA-format model writes is_cdma_format 0, which getSimId
	 * reads as slot 1.
	 */
	private int getSimSlotValue(int paramInt) {
		int i = 0;

		if (dualGsmPhone || DeviceModelUtils.isModelIn("HTC M8d", "HTC D816d")) {
			if (paramInt == 0 || paramInt != 1) {
				i = 1;
			} else {
				i = 2;
			}
		} else if (paramInt == 0 || paramInt != 1) {
			i = 1;
		}

		return i;
	}

	public int getPhoneTypeSlot0() {

		return this.phoneTypesSwapped ? this.subPhoneType : this.mainPhoneType;
	}

	/**
	 * Copies the projection and appends the column that getSimId(type, cursor) later reads:
	 * sim_slot or is_cdma_format for SMS, phone_type for MMS and calls. A null projection comes
	 * back as null, and calls on the one call-log model get the original array, since getSimId
	 * looks that slot up by number and date instead.
	 */
	@Override
	public String[] addSimIdColumnToProjection(SysIdType sysIdType,
			String[] projection) {
		if (projection == null) {
			return projection;
		}

		String[] arrayOfString = new String[projection.length + 1];

		for (int i = 0; i < projection.length; ++i) {
			arrayOfString[i] = projection[i];
		}

		switch (sysIdType) {
		case SMS:
			if (dualGsmPhone || DeviceModelUtils.isModelIn("HTC M8d")) {
				arrayOfString[(arrayOfString.length - 1)] = "sim_slot";
			} else {
				arrayOfString[(arrayOfString.length - 1)] = "is_cdma_format";
			}
			break;
		case MMS:
			arrayOfString[(arrayOfString.length - 1)] = "phone_type";
			break;
		case CALL:
			if (DeviceModelUtils.isModelIn("HTC Z510d")) {
				return projection;
			}
			arrayOfString[(arrayOfString.length - 1)] = "phone_type";
			break;
		}
		return arrayOfString;
	}

	public int getPhoneTypeSlot1() {
		return this.phoneTypesSwapped ? this.mainPhoneType : this.subPhoneType;
	}

	/**
	 * Records the slot before asking for the network feature. The feature id and name depend on
	 * slot and dualGsmPhone; feature 28 "enableGSMMMS" serves slot 0 on dual-GSM phones and slot 1
	 * otherwise. Other keys change nothing and return -1.
	 */
	@Override
	public int beginMMSConnectivity(Context context, int paramInt) {
		Context localContext = context.getApplicationContext();
		ConnectivityManager localConnectivityManager = (ConnectivityManager) localContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int i = -1;

		if (paramInt == 0) {
			this.activeMmsSlot = paramInt;
			if (dualGsmPhone) {
				i = localConnectivityManager.startUsingNetworkFeature(28,
						"enableGSMMMS");
			} else {
				i = localConnectivityManager.startUsingNetworkFeature(26,
						"enableCDMAMMS");
			}

		} else if (paramInt == 1) {
			this.activeMmsSlot = paramInt;
			if (dualGsmPhone) {
				i = localConnectivityManager.startUsingNetworkFeature(30,
						"enableSUBGSMMMS");
			} else {
				i = localConnectivityManager.startUsingNetworkFeature(28,
						"enableGSMMMS");
			}
		}

		return i;
	}

	/**
	 * Uses the same slot-to-feature choice as beginMMSConnectivity so each stop matches its start;
	 * for key 0 or 1 it clears activeMmsSlot even if the other slot was the one recorded.
	 */
	@Override
	public void endMMSConnectivity(Context context, int paramInt) {
		Context localContext = context.getApplicationContext();
		ConnectivityManager localConnectivityManager = (ConnectivityManager) localContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (paramInt == 0) {
			activeMmsSlot = -1;
			if (dualGsmPhone) {
				localConnectivityManager.stopUsingNetworkFeature(28,
						"enableGSMMMS");
			} else {
				localConnectivityManager.stopUsingNetworkFeature(26,
						"enableCDMAMMS");
			}

		} else if (paramInt == 1) {
			activeMmsSlot = -1;
			if (dualGsmPhone) {
				localConnectivityManager.stopUsingNetworkFeature(30,
						"enableSUBGSMMMS");
			} else {
				localConnectivityManager.stopUsingNetworkFeature(28,
						"enableGSMMMS");
			}
		}
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> localArrayList = new ArrayList();
		Iterator localIterator = this.listenerHolders.entrySet().iterator();
		while (true) {
			if (!localIterator.hasNext())
				return localArrayList;
			TorvetraDualPhoneStateListener localDualPhoneStateListener = (TorvetraDualPhoneStateListener) ((Map.Entry) localIterator
					.next()).getKey();
			localArrayList.add(localDualPhoneStateListener);
		}

	}

	/**
	 * Only the reasons dataEnabled and dataDisabled are attributed, and then to the recorded MMS
	 * slot; everything else returns -1. The networkInfo extra must be present, or getReason throws
	 * a NullPointerException.
	 */
	@Override
	public int getConnectActionCardId(Intent paramIntent) {
		NetworkInfo localNetworkInfo = (NetworkInfo) paramIntent
				.getParcelableExtra("networkInfo");
		paramIntent.getIntExtra("htcCurrentActiveNetwork", -1);
		String str = localNetworkInfo.getReason();
		int i = -1;
		if (str == null)
			return -1;
		if ("dataEnabled".equals(str) || "dataDisabled".equals(str)) {
			if (this.activeMmsSlot != -1) {

				i = this.activeMmsSlot;
			}
		}

		return i;

	}

	/**
	 * The mobile_data secure setting gives 1 for value 1 and 0 for anything else. If the setting
	 * is missing, the hidden getMobileDataEnabled is tried, and -1 is returned only when that also
	 * fails.
	 */
	@Override
	public int getCurrentMobileState(Context context) {
		byte i = -1;
		ContentResolver resolver = context.getContentResolver();
		int cardType;
		try {
			cardType = Settings.Secure.getInt(resolver, "mobile_data");
			i = (byte) (cardType == 1 ? 1 : 0);
		} catch (Settings.SettingNotFoundException e) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			try {
				Method method = android.net.ConnectivityManager.class
						.getDeclaredMethod("getMobileDataEnabled",
								(Class[]) null);
				method.setAccessible(true);
				boolean mobileDataEnabled = (Boolean) method.invoke(cm,
						(Object[]) null);
				i = (byte) (mobileDataEnabled ? 1 : 0);
			} catch (Exception exc) {
			}
		}

		return i;

	}

	@Override
	public int getCurrentNetCard(Context context) {
		int i = -1;

		// Slot 1 is checked first, so it wins when both slots report data state 2. Otherwise
		// exactly one available card decides, and both or neither available falls back to
		// nowNetWorkCard.
		if (2 == getDataStateForSlot(1)) {
			i = 1;
		} else if (2 == getDataStateForSlot(0)) {
			i = 0;
		} else {
			Boolean j = ((TorvetraDualPhone) getPhoneCardsList().get(0))
					.isAvailable();
			Boolean k = ((TorvetraDualPhone) getPhoneCardsList().get(1))
					.isAvailable();
			if (j.booleanValue() && !k.booleanValue()) {
				return 0;
			} else if (!j.booleanValue() && k.booleanValue()) {
				return 1;
			} else {
				return nowNetWorkCard;
			}
		}

		return i;
	}

	@Override
	public ITelephony getDefaultTelephonyService() {

		// Wraps the binder registered as "phone" in the ITelephony interface.
		return ITelephony.Stub.asInterface(ServiceManager
				.checkService("phone"));
	}

	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		ensurePhoneCards();
		// Shallow clone: the list is a copy but the card objects are shared.
		return (ArrayList) phoneCards.clone();
	}

	@Override
	public int getSimId(SysIdType sysIdType, Cursor cursor) {
		int i = 0;
		int j;
		switch (sysIdType) {
		case SMS:
			if (!dualGsmPhone && !DeviceModelUtils.isModelIn("HTC M8d")) {
				j = cursor.getInt(cursor.getColumnIndex("is_cdma_format"));
			} else {
				j = cursor.getInt(cursor.getColumnIndex("sim_slot"));
			}
			if (j == 1) {
				i = 0;
			} else {
				i = 1;
			}

			return i;
		case CALL:
			if (DeviceModelUtils.isModelIn("HTC Z510d")) {
				return getCallLogSimType(cursor.getString(cursor
						.getColumnIndexOrThrow("number")), cursor.getLong(cursor.getColumnIndexOrThrow("date")));
			}
			// other models keep the slot in phone_type, read the same way as MMS
		case MMS:
			j = cursor.getInt(cursor.getColumnIndex("phone_type"));
			// On the first list, and on the second from API 19 on, 11 is slot 1 and any other
			// value slot 0, matching the 10/11 values setSimId writes for these models.
			if (DeviceModelUtils.isModelIn(
					"HTC 7088",
					"HTC 809d",
					"HTC_7060", "HTC 809d", "HTC 9060",
					"HTC M8Sw", "HTC M8d", "HTC 919d", "HTC 9088",
					"HTC M8Sd", "HTC 8060", "HTC M8e", "HTC M8sd")
					|| (Build.VERSION.SDK_INT >= 19 && DeviceModelUtils
							.isModelIn("HTC 802d", "HTC 802t",
									"HTC 802t 16GB", "HTC D816w", "HTC D816v",
									"HTC D816d", "HTC D820u", "HTC D820t",
									"HTC D820mu", "HTC_D816d", "HTC D820mt",
									"HTC Desire 820 dual sim"))) {
				i = j == 11 ? 1 : 0;

			} else if (DeviceModelUtils.isModelIn("HTC 802w")) {
				if (j != 11) {
					if (j != 10) {
						if (j == getPhoneTypeSlot1())
							i = 1;
					}
				} else
					i = 1;

			} else if (j == getPhoneTypeSlot1()) {
				i = 1;
			} else {
				i = 0;
			}
			return i;
		}

		return i;
	}

	@Override
	public int getSimId(SysIdType paramSysIdType, Cursor cursor, int columnIndex) {
		int i = 0;
		int j;
		switch (paramSysIdType) {
		case SMS:
			if (!dualGsmPhone) {
				if (!DeviceModelUtils.isModelIn("HTC M8d")) {
					j = cursor.getInt(columnIndex);
				} else {
					j = cursor.getInt(columnIndex);
				}
			} else {
				j = cursor.getInt(columnIndex);
			}
			if (j == 1) {
				i = 0;
			} else {
				i = 1;
			}
			return i;
		case CALL:
			if (DeviceModelUtils.isModelIn("HTC Z510d")) {
				return getCallLogSimType(cursor.getString(cursor
						.getColumnIndexOrThrow("number")), cursor.getLong(cursor.getColumnIndexOrThrow("date")));
			}
			// other models keep the slot in phone_type, read the same way as MMS
		case MMS:
			j = cursor.getInt(columnIndex);
			if ((DeviceModelUtils.isModelIn("HTC 7088", "HTC 809d",
					"HTC_7060", "HTC 809d", "HTC 9060", "HTC M8Sw", "HTC M8d",
					"HTC 919d", "HTC 9088", "HTC M8Sd", "HTC 8060", "HTC M8e",
					"HTC M8sd"))
					|| ((Build.VERSION.SDK_INT >= 19) && (DeviceModelUtils
							.isModelIn("HTC 802d", "HTC 802t", "HTC 802t 16GB",
									"HTC D816w", "HTC D816v", "HTC D816d",
									"HTC D820u", "HTC D820t", "HTC D820mu",
									"HTC_D816d", "HTC D820mt",
									"HTC Desire 820 dual sim")))) {
				if (j == 11) {
					i = 1;
				} else {
					i = 0;
				}

			} else if (!DeviceModelUtils.isModelIn(new String[] { "HTC 802w" })) {
				if (j == getPhoneTypeSlot1())
					i = 1;
				else {
					i = 0;
				}

			} else if (j == 11)
				i = 1;
			else if (j == 10) {
				i = 0;
			} else if (j == getPhoneTypeSlot1()) {
				i = 1;
			}

			return i;
		default:
			break;
		}

		return i;
	}

	/**
	 * Compares the phone_type extra (default 0) with slot 0's type first, then slot 1's. For SMS
	 * and MMS a match also stores the slot in activeMmsSlot for getConnectActionCardId; no match
	 * returns 0 and leaves activeMmsSlot unchanged. For calls, one model always gets -1 and others
	 * return 0 when nothing matches.
	 */
	@Override
	public int getSimIdFromIntent(SysIdType sysIdType, Intent intent) {
		int i = 0;
		switch (sysIdType) {

		case MMS:
		case SMS:
			int j = intent.getIntExtra("phone_type", 0);
			if (j == getPhoneTypeSlot0()) {
				activeMmsSlot = 0;
				i = activeMmsSlot;
			} else if (j == getPhoneTypeSlot1()) {
				activeMmsSlot = 1;
				i = activeMmsSlot;
			} else {
				i = 0;
			}
			break;
		case CALL:
			if (DeviceModelUtils.isModelIn("HTC Z510d")) {
				i = -1;

			} else {
				j = intent.getIntExtra("phone_type", 0);
				if (j == getPhoneTypeSlot0()) {
					i = 0;
				} else if (j == getPhoneTypeSlot1()) {
					i = 1;
				}
			}
			break;
		default:
			break;
		}
		return i;
	}

	@Override
	public Object getSmsFragmentText(String sms) {
		// Splits the text with the default SmsManager and returns a clone of the list of parts.
		return SmsManager.getDefault().divideMessage(sms).clone();
	}

	/**
	 * A new listener gets a holder and dispatcher wrapper. For a known one, an unchanged mask
	 * returns early; events 0 removes it from the map, but unless its stored mask was already 0
	 * the call goes on and card 0 is given mask 0. Card 0 receives every registration.
	 */
	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int events) {
		ensurePhoneCards();
		ListenerHolder holder = listenerHolders.get(listener);
		if (holder == null) {
			holder = new ListenerHolder(listener, events);
			listenerHolders.put(listener, holder);

		} else {
			if (events == 0) {
				listenerHolders.remove(listener);
			}
			if (events == holder.slot) {

				return;
			}
			holder.slot = events;
		}
		TorvetraDualPhone phone = ((TorvetraDualPhone) phoneCards.get(0));
		phone.listen(holder.wrapper, holder.slot);

	}

	/**
	 * Turns data on for the phone type getMobileDataPhoneType currently reports; the return value
	 * is true in every case.
	 */
	public boolean openMobileDataForce(Context context) {
		int i = getMobileDataPhoneType();
		setMobileDataForSlot(i);

		return true;
	}

	/**
	 * Acts only when the mobile_data setting differs from the request: it turns data off when the
	 * setting is nonzero and open is false, and on for the current data phone type when it is 0
	 * and open is true. A missing setting or any other exception returns false and, when landpage
	 * is set, opens the environment's data-connection screen.
	 */
	@Override
	public boolean setMobileDataState(Context context, boolean open,
			boolean landpage) {
		boolean result = true;
		try {
			ContentResolver localContentResolver = context
					.getContentResolver();
			int i = Settings.Secure.getInt(localContentResolver,
					"mobile_data");
			if (!open) {
				if (i != 0) {
					setMobileDataForSlot(-1);
				}
			} else {
				int j = getMobileDataPhoneType();
				if ((open) && (i == 0)) {

					setMobileDataForSlot(j);
				}

			}
		} catch (Exception localException) {
			localException.printStackTrace();
			if (landpage) {
				context.startActivity(TorvetraDualMainEntry.getDualEnv()
						.getDataConnectionIntent());
			}
			result = false;
		}
		return result;
	}

	@Override
	public void setSimId(SysIdType sysIdType, ContentValues values, int id) {
		int i = 1;

		switch (sysIdType) {
		case SMS:
			if (dualGsmPhone || DeviceModelUtils.isModelIn("HTC M8d",
					"HTC D816d")) {
				values.put("sim_slot", Integer.valueOf(getSimSlotValue(id)));
				values.put("is_cdma_format", Integer.valueOf(getInvertedSlot(id)));
			} else {
				values.put("is_cdma_format", Integer.valueOf(getSimSlotValue(id)));
			}
			break;
		case MMS:
		case CALL:
			// Models outside both lists store the slot's phone type, e.g. id 0 without a swap
			// writes mainPhoneType, and an id other than 0 or 1 keeps the initial 1. Listed models
			// store 11 for id 1 and 10 for any other id.
			if (!DeviceModelUtils.isModelIn("HTC 802w", "HTC 7088",
					"HTC 809d", "HTC_7060", "HTC 809d", "HTC 9060",
					"HTC M8Sw", "HTC M8d", "HTC 919d", "HTC 9088", "HTC M8Sd",
					"HTC 8060", "HTC M8e")
					&& (Build.VERSION.SDK_INT < 19 || !DeviceModelUtils.isModelIn("HTC 802d",
							"HTC 802t", "HTC 802t 16GB", "HTC D816w",
							"HTC D816v", "HTC D816d", "HTC D820u", "HTC D820t",
							"HTC D820mu", "HTC_D816d", "HTC D820mt",
							"HTC Desire 820 dual sim"))) {
				if (id == 0) {
					i = getPhoneTypeSlot0();
				}

				if (id == 1) {
					i = getPhoneTypeSlot1();

				} 

			} else if (id == 1) {
				i = 11;
			} else {
				i = 10;
			}
			values.put("phone_type", Integer.valueOf(i));
			break;
		}

	}

	/**
	 * Pairs a listener's SignalDispatcher wrapper with the event mask last registered (held in
	 * slot). The wrapper is made once, so each re-registration passes the same object to the card.
	 */
	class ListenerHolder {
		SignalDispatcher wrapper;
		int slot;

		public ListenerHolder(TorvetraDualPhoneStateListener listeners,
				int slot) {
			this.wrapper = new SignalDispatcher(
					DualSimTelephony3.this, listeners);
			this.slot = slot;
		}
	}

}
