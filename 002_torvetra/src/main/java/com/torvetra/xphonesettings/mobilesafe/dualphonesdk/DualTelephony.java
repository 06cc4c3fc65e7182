/*
 * Holds the two slot phones and answers device-wide dual-SIM questions: which card carries data,
 * which card a call, SMS or MMS row or broadcast belongs to, and how MMS connectivity is used per
 * card. The card list, both TelephonyManagers, the last chosen data card and the SIM-state
 * receiver are static, so a new instance clears and replaces what earlier ones set. Per-caller
 * listeners are fanned out to both slot phones through ListenerEntry. Database rows store the card
 * as 2 - slot in the network or mode column.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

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
import app.telephony.SecondarySimPhone;
import app.telephony.SimPhone2;
import app.telephony.SimStateReceiver;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DualTelephony extends TorvetraDualTelephony {

	/**
	 * These have the same values as the TelephonyManager constants, so they compare directly with
	 * its results.
	 */
	public static final int CALL_STATE_IDLE = 0;
	public static final int CALL_STATE_OFFHOOK = 2;
	public static final int CALL_STATE_RINGING = 1;

	public static final int DATA_CONNECTED = 2;
	public static final int DATA_CONNECTING = 1;
	public static final int DATA_DISCONNECTED = 0;

	public static final int PHONE_TYPE_CDMA = 2;
	public static final int PHONE_TYPE_GSM = 1;

	private static TelephonyManager telephonyManager;

	private static TelephonyManager telephonyManager2;

	public static final String sysCallColumnName = "network";// SIM1 -> 2, SIM2 -> 1
	public static final String sysSMSColumnName = "mode";// SIM1 -> 2, SIM2 -> 1

	public static ArrayList<TorvetraDualPhone> phoneCardsList = new ArrayList();

	/**
	 * Stays -1 until selectNetWorkCard first runs, then holds the last card it chose.
	 * getCurrentNetCard returns it when the SIM states do not settle the answer.
	 */
	public static int nowNetWorkCard = -1;
	public final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerEntry>();
	public final Context context;


	public DualTelephony(Context context) {
		this.context = context.getApplicationContext();
		// Clearing first makes initPhoneCards rebuild the static list with phones bound to this
		// instance.
		phoneCardsList.clear();
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		// Context.TELEPHONY_SERVICE + "2" requests the "phone2" service, which the methods below
		// use as the second card's manager.
		telephonyManager2 = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE + "2");
		initPhoneCards();

		registerSimStateReceiver();
	}


	/**
	 * The card is chosen by phone type, not by which manager reported it: CDMA gives 0, GSM gives
	 * 1 and anything else gives -1. The choice is also stored in nowNetWorkCard.
	 */
	private static int selectNetWorkCard(int phoneType) {

		int nowCard = -1;
		if (PHONE_TYPE_CDMA == phoneType) {
			nowNetWorkCard = 0;
			nowCard = 0;
		} else if (PHONE_TYPE_GSM == phoneType) {
			nowNetWorkCard = 1;
			nowCard = 1;
		} else {
			nowNetWorkCard = -1;
			nowCard = -1;
		}
		return nowCard;
	}


	public final void initPhoneCards() {
		if (phoneCardsList == null) {
			phoneCardsList = new ArrayList<TorvetraDualPhone>();
		}

		// Fills the list only when it has fewer than two entries, so repeated calls from listen
		// and getPhoneCardsList keep the existing phones. The default manager's phone type sets
		// the order: GSM puts SecondarySimPhone at slot 0 and SimPhone2 at slot 1, and any other
		// type swaps them.
		if (phoneCardsList.size() < 2) {

			if (telephonyManager.getPhoneType() == PHONE_TYPE_GSM) {
				SecondarySimPhone gsmPhone = new SecondarySimPhone(0, DualTelephony.this);
				SimPhone2 cdmaPhone = new SimPhone2(1, DualTelephony.this);
				phoneCardsList.add(gsmPhone);
				phoneCardsList.add(cdmaPhone);
			} else {
				SimPhone2 cdmaPhone = new SimPhone2(0, DualTelephony.this);
				SecondarySimPhone gsmPhone = new SecondarySimPhone(1, DualTelephony.this);
				phoneCardsList.add(cdmaPhone);
				phoneCardsList.add(gsmPhone);
			}

		}

	}


	private static SimStateReceiver simStateReceiver;

	private void registerSimStateReceiver() {
		// The previous receiver, held statically, is unregistered first, so only the newest
		// instance's receiver gets SIM_STATE_CHANGED.
		if (simStateReceiver != null) {
			context.unregisterReceiver(simStateReceiver);
		}
		simStateReceiver = new SimStateReceiver(this);
		context.registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
	}


	@Override
	public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
		// A null projection stays null, which means all columns, so no sim-id column is added.
		// Otherwise the column goes last: ["_id","date"] with SMS becomes ["_id","date","mode"],
		// and an unlisted type leaves the extra entry null.
		if (projection == null) {
			return null;
		}

		String temp[] = new String[projection.length + 1];
		for (int i = 0; i < projection.length; i++) {
			temp[i] = projection[i];
		}

		switch (type) {
		case CALL:
			temp[temp.length - 1] = sysCallColumnName;
			break;

		case SMS:
			temp[temp.length - 1] = sysSMSColumnName;
			break;

		case MMS:
			temp[temp.length - 1] = sysSMSColumnName;
			break;
		default:
			break;
		}

		return temp;
	}


	@Override
	public int beginMMSConnectivity(Context context, int card_id) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		Boolean ready0 = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
		Boolean ready1 = (telephonyManager2.getSimState() == TelephonyManager.SIM_STATE_READY);

		// Per-card features are used only when both SIMs are ready: card 0 gets enableMMS and any
		// other id gets enableMMS2. With fewer than two ready SIMs, enableMMS is used whatever
		// card_id is.
		if (Boolean.valueOf(ready0) && Boolean.valueOf(ready1)) {
			if (card_id == 0) {
				return cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
			} else {
				return cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
			}
		} else {
			return cm.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		}

	}


	@Override
	public void endMMSConnectivity(Context context, int card_id) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		Boolean ready0 = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
		Boolean ready1 = (telephonyManager2.getSimState() == TelephonyManager.SIM_STATE_READY);

		// Mirrors beginMMSConnectivity, so the feature stopped is the one started for the same
		// card_id and SIM states.
		if (Boolean.valueOf(ready0) && Boolean.valueOf(ready1)) {

			if (card_id == 0) {
				cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
			} else {
				cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
			}
		} else {
			cm.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
		}
	}


	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> result = new ArrayList<TorvetraDualPhoneStateListener>();

		Iterator<Map.Entry<TorvetraDualPhoneStateListener, ListenerEntry>> iterator = listenerMap.entrySet().iterator();
		while (iterator.hasNext()) {
			result.add(iterator.next().getKey());
		}

		return result;
	}


	@Override
	public int getConnectActionCardId(Intent intent) {
		int cardId = 0;

		// Only an extraInfo of ctwap maps to card 0. Any other value, or a missing extra, gives
		// card 1.
		String apnName = intent.getStringExtra("extraInfo");

		if ("ctwap".equals(apnName)) {
			cardId = 0;
		} else {
			cardId = 1;
		}

		return cardId;
	}


	@Override
	public int getCurrentMobileState(Context context) {
		int mod = -1;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// Returns 1 when mobile data is on, 0 when it is off, and -1 when the query throws.
			boolean isOpen = cm.getMobileDataEnabled();
			if (isOpen) {
				mod = 1;
			} else {
				mod = 0;
			}
		} catch (Exception e) {
			mod = -1;
		}
		return mod;
	}


	@Override
	public int getCurrentNetCard(Context context) {
		int cardIdReturn = -1;
		// The second manager is checked first, so if both report DATA_CONNECTED, its phone type
		// decides.
		int dataState1 = telephonyManager2.getDataState();
		if (DATA_CONNECTED == dataState1) {
			cardIdReturn = selectNetWorkCard(telephonyManager2.getPhoneType());
		} else {
			int dataState0 = telephonyManager.getDataState();
			if (DATA_CONNECTED == dataState0) {
				cardIdReturn = selectNetWorkCard(telephonyManager.getPhoneType());
			} else {
				// With neither card connected, exactly one ready SIM decides the card. With both
				// or neither ready, the last stored choice is returned, which is -1 if none was
				// ever made.
				Boolean ready0 = (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
				Boolean ready1 = (telephonyManager2.getSimState() == TelephonyManager.SIM_STATE_READY);

				if (ready0 && Boolean.valueOf(!ready1).booleanValue()) {
					cardIdReturn = selectNetWorkCard(telephonyManager.getPhoneType());
					return cardIdReturn;
				} else if (Boolean.valueOf(!ready0).booleanValue() && ready1) {
					cardIdReturn = selectNetWorkCard(telephonyManager2.getPhoneType());
					return cardIdReturn;
				}
				return nowNetWorkCard;
			}
		}
		return cardIdReturn;
	}


	/**
	 * Runs the same two data-state checks as getCurrentNetCard but without the SIM-readiness step,
	 * so it returns -1 when neither card is connected.
	 */
	public int getCurrentNetCardWithUnknowState(Context context) {
		int cardIdReturn = -1;
		int dataState1 = telephonyManager2.getDataState();
		if (DATA_CONNECTED == dataState1) {
			cardIdReturn = selectNetWorkCard(telephonyManager2.getPhoneType());
			return cardIdReturn;
		} else {
			int dataState0 = telephonyManager.getDataState();
			if (DATA_CONNECTED == dataState0) {
				cardIdReturn = selectNetWorkCard(telephonyManager.getPhoneType());
				return cardIdReturn;
			}
		}

		return cardIdReturn;
	}


	@Override
	public ITelephony getDefaultTelephonyService() {
		ITelephony iTelephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));

		return iTelephony;
	}


	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		initPhoneCards();

		// The copy is shallow: callers can reorder or remove entries without changing the static
		// list, but they share the phone objects.
		ArrayList<TorvetraDualPhone> ret = (ArrayList<TorvetraDualPhone>) phoneCardsList.clone();

		return ret;
	}


	@Override
	public int getSimId(SysIdType type, Cursor cursor) {
		int index;
		int simId = 0;

		switch (type) {
		case CALL:
			index = cursor.getColumnIndex(sysCallColumnName);
			simId = cursor.getInt(index);
			break;

		case SMS:
			index = cursor.getColumnIndex(sysSMSColumnName);
			simId = cursor.getInt(index);
			break;

		case MMS:
			index = cursor.getColumnIndex(sysSMSColumnName);
			simId = cursor.getInt(index);
			break;
		default:
			break;
		}

		// Rows store 2 - slot, so a stored 2 gives 2 - 2 = 0 and a stored 1 gives 1 before
		// checkSimId. An unlisted type leaves simId at 0, which becomes 2.
		simId = checkSimId(2 - simId);
		return simId;
	}


	/**
	 * Uses the same mapping as the other getSimId, for callers that already hold the column index.
	 */
	@Override
	public int getSimId(SysIdType type, Cursor cursor, int index2) {
		int simId = 0;

		switch (type) {
		case CALL:
			simId = cursor.getInt(index2);
			break;

		case SMS:
			simId = cursor.getInt(index2);
			break;

		case MMS:
			simId = cursor.getInt(index2);
			break;
		default:
			break;
		}

		simId = checkSimId(2 - simId);
		return simId;
	}


	@Override
	public int getSimIdFromIntent(TorvetraDualTelephony.SysIdType type, Intent intent) {

		int simId = 0;
		switch (type) {
		case CALL:
			// The intent must carry a phone string extra, since equals is called on it. Only CDMA
			// maps to slot 0.
			if (intent.getStringExtra("phone").equals("CDMA")) {
				simId = 0;
			} else {
				simId = 1;
			}
			break;
		case MMS:
		case SMS:

			// A missing deliveredBy reads as 2, so only an explicit 1 maps to slot 1.
			if (intent.getIntExtra("deliveredBy", 2) == 1) {
				simId = 1;
			} else {

				simId = 0;
			}
			break;
		default:
			break;
		}

		return simId;
	}


	@Override
	public Object getSmsFragmentText(String text) {

		Object obj = null;
		// divideMessage splits the text into SMS-sized parts, and the clone is returned as a plain
		// Object.
		obj = SmsManager.getDefault().divideMessage(text).clone();
		return obj;
	}


	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int events) {
		initPhoneCards();

		ListenerEntry entry = listenerMap.get(listener);
		if (entry == null) {
			entry = new ListenerEntry(listener, events);
			listenerMap.put(listener, entry);
		} else {
			// LISTEN_NONE removes the entry but still falls through, so both slots are told
			// LISTEN_NONE and stop delivering, unless the entry already had LISTEN_NONE.
			if (events == PhoneStateListener.LISTEN_NONE) {
				listenerMap.remove(listener);
			}

			if (events == entry.events) {
				return;
			}

			entry.events = events;
		}

		// Both slot phones get the same mask, each with its own wrapper carrying the slot index.
		// initPhoneCards above guarantees at least two entries here.
		phoneCardsList.get(0).listen(entry.slot0Listener, events);
		phoneCardsList.get(1).listen(entry.slot1Listener, events);

	}


	@Override
	public boolean setMobileDataState(Context context, boolean mobileDataEnabled, boolean useCard2) {
		boolean class2 = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The setter is called by reflection. true means the call did not throw; false covers
			// a missing method or a refused call.
			Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
					boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(connectivityManager, mobileDataEnabled);
			class2 = true;
		} catch (Exception e) {
		}

		return class2;
	}


	@Override
	public void setSimId(SysIdType type, ContentValues values, int simId) {

		// Out-of-range ids fall back to slot 0, and then 2 - simId is stored: slot 0 becomes 2 and
		// slot 1 becomes 1, the reverse of getSimId.
		if (simId < 0 || simId > 1) {
			simId = 0;
		}

		switch (type) {
		case CALL:
			values.put(sysCallColumnName, 2 - simId);
			break;

		case SMS:
			values.put(sysSMSColumnName, 2 - simId);
			break;

		case MMS:
			values.put(sysSMSColumnName, 2 - simId);
			break;
		default:
			break;
		}

	}

	/**
	 * Registration record for one caller listener: one wrapper per slot, plus the last event mask
	 * passed to the slots, which listen compares against.
	 */
	public class ListenerEntry {

		public ListenerEntry(TorvetraDualPhoneStateListener listener, int events) {

			slot0Listener = new SimPhoneStateListener(listener, 0);
			slot1Listener = new SimPhoneStateListener(listener, 1);
			this.events = events;
		}

		public SimPhoneStateListener slot0Listener;

		public SimPhoneStateListener slot1Listener;

		public int events;

	}

}
