/*
 * Adapts a dual-SIM device's two per-slot TelephonyManagers and two SimPhoneImpl objects to the
 * dual-SIM telephony interface it extends, covering calls, SMS, MMS and mobile data. The
 * constructor builds the shared phone list and stores the phone0 and phone1 managers in static
 * fields, which the static getActivePhoneId also reads, so an instance must exist before that call
 * or it throws NullPointerException. SMS and MMS rows carry the SIM under the phone_id column and
 * call rows under phoneid; setSimId, getSimId and addSimIdColumnToProjection keep to that split.
 * Phone-state listeners are registered on both phones at once through ListenerPair.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.PhoneFactory;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.SimPhoneImpl;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.SimPhoneStateListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualSimManager6 extends TorvetraDualTelephony {

	/**
	 * Static and reassigned by every constructor call, so all instances and the static helpers
	 * share the most recently fetched managers.
	 */
	private static TelephonyManager tmPhone0;
	private static TelephonyManager tmPhone1;
	public static final int PHONE_ID_DEFAULT = 0;
	public static final int PHONE_ID_SIM2 = 2;
	public static final int PHONE_ID_SIM1 = 1;
	public static final int DATA_ID_SIM2 = 2;
	public static final int DATA_ID_SIM1 = 1;
	public static final int DATA_ID_NONE = 0;
	public static final int SLOT_SIM2 = 2;
	public static final int SLOT_SIM1 = 1;
	public static final int SLOT_NONE = 0;
	public static final int SLOT_UNKNOWN = 1;
	public static final String EXTRA_PHONE_ID_CALL = "phoneid";
	public static final String EXTRA_PHONE_ID = "phone_id";
	/**
	 * Static list shared by every instance; initPhones fills it with two phones at index 0 and 1,
	 * and later instances reuse them.
	 */
	private static ArrayList<TorvetraDualPhone> phoneInstances = new ArrayList<TorvetraDualPhone>();
	public static int currentPhoneId = -1;
	/**
	 * Per-instance map from a caller's listener to its pair of per-slot wrappers; its keys are
	 * what getAllPhoneStateListeners reports.
	 */
	private final Map<TorvetraDualPhoneStateListener, ListenerPair> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerPair>();
	public final Context appContext;

    /**
     * Holds one wrapper per slot for a caller's listener; the slot field stores the events value
     * last passed to listen, which listen compares to skip repeat registrations.
     */
    class ListenerPair {
		SimPhoneStateListener primaryListener;
		SimPhoneStateListener secondaryListener;
		int slot;

        public ListenerPair(TorvetraDualPhoneStateListener h, int slot) {
			primaryListener = new SimPhoneStateListener(h, 0);
			secondaryListener = new SimPhoneStateListener(h, 1);
		    this.slot = slot;
		}
	}

	public DualSimManager6(Context context) {
		appContext = context.getApplicationContext();
		initPhones();
		tmPhone0 = (TelephonyManager) this.appContext.getSystemService("phone0");
		tmPhone1 = (TelephonyManager) this.appContext.getSystemService("phone1");
	}

	// Maps a phone type to a slot index and records it in currentPhoneId.
	private static int resolvePhoneIdForType(int phoneType) {
		// Returns the same value it stores; a CDMA type yields 0 and a GSM type 1, so the result
		// follows the phone type, not which manager was asked.
		int result = 0;
        if (TelephonyManager.PHONE_TYPE_CDMA == phoneType) {
		    currentPhoneId = 0;
		} else if (TelephonyManager.PHONE_TYPE_GSM == phoneType) {
		    currentPhoneId = 1;
		    result = 1;
		} else {
		    currentPhoneId = -1;
		    result = -1;
		}
        return result;
	}
	
	/**
	 * A data-connected phone1 wins over phone0; only when neither has data does SIM readiness
	 * decide, and only exactly one ready SIM gives an answer. For example, phone1 connected with a
	 * CDMA type returns 0, and both SIMs ready with no data returns -1.
	 */
	public static int getActivePhoneId(Context ctx) {
		if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone1.getDataState()) {
		    return resolvePhoneIdForType(tmPhone1.getPhoneType());
		} else if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone0.getDataState()) {
		    return resolvePhoneIdForType(tmPhone0.getPhoneType());
		}
		int i = android.telephony.TelephonyManager.SIM_STATE_READY;
		final Boolean isCard0Ready = tmPhone0.getSimState() == i;
		final Boolean isCard1Ready = tmPhone1.getSimState() != i ? false : true;

		if (isCard0Ready.booleanValue() && !isCard1Ready.booleanValue()) {
			return resolvePhoneIdForType(tmPhone0.getPhoneType());
		} else if (!isCard0Ready.booleanValue() && isCard1Ready.booleanValue()) {
			return resolvePhoneIdForType(tmPhone1.getPhoneType());
		}
		return -1;
	}

	private void initPhones() {
		if (phoneInstances == null) {
			phoneInstances = new ArrayList();
		}
		// A list with fewer than two entries is cleared and rebuilt, so afterwards index 0 holds
		// slot 0 and index 1 holds slot 1.
		if (phoneInstances.size() < 2) {
			phoneInstances.clear();
			SimPhoneImpl phone0 = new SimPhoneImpl(0, this);
			SimPhoneImpl phone1 = new SimPhoneImpl(1, this);
			phoneInstances.add(phone0);
			phoneInstances.add(phone1);
		}
	}

	@Override
	public int getConnectActionCardId(Intent intent) {
		return intent.getIntExtra("phone_id", 0);
	}

	@Override
	public int getSimIdFromIntent(SysIdType type, Intent intent) {
		return checkSimId(intent.getIntExtra("phone_id", 0));
	}

	@Override
	public int getSimId(SysIdType type, Cursor cursor) {
		int phoneId = 0;
		switch (type) {
		case SMS:
		case MMS:
			phoneId = cursor.getInt(cursor.getColumnIndex("phone_id"));
			break;
		case CALL:
			phoneId = cursor.getInt(cursor.getColumnIndex("phoneid"));
			break;
		}
		return checkSimId(phoneId);
	}

	@Override
	public int getSimId(SysIdType type, Cursor cursor, int position) {
		int phoneId = 0;
		switch (type) {
		case SMS:
		case MMS:
			phoneId = cursor.getInt(position);
			break;
		case CALL:
			phoneId = cursor.getInt(position);
			break;
		}
		return checkSimId(phoneId);
	}

	@Override
	public int getCurrentNetCard(Context context) {
		int phoneId;
		try {
			// Asks for the default data phone id through a method found by reflection; any failure
			// is treated as 0.
			Method byid = tmPhone0.getClass().getDeclaredMethod("getDefaultDataPhoneId", new Class[] { Context.class });
			phoneId = ((Integer) byid.invoke(tmPhone0, new Object[] { context })).intValue();
		} catch (Exception e) {
			e.printStackTrace();
			phoneId = 0;
		}

		// Returns 1 only when the default data phone is nonzero and phone1 has a data connection;
		// for example default 1 with phone1 idle returns 0, as does every other case.
		if (phoneId == 0) {
			if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone0.getDataState()) {
				return 0;
			}
		} else if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone1.getDataState()) {
			return 1;
		}
		return 0;
	}

	@Override
	public int beginMMSConnectivity(Context context, int phoneId) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");

		int result = 0;
		try {
			String MMS_FLAG1   = "enableMMS";
			// The per-slot MMS feature name comes from PhoneFactory.getFeature; network type 0 is
			// ConnectivityManager.TYPE_MOBILE. Any exception returns 0.
			Method m = PhoneFactory.class.getDeclaredMethod("getFeature", new Class[] { String.class, Integer.TYPE });
			String feature = (String) m.invoke(null, new Object[] { MMS_FLAG1, phoneId });
			result = manager.startUsingNetworkFeature(0, feature);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getSmsFragmentText(String body) {
		return SmsManager.getDefault().divideMessage(body).clone();
	}


	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		initPhones();
		// A shallow copy: callers can reorder or drop entries without changing the shared list,
		// but the phone objects themselves are shared.
		return (ArrayList<TorvetraDualPhone>) phoneInstances.clone();
	}

	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int events) {
		initPhones();
		ListenerPair pair = listenerMap.get(listener);
		if (pair == null) {
		    pair = new ListenerPair(listener, events);
		    listenerMap.put(listener, pair);
		} else {
		    // Events 0 drops the listener from the map yet still falls through so both phones
		    // receive 0; an unchanged events value returns before touching the phones. For
		    // example, registered with 32 then called with 0: removed, value set to 0, both phones
		    // get 0.
		    if (events == 0) {
		        listenerMap.remove(listener);
		    }
		    if (events == pair.slot) {
		        return;
		    }
		    pair.slot = events;
		}

		phoneInstances.get(0).listen(pair.primaryListener, events);
		phoneInstances.get(1).listen(pair.secondaryListener, events);
	}

	@Override
	public void setSimId(SysIdType type, ContentValues values, int slot) {
		// Out-of-range slots are clamped to 0, so slot 2 is stored as 0.
		if (slot < 0 || slot > 1) {
			slot = 0;
		}
		switch (type) {
		case SMS:
		case MMS:
			values.put("phone_id", Integer.valueOf(slot));
			return;
		case CALL:
			values.put("phoneid", Integer.valueOf(slot));
			return;
		}
	}

	@Override
	public boolean setMobileDataState(Context context, boolean state, boolean showSettings) {
	    boolean result = false;
	    try {
	        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
		    // Reached by reflection; true is returned only when this invoke completes without
		    // throwing, and false in every other case whether or not settings are shown.
		    Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
	        method.setAccessible(true);
		    method.invoke(manager, new Object[] { Boolean.valueOf(state) });
			result = true;
	    } catch (Exception e) {
		    e.printStackTrace();
		    if (showSettings) {
			    Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
			    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
			    // non-activity context.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
				    context.startActivity(intent);
			    } catch (Exception localException2) {
				    localException2.printStackTrace();
			    }
		    }
		    result = false;
	    }              
	    return result;
	}

	@Override
	public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
		// A null projection is passed back as null, which a ContentResolver query treats as all
		// columns, so the SIM column is still returned.
		if (projection == null) {
			return null;
		}
		// Copies the projection and appends one column; for example {_id, body} for SMS becomes
		// {_id, body, phone_id}. Other types leave the last entry null.
		String[] result = new String[projection.length + 1];
		int i = 0;
		while (i < projection.length) {
			result[i] = projection[i];
			i += 1;
		}
		switch (type) {
		case SMS:
		case MMS:
			result[(result.length - 1)] = "phone_id";
			return result;
		case CALL:
			result[(result.length - 1)] = "phoneid";
			return result;
		}
		return result;
	}

	@Override
	public int getCurrentMobileState(Context context) {
		try {
			Context ctx = context.getApplicationContext();
			ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService("connectivity");
			if (manager.getMobileDataEnabled()) {
				return 1;
			}
			return 0;
		} catch (Exception localException) {
		}
		return -1;
	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
	}

	@Override
	public void endMMSConnectivity(Context context, int slot) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
		String MMS_FLAG1 = "enableMMS0";
		if (slot == 0) {
			manager.stopUsingNetworkFeature(0, MMS_FLAG1);
		} else {
		    MMS_FLAG1 = "enableMMS1";
			manager.stopUsingNetworkFeature(0, MMS_FLAG1);
		}
	}

	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList();
		for (Map.Entry<TorvetraDualPhoneStateListener, ListenerPair> entry : listenerMap.entrySet()) {
			list.add(entry.getKey());
		}
		return list;
	}

	/**
	 * Same data-connection checks as the start of getActivePhoneId, without the SIM-readiness
	 * fallback; -1 when neither phone has data.
	 */
	public int getDataPhoneId(Context ctx) {
		if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone1.getDataState()) {
		    return resolvePhoneIdForType(tmPhone1.getPhoneType());
		} else if (android.telephony.TelephonyManager.DATA_CONNECTED == tmPhone0.getDataState()) {
		    return resolvePhoneIdForType(tmPhone0.getPhoneType());
		}
		return -1;
	}
}
