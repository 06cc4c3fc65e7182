/*
 * Adapts a two-slot phone to the TorvetraDualTelephony interface and maps between call log, SMS
 * and MMS rows, intents and a slot index of 0 or 1. A static list holds one PhoneCard per slot,
 * and each registered state listener is split into one proxy per card. Slot columns are written
 * and read using the per-device column layout held by SimColumns. Data state comes from
 * SubscriptionManager and the telephony service through reflection. Two static caches map call and
 * message row ids to slots so that repeated lookups skip a provider query.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.text.TextUtils;

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.telephony.ReflectUtils2;
import app.telephony.SubscriptionUtil;

public class DualPhoneTelephony extends TorvetraDualTelephony {
	/**
	 * Static, so every instance shares it; the cards hold a reference to the instance that built
	 * them in ensurePhoneCards.
	 */
	private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();
	/**
	 * Keyed by the caller's listener, so a later listen call for the same listener reuses the same
	 * two proxies and can unregister them from both cards.
	 */
	private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerEntry>();
	final Context context;
	protected Object telephonyService;
	private final SimColumns simColumns;

	/**
	 * Wraps one caller listener in one proxy per slot and keeps the flags it was last registered
	 * with, so listen can skip calls whose flags have not changed.
	 */
	class ListenerEntry {
		DualPhoneStateListener slot0Proxy;
		DualPhoneStateListener slot1Proxy;
		int flags;

		public ListenerEntry(TorvetraDualPhoneStateListener listener, int flags) {
			slot0Proxy = new DualPhoneStateListener(DualPhoneTelephony.this, listener, 0);
			slot1Proxy = new DualPhoneStateListener(DualPhoneTelephony.this, listener, 1);
			this.flags = flags;
		}
	}

	public DualPhoneTelephony(Context context) {
		// Only the application context is kept, so an instance never holds an Activity alive.
		this.context = context.getApplicationContext();
		ensurePhoneCards();
		simColumns = SimColumns.getInstance(this.context, this);
		telephonyService = this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int flags) {
		ensurePhoneCards();
		ListenerEntry entry = listenerMap.get(listener);
		if (entry == null) {
			entry = new ListenerEntry(listener, flags);
			listenerMap.put(listener, entry);
		} else {
			if (flags == PhoneStateListener.LISTEN_NONE)
				listenerMap.remove(listener);
			if (flags == entry.flags)
				return;
			entry.flags = flags;
		}
		phoneCards.get(0).listen(entry.slot0Proxy, flags);
		phoneCards.get(1).listen(entry.slot1Proxy, flags);
	}

	private void ensurePhoneCards() {
		if (phoneCards == null) {
			phoneCards = new ArrayList<TorvetraDualPhone>();
		}
		// Any list with fewer than two cards is rebuilt as slots 0 and 1. This lets callers index
		// 0 and 1 without checking the size.
		if (phoneCards.size() < 2) {
			phoneCards.clear();
			TorvetraDualPhone phoneCard0 = new PhoneCard(0, this);
			TorvetraDualPhone phoneCard1 = new PhoneCard(1, this);
			phoneCards.add(phoneCard0);
			phoneCards.add(phoneCard1);
		}
	}

	/**
	 * These values match the TelephonyManager constants of the same names.
	 */
	public static final int DATA_DISCONNECTED = 0;
	public static final int DATA_CONNECTING = 1;
	public static final int DATA_CONNECTED = 2;
	public static final int PHONE_TYPE_CDMA = 2;
	public static final int CALL_STATE_OFFHOOK = 2;
	public static final int CALL_STATE_RINGING = 1;
	public static final int CALL_STATE_IDLE = 0;
	public static final int PHONE_TYPE_GSM = 1;

	/**
	 * Returns 1 when the default data subscription belongs to slot 1, otherwise 0. For example, a
	 * default data sub id of 3 with slot 1 on sub 3 gives 1. Any reflection or parse failure also
	 * gives 0.
	 */
	public int getCurrentDataActivity() {
		int rst = 0;
		try {
			Class<?> subscriptionManagerClz = Class
					.forName("android.telephony.SubscriptionManager");
			// the hidden getDefaultDataSubId is gone on newer SDKs; the public call (API 24) gives the same id
			final Method getDefaultDataSubId = subscriptionManagerClz.getMethod(android.os.Build.VERSION.SDK_INT
					>= 24 ? "getDefaultDataSubscriptionId" : "getDefaultDataSubId");

			// The method is static, so the receiver argument is ignored. String.valueOf followed
			// by parseInt turns the boxed result into an int.
			Object obj = getDefaultDataSubId.invoke(
					subscriptionManagerClz, null);
			int defaultDataSubId = Integer.parseInt(String.valueOf(obj));
			int subId = SubscriptionUtil.getSubIdForSlot(1);
			if (subId != defaultDataSubId) {
				rst = 0;
			} else {
				rst = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}

	/**
	 * With both cards available, the default data subscription decides the answer. With only slot
	 * 1 available the answer is 1. Every other case, including no card at all, gives 0.
	 */
	@Override
	public int getCurrentNetCard(Context context) {
		Boolean havefirst = getPhoneCardsList().get(0).isAvailable();
		Boolean havesecond = getPhoneCardsList().get(1).isAvailable();
		int net = 0;
		if ((Boolean.valueOf(havefirst) & havesecond)) {
			try {
				net = getCurrentDataActivity();
			} catch (Exception e) {
			}
		} else if (havesecond) {
			try {
				net = 1;
			} catch (Exception e) {
			}
		} else {
			try {
				net = 0;
			} catch (Exception e) {
			}
		}
		return net;
	}

	@Override
	public int getCurrentMobileState(Context context) {
		// The service is fetched again here in case the constructor stored null.
		if (telephonyService == null) {
			telephonyService = this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		int phoneState = 0;
		int i = ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyService,
				"getDataState", Integer.valueOf(0), null)).intValue();
		// 2 is DATA_CONNECTED, so 1 is returned only for a connected data state.
		if (2 == i) {
			phoneState = 1;
		}
		return phoneState;
	}

	@Override
	public int getConnectActionCardId(Intent intent) {
		// Only the extra value "ctwap" maps to card 0; any other value, or a missing extra, maps
		// to card 1.
		String extraInfo = intent.getStringExtra("extraInfo");
		if ("ctwap".equals(extraInfo))
			return 0;
		return 1;
	}

	/**
	 * Does not change the data state. It opens a settings screen chosen by device model and always
	 * returns false.
	 */
	@Override
	public boolean setMobileDataState(Context context, boolean enable,
			boolean reconnect) {
		Intent intent;
		if (DeviceModelUtils.isModelIn("SM-G9009D")) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings",
					"com.android.settings.DataSlotChoice");
		} else if (DeviceModelUtils.isModelIn("GT-I9502")) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.phone",
					"com.android.phone.MobileNetworkSettings");
		} else {
			intent = new Intent(Settings.ACTION_SETTINGS);
		}
		try {
			// NEW_TASK is needed because the context passed in may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public int getSimId(final SysIdType type, Cursor c) {
		int simId = 0;
		switch (type) {
		case CALL:
			// In this layout the row stores a SIM serial. A match with slot 1's serial gives 1 and
			// an empty value gives 0. A non-empty value that does not match falls through to
			// checkSimId(0).
			if (simColumns.isLgeIccidAvailable()) {
				final String serialNum = c.getString(c.getColumnIndex(simColumns
						.getSlotKey()));
				final String serial = getPhoneCardsList().get(1)
						.getSimSerialNumber();

				if (!TextUtils.isEmpty(serialNum)) {
					if (serialNum.equalsIgnoreCase(serial))
						return 1;
				} else
					return 0;
			} else if (simColumns.isSamsungSdk23()) {
				// In this layout the slot is not in the row itself, so the call log is queried
				// again by _id through lookupCallSimId.
				final int id = c.getInt(c.getColumnIndex("_id"));
				return lookupCallSimId(id);
			} else {
				simId = c.getInt(c.getColumnIndex(simColumns.getSlotKey()));
				simId = simColumns.toSimIndex(type, simId, false);
			}
			break;
		case MMS:
		case SMS:
			if (simColumns.isLgeIccidAvailable()) {
				final String serialNum2 = c.getString(c.getColumnIndex(simColumns
						.getSubIdKey()));
				// SMS and MMS rows hold the serial and IMSI joined together, matching what
				// setSimId writes for this layout.
				final String serial2 = phoneCards.get(1).getSimSerialNumber()
						+ phoneCards.get(1).getIMSI();
				if (!TextUtils.isEmpty(serialNum2)) {
					if (serialNum2.equalsIgnoreCase(serial2))
						return 1;
				} else
					return 0;
			} else if (simColumns.isItemInfoAvailable()) {
				// Here the column holds an itemInfo row id, not a slot, so the slot is looked up
				// in the itemInfo table.
				final int id = c.getInt(c.getColumnIndex(simColumns
						.getSubIdKey()));
				return lookupSmsSimId(id);
			} else {
				simId = c.getInt(c.getColumnIndex(simColumns.getSubIdKey()));
				simId = simColumns.toSimIndex(type, simId, false);
			}

			break;
		}
		return checkSimId(simId);
	}

	@Override
	public int getSimId(final SysIdType type, Cursor c, int defColumn) {
		int simId = 0;
		switch (type) {
		case CALL:
			if (simColumns.isLgeIccidAvailable()) {
				final String serialNum = c.getString(defColumn);
				final String serial = getPhoneCardsList().get(1)
						.getSimSerialNumber();
				if (!TextUtils.isEmpty(serialNum)) {
					if (serialNum.equalsIgnoreCase(serial))
						return 1;
				} else
					return 0;
			} else if (simColumns.isSamsungSdk23()) {
				final int id = c.getInt(c.getColumnIndex("_id"));
				return lookupCallSimId(id);
			} else {
				simId = c.getInt(defColumn);
				simId = simColumns.toSimIndex(type, simId, false);
			}
			break;
		case MMS:
		case SMS:
			if (simColumns.isLgeIccidAvailable()) {
				final String serialNum2 = c.getString(defColumn);
				final String serial2 = phoneCards.get(1).getSimSerialNumber()
						+ phoneCards.get(1).getIMSI();
				if (!TextUtils.isEmpty(serialNum2)) {
					if (serialNum2.equalsIgnoreCase(serial2))
						return 1;
				} else
					return 0;
			} else if (simColumns.isItemInfoAvailable()) {
				final int id = c.getInt(c.getColumnIndex(simColumns
						.getSubIdKey()));
				return lookupSmsSimId(id);
			} else {
				simId = c.getInt(defColumn);
				simId = simColumns.toSimIndex(type, simId, false);
			}
			break;
		}
		return checkSimId(simId);
	}

	@Override
	public void setSimId(final SysIdType type, ContentValues values, int simId) {
		if (simId < 0 || simId > 1)
			simId = 0;
		final int outValue = simColumns.toSysId(type, simId, false);
		switch (type) {
		case CALL:
			// This layout stores only the card's serial in the slot column, so the optional
			// columns below are skipped.
			if (simColumns.isLgeIccidAvailable()) {
				values.put(simColumns.getSlotKey(), phoneCards
						.get(simId).getSimSerialNumber());
				break;
			}
			if (simColumns.isCallSimSnAvailable()) {
				values.put(simColumns.getSimSnKey(), phoneCards.get(simId)
						.getSimSerialNumber());
			}
			if (simColumns.isComponentNameAvailable()) {
				values.put(
						simColumns.getComponentNameKey(),
						"com.android.phone/com.android.services.telephony.TelephonyConnectionService");
			}
			if (simColumns.isCallImsiAvailable()) {
				values.put(simColumns.getCallImsiKey(), phoneCards.get(simId)
						.getIMSI());
			}
			// The slot column is written last, with the value toSysId produced for this device.
			values.put(simColumns.getSlotKey(), outValue);
			break;
		case SMS:
		case MMS:
			if (simColumns.isLgeIccidAvailable()) {
				// The serial and IMSI are joined here, and getSimId compares against the same
				// joined value.
				values.put(simColumns.getSubIdKey(), phoneCards.get(simId)
						.getSimSerialNumber()
						+ phoneCards.get(simId).getIMSI());
				break;
			} else if (simColumns.isItemInfoAvailable()) {
				// network_type is stored one-based, so slot 0 becomes 1 and slot 1 becomes 2. The
				// break skips the IMSI columns below; setExpandValues reads this value back.
				int netId = simId + 1;
				values.put("network_type", netId);

				break;

			} else {
				values.put(simColumns.getSubIdKey(), outValue);
			}

			if (simColumns.isSimImsiAvailable()
					|| DeviceModelUtils.isModelIn("GT-I9502", "SM-G9009W")) {
				values.put(simColumns.getSimImsiKey(), phoneCards
						.get(simId).getIMSI());
			}
			if (simColumns.isSmsImsiAvailable()) {
				values.put(simColumns.getSmsImsiKey(),
						phoneCards.get(simId).getIMSI());
			}
			break;
		}

	}

	@Override
	public void setExpandValues(SysIdType type, Uri uri, ContentValues cv,
			String orignAddress) {
		if (simColumns.isItemInfoAvailable()) {
			switch (type) {
			case MMS:
				Cursor c = null;
				try {
					// A missing network_type fails on unboxing here; the empty catch means nothing
					// is written in that case.
					int tmpCard = ((Integer) cv.get("network_type")) - 1;
					checkSimId(tmpCard);
					c = context.getContentResolver().query(uri,
							new String[] {"itemInfoid" }, null, null,
							null);
					if (c != null && c.moveToFirst()) {
						int itemId = c.getInt(0);
						ContentValues itemValues = new ContentValues();
						itemValues.put("network_type", tmpCard + 1);
						itemValues.put("oper_id", phoneCards.get(tmpCard)
								.getCardOperator());
						context.getContentResolver().update(
								Uri.parse("content://mms-sms/itemInfo"),
								itemValues, "_id=" + itemId, null);
						// Priming the cache lets the next lookupSmsSimId for this item return
						// without a provider query.
						synchronized (smsSimCache) {
							smsSimCache.put(itemId, tmpCard);
						}
					}
				} catch (Exception e) {
				} finally {
					if (c != null)
						c.close();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shared by all instances and guarded by its own monitor. It maps an itemInfo row id to a slot
	 * and is never cleared here.
	 */
	private static HashMap<Integer, Integer> smsSimCache = new HashMap<Integer, Integer>();

	/**
	 * Checks the cache first, then reads network_type from itemInfo and subtracts 1; for example,
	 * a stored 2 gives slot 1. A missing row or failed query gives 0, and that 0 is cached as
	 * well, so the row is not queried again.
	 */
	private int lookupSmsSimId(int itemId) {
		synchronized (smsSimCache) {
			if (smsSimCache.containsKey(itemId)
					&& smsSimCache.get(itemId) != null) {
				return smsSimCache.get(itemId);
			}
			int result = 0;
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						Uri.parse("content://mms-sms/itemInfo"),
						new String[] { "network_type" }, "_id=" + itemId,
						null, null);
				if (c != null && c.moveToFirst()) {
					result = c.getInt(0) - 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			} finally {
				if (c != null)
					c.close();
			}
			smsSimCache.put(itemId, result);
			return result;

		}
	}

	/**
	 * Maps a call log _id to the raw sim_id read from that row, shared by all instances.
	 */
	private static HashMap<Integer, Integer> callSimCache = new HashMap<Integer, Integer>();
	public static int nowNetWorkCard = -1;

	/**
	 * Returns the call log's sim_id column unchanged; no toSimIndex conversion is applied. A
	 * missing row or failed query caches 0.
	 */
	private int lookupCallSimId(int callId) {
		synchronized (callSimCache) {
			if (callSimCache.containsKey(callId)
					&& callSimCache.get(callId) != null) {
				return callSimCache.get(callId);
			}
			int result = 0;
			Cursor c = null;
			try {
				c = context.getContentResolver().query(
						Uri.parse("content://logs/call"),
						new String[] { "sim_id" }, "_id=" + callId, null, null);
				if (c != null) {
					if (c.moveToFirst())
						result = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			callSimCache.put(callId, result);
			return result;
		}
	}

	@Override
	public int beginMMSConnectivity(Context context, int net_id) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		int[] errorFlag = { 0 };
		int subId = SubscriptionUtil.getSubIdForSlot(net_id);
		int resultInt = (Integer) ReflectUtils2.invokeMethodWithStatus(connectivityManager,
				"startUsingNetworkFeatureForSubscription", Integer.valueOf(0),
				errorFlag, new Class<?>[] { int.class, String.class, String.class },
				Integer.valueOf(0), "enableMMS", String.valueOf(subId));
		// fall back to the plain API when the reflective call reported an error
		if (errorFlag[0] != 0) {
			resultInt = connectivityManager.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "enableMMS");
		}
		return resultInt;
	}

	@Override
	public void endMMSConnectivity(Context context, int net_id) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		int[] errorFlag = { 0 };
		int subId = SubscriptionUtil.getSubIdForSlot(net_id);
		ReflectUtils2.invokeMethodWithStatus(connectivityManager,
				"stopUsingNetworkFeatureForSubscription", Integer.valueOf(0),
				errorFlag, new Class<?>[] { int.class, String.class, String.class },
				Integer.valueOf(0), "enableMMS", String.valueOf(subId));
		// fall back to the plain API when the reflective call reported an error
		if (errorFlag[0] != 0) {
			connectivityManager.stopUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, "enableMMS");
		}
	}

	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		ensurePhoneCards();
		// The clone is shallow: callers can change their copy's membership without affecting the
		// shared list, but the cards themselves are shared.
		ArrayList<TorvetraDualPhone> tempPhoneCards = (ArrayList<TorvetraDualPhone>) phoneCards
				.clone();
		return tempPhoneCards;
	}

	@Override
	public boolean doIpcallWithSdk14() {
		return true;
	}

	@Override
	public int getSimIdFromIntent(final SysIdType type, Intent intent) {
		int simId = 0;
		switch (type) {

		case CALL:
			simId = intent.getIntExtra(simColumns.getSubscriptionExtraKey(), 0);
			simId = simColumns.toSimIndex(type, simId, true);
			break;
		case SMS:
		case MMS:
			simId = intent.getIntExtra(simColumns.getSlotExtraKey(), 0);
			simId = simColumns.toSimIndex(type, simId, true);
			break;
		default:
			break;
		}
		return checkSimId(simId);
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList<TorvetraDualPhoneStateListener>();
		for (Map.Entry<TorvetraDualPhoneStateListener, ListenerEntry> e : listenerMap
				.entrySet()) {
			list.add(e.getKey());
		}
		return list;

	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager
				.checkService(Context.TELEPHONY_SERVICE));
	}

	@Override
	public String[] addSimIdColumnToProjection(final SysIdType type,
			String[] projection) {
		final String[] outProjection;
		if (projection == null)
			outProjection = null;
		else {
			outProjection = new String[projection.length + 1];
			for (int i = 0; i < projection.length; ++i) {
				outProjection[i] = projection[i];
			}
			switch (type) {
			case CALL:
				outProjection[outProjection.length - 1] = simColumns
						.getSlotKey();
				break;
			case SMS:
			case MMS:
				outProjection[outProjection.length - 1] = simColumns
						.getSubIdKey();
				break;
			default:
				break;
			}
		}
		return outProjection;
	}

	@Override
	public Object getSmsFragmentText(String origText) {
		ArrayList<String> list = SmsManager.getDefault()
				.divideMessage(origText);
		return list.clone();
	}
}
