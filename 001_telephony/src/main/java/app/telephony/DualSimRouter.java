/*
 * Routes dual-SIM work (APN data, MMS, calls, messages, phone-state listeners and mobile data)
 * between two per-card helpers. The constructor stores both TelephonyManagers ("phone" and
 * "phone2") in static fields. It rebuilds the static sims list and registers one SIM-state
 * receiver. Call, SMS and MMS rows record the slot in a "network" or "mode" column as 2 - slot.
 * onValuesChanged writes that value, and onCursorResult and onCursorResultWithIndex turn it back
 * into a slot. Listener subscriptions are kept in sessions, one relay per card, so updateListener
 * can re-register or unregister them. Because sims, currentSlot and the managers are static, each
 * new instance replaces the state of the previous one.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualSimRouter extends NetworkController {
	/**
	 * Slot codes: 0 means none, 1 means primary, and 2 is the alternate slot, which is also the
	 * default.
	 */
	public static final int SLOT_NONE = 0;
	public static final int SLOT_PRIMARY = 1;
	public static final int SLOT_ALT = 2;
	public static final int SLOT_DEFAULT = SLOT_ALT;
	public static final int TYPE_GSM = 1;
	public static final int TYPE_NONE = 0;
	public static final int DELIVERED_BY_DEFAULT = 2;
	public static final int DELIVERED_BY_PRIMARY = 1;
	public static final String MODE_COLUMN = "mode";
	public static final String NETWORK_COLUMN = "network";

	/**
	 * Static, so each constructor call overwrites the managers every instance uses.
	 */
	private static TelephonyManager primaryTelephony;
	private static TelephonyManager secondaryTelephony;

	/**
	 * Shared by all instances; getHandlers hands out copies, but helpers added here are seen by
	 * every caller.
	 */
	public static ArrayList<TelephonyHelper> sims = new ArrayList<TelephonyHelper>();
	/**
	 * Last slot picked by setCurrentSlot; -1 means no slot is known, and it stays -1 until a data
	 * or SIM-ready check resolves one.
	 */
	public static int currentSlot = -1;
	/**
	 * The receiver registered by the latest constructor on the application context.
	 */
	private static SimStateReceiver simReceiver;

	/**
	 * Each callback's two relays and its last event mask, so a later updateListener call can tell
	 * a change from a repeat.
	 */
	final Map<PhoneStateCallback, SubscriberState> sessions = new HashMap<PhoneStateCallback, SubscriberState>();
	final Context context;

	public DualSimRouter(Context context) {
		// The application context is kept because the receiver registered below outlives any
		// single activity.
		this.context = context.getApplicationContext();
		// Clearing first makes ensureSims build a fresh pair against the managers fetched just
		// below.
		sims.clear();
		primaryTelephony = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		secondaryTelephony = (TelephonyManager) this.context
				.getSystemService("phone2");
		ensureSims();
		registerSimReceiver();
	}

	// Maps a phone type (2 = CDMA, 1 = GSM) to a slot index and remembers it
	private static int setCurrentSlot(int primarySlot) {
		if (2 == primarySlot) {
			currentSlot = 0;
			return 0;
		} else if (1 == primarySlot) {
			currentSlot = 1;
			return 1;
		} else {
			currentSlot = -1;
			return -1;
		}
	}

	final void ensureSims() {
		if (sims == null) {
			sims = new ArrayList<TelephonyHelper>();
		}

		// The list is filled only while it holds fewer than two entries. Index 0 receives the
		// SecondarySimPhone when the primary manager reports GSM, and a SimPhone2 otherwise.
		if (sims.size() < 2) {
			if (primaryTelephony.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
				SecondarySimPhone secondary = new SecondarySimPhone(0, this);
				SimPhone2 primary = new SimPhone2(1, this);
				sims.add(secondary);
				sims.add(primary);
			} else {
				SimPhone2 primary = new SimPhone2(0, this);
				SecondarySimPhone secondary = new SecondarySimPhone(1, this);
				sims.add(primary);
				sims.add(secondary);
			}
		}
	}

	private void registerSimReceiver() {
		// The previous receiver is unregistered before the new one is added, so repeated
		// construction leaves a single active receiver.
		if (simReceiver != null) {
			context.unregisterReceiver(simReceiver);
		}
		SimStateReceiver receiver = new SimStateReceiver(this);
		context.registerReceiver(receiver, new IntentFilter(
				"android.intent.action.SIM_STATE_CHANGED"));
		simReceiver = receiver;
	}

	@Override
	public int handleIntent(Intent intent) {
		String apnType = intent.getStringExtra("extraInfo");
		if ("ctwap".equals(apnType)) {
			return SLOT_NONE;
		} else {
			return SLOT_PRIMARY;
		}
	}

	@Override
	public int onIntentReceived(ServiceType service, Intent intent) {
		switch (service) {
		case CALL: {
			String type = intent.getStringExtra("phone");
			if (!type.equals("CDMA")) {
				return SLOT_PRIMARY;
			}
			break;
		}
		case SMS:
		case MMS: {
			int deliveredBy = intent.getIntExtra("deliveredBy", SLOT_ALT);
			if (deliveredBy == SLOT_PRIMARY) {
				return SLOT_PRIMARY;
			}
			break;
		}
		}
		return SLOT_NONE;
	}

	@Override
	public int onCursorResult(ServiceType service, Cursor cursor) {
		int value;
		switch (service) {
		case CALL:
			value = cursor.getInt(cursor.getColumnIndex(NETWORK_COLUMN));
			break;
		case SMS:
		case MMS:
			value = cursor.getInt(cursor.getColumnIndex(MODE_COLUMN));
			break;
		default:
			value = SLOT_NONE;
		}
		// This undoes the 2 - slot storage: a stored 2 becomes 0 and a stored 1 becomes 1 before
		// clampFlag. Services other than call, SMS or MMS start from 0 and yield 2 - 0 = 2.
		return clampFlag(SLOT_ALT - value);
	}

	@Override
	public int onCursorResultWithIndex(ServiceType service, Cursor cursor,
			int columnIndex) {
		int value;
		switch (service) {
		case CALL:
			value = cursor.getInt(columnIndex);
			break;
		case SMS:
		case MMS:
			value = cursor.getInt(columnIndex);
			break;
		default:
			value = SLOT_NONE;
		}
		return clampFlag(SLOT_ALT - value);
	}

	@Override
	public int getFeatureStatus(Context c) {
		if (2 == secondaryTelephony.getDataState()) {
			currentSlot = setCurrentSlot(secondaryTelephony.getPhoneType());
			return currentSlot;
		} else if (2 == primaryTelephony.getDataState()) {
			currentSlot = setCurrentSlot(primaryTelephony.getPhoneType());
			return currentSlot;
		} else {
			Boolean z = primaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
			Boolean z1 = secondaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
			if (z && !z1) {
				currentSlot = setCurrentSlot(primaryTelephony.getPhoneType());
				return currentSlot;
			} else if (!z && z1) {
				currentSlot = setCurrentSlot(secondaryTelephony.getPhoneType());
				return currentSlot;
			} else {
				return currentSlot;
			}
		}
	}

	@Override
	public int enableMmsFeature(Context c, int slot) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		boolean z = primaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		boolean z1 = secondaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		// The slot chooses between "enableMMS" and "enableMMS2" only when both SIMs are READY.
		// With one or no ready SIM, "enableMMS" is always used, whatever the slot.
		return Boolean.valueOf(z).booleanValue()
				&& Boolean.valueOf(z1).booleanValue() ? slot == 0 ? cm
				.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS") : cm.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, "enableMMS2")
				: cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS");
	}

	@Override
	public Object divideSmsMessage(String text) {
		// The divided parts are returned as a copy of the list SmsManager produced.
		return SmsManager.getDefault().divideMessage(text).clone();
	}

	@Override
	public ArrayList<TelephonyHelper> getHandlers() {
		ensureSims();
		// A shallow copy, so callers can reorder or drop entries without changing the shared list;
		// the helpers inside are the same objects.
		return (ArrayList<TelephonyHelper>) sims.clone();
	}

	/**
	 * Holds one relay per card, tagged 0 and 1, so a single callback learns which card an event
	 * came from.
	 */
	class SubscriberState {
		public SubscriberState(PhoneStateCallback handler, int events) {
			displayCard = new PhoneStateRelay(handler, 0);
			digitalCard = new PhoneStateRelay(handler, 1);
			eventMask = events;
		}

		PhoneStateRelay displayCard;
		PhoneStateRelay digitalCard;
		int eventMask;
	}

	@Override
	public void updateListener(PhoneStateCallback handler, int events) {
		ensureSims();
		SubscriberState state = sessions.get(handler);
		if (state == null) {
			state = new SubscriberState(handler, events);
			sessions.put(handler, state);
		} else {
			if (events == PhoneStateListener.LISTEN_NONE)
				sessions.remove(handler);
			if (events == state.eventMask)
				return;
			state.eventMask = events;
		}
		sims.get(0).listenPhoneState(state.displayCard, events);
		sims.get(1).listenPhoneState(state.digitalCard, events);
	}

	@Override
	public void onValuesChanged(ServiceType service, ContentValues values,
			int slot) {
		// Any slot outside 0..1 is treated as 0, so slot 5 is stored as 2 - 0 = 2 and slot 1 as 1.
		if (slot < 0 || slot > SLOT_PRIMARY)
			slot = SLOT_NONE;

		// the columns store 2 - slot
		switch (service) {
		case CALL:
			values.put(NETWORK_COLUMN, SLOT_ALT - slot);
			break;
		case SMS:
		case MMS:
			values.put(MODE_COLUMN, SLOT_ALT - slot);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean setMobileData(Context c, boolean flag, boolean broadcast) {
		try {
			ConnectivityManager cm = (ConnectivityManager) c
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			Method method = ConnectivityManager.class
					.getDeclaredMethod("setMobileDataEnabled",
							new Class[] { Boolean.TYPE });
			method.setAccessible(true);
			method.invoke(cm, new Object[] { Boolean.valueOf(flag) });
			return true;
		} catch (Exception error) {
		}
		return false;
	}

	@Override
	public String[] filterArguments(ServiceType service, String[] projection) {
		if (projection == null) {
			return null;
		} else {
			String[] temp = new String[projection.length + 1];
			for (int i = 0; i < projection.length; i++) {
				temp[i] = projection[i];
			}
			switch (service) {
			case CALL:
				temp[temp.length - 1] = NETWORK_COLUMN;
				break;
			case SMS:
			case MMS:
				temp[temp.length - 1] = MODE_COLUMN;
				break;
			default:
			}
			return temp;
		}
	}

	@Override
	public int getMobileDataState(Context arg0) {
		try {
			ConnectivityManager cm = (ConnectivityManager) arg0
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			return cm.getMobileDataEnabled() ? 1 : 0;
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public ITelephony getTelephony() {
		return ITelephony.Stub.asInterface(ServiceManager
				.checkService("phone"));
	}

	@Override
	public void disableMmsFeature(Context c, int primarySim) {
		ConnectivityManager cm = (ConnectivityManager) c
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		boolean z = primaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		boolean z1 = secondaryTelephony.getSimState() == TelephonyManager.SIM_STATE_READY;
		if (Boolean.valueOf(z).booleanValue()
				&& Boolean.valueOf(z1).booleanValue()) {
			if (primarySim == 0)
				cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS");
			else
				cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
						"enableMMS2");
		} else {
			cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
					"enableMMS");
		}
	}

	@Override
	public ArrayList<PhoneStateCallback> newHandlerList() {
		ArrayList<PhoneStateCallback> handlers = new ArrayList<PhoneStateCallback>();
		for (Map.Entry<PhoneStateCallback, SubscriberState> entry : sessions
				.entrySet())
			handlers.add(entry.getKey());
		return handlers;
	}

	/**
	 * Uses the same data-connected order as getFeatureStatus, with no SIM-ready fallback. It
	 * returns -1 when neither card has a data link, and then leaves currentSlot untouched.
	 */
	public int getDataSlot(Context c) {
		if (2 == secondaryTelephony.getDataState()) {
			int current = setCurrentSlot(secondaryTelephony.getPhoneType());
			return current;
		} else if (2 == primaryTelephony.getDataState()) {
			int current = setCurrentSlot(primaryTelephony.getPhoneType());
			return current;
		}else{
			return -1;
		}
	}
}
