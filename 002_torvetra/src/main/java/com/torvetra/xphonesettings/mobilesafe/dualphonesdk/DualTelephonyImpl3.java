/*
 * Implements the dual-SIM telephony interface for exactly two slots. One phone object per slot is
 * kept in a static list that all instances share, and it is rebuilt whenever it holds fewer than
 * two entries. Slot-aware work goes through these phones: their data and SIM states pick the
 * current network card, and each caller's listener fans out to one listener per slot, tracked in
 * listenerPairs. SIM ids stored in database rows are translated through a SimIdHelper created in
 * the constructor, which calls back into getSystemId. getSystemId loads the system ids once from a
 * vendor class by reflection.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualTelephonyImpl3 extends TorvetraDualTelephony {

	/**
	 * Static, so every instance sees the same two phones; index 0 is the first slot and index 1
	 * the second.
	 */
	private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();
	
	public static final int CALL_STATE_IDLE = 0;
	public static final int CALL_STATE_OFFHOOK = 2;    
	public static final int CALL_STATE_RINGING = 1;
	public static final int DATA_CONNECTED = 2;
	public static final int DATA_CONNECTING = 1;    
	public static final int DATA_DISCONNECTED = 0;
	public static final int PHONE_TYPE_CDMA = 2;
	public static final int PHONE_TYPE_GSM = 1;
	/**
	 * The answer getCurrentNetCard falls back to when neither data state nor card state decides;
	 * it starts at -1.
	 */
	public static int nowNetWorkCard = -1;
	
	final Context appContext;
	
	/**
	 * Cached system ids for slots 0 and 1. -1 means not loaded, and initSysId reloads both while
	 * either one is -1.
	 */
	private int sysId0 = -1;
	private int sysId1 = -1;
	private final SimIdHelper idHelper;
	
	/**
	 * Keyed by the caller's listener; each pair keeps the two slot-bound listeners registered with
	 * the phones, so later calls re-register or unregister the same objects.
	 */
	private final Map<TorvetraDualPhoneStateListener, ListenerPair> listenerPairs = new HashMap<TorvetraDualPhoneStateListener, ListenerPair>();
	
	public DualTelephonyImpl3(Context context) {
		super();
		this.appContext = context.getApplicationContext();
		initPhoneCards();
		// The helper is a process-wide singleton, so only the first instance constructed becomes
		// its callback target for getSystemId.
		this.idHelper = SimIdHelper.create(this);
	}

	private void initPhoneCards() {
		if(phoneCards == null){
			phoneCards = new ArrayList<TorvetraDualPhone>(); 
		}
		// Rebuilds both phones only when fewer than two exist, so repeated calls keep the same
		// phone objects and their registrations.
		if(phoneCards.size() < 2){
			phoneCards.clear();
			DualPhone phone0 = new DualPhone(0, this);
			DualPhone phone1 = new DualPhone(1, this);
			phoneCards.add(phone0);
			phoneCards.add(phone1);
		}
	}

	@Override
	public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
		String[] newProjection;
        // A null projection stays null, which for a content query means all columns, so the SIM id
        // column is already included.
        if (projection == null) {
            newProjection = null;
        } else {
            newProjection = new String[projection.length + 1];
            for (int i = 0; i < projection.length; i++) {
                newProjection[i] = projection[i];
            }
            
            // The helper's column name fills the extra last slot, and MMS uses the SMS column; for
            // example {"_id","body"} with SMS becomes {"_id","body","sim_id"}.
            switch (type) {
            case CALL:
                newProjection[newProjection.length - 1] = idHelper.getCallSimIdColumn();
                break;
            case SMS:
            	newProjection[newProjection.length - 1] = idHelper.getSmsSimIdColumn();
            	break;
            case MMS:
                newProjection[newProjection.length - 1] = idHelper.getSmsSimIdColumn();
                break;
            }
        }
        
        return newProjection;
	}
	
	@Override
	public int beginMMSConnectivity(final Context paramContext, int paramInt) {
		ConnectivityManager tConnectivityManager = (ConnectivityManager) paramContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		int i = -1;
		// Slot 0 asks for the enableCDMAMMS feature and any other slot for enableMMS2. The
		// platform's result code is returned unchanged, and endMMSConnectivity must get the same
		// slot to stop the same feature.
		if (0 == paramInt)
			i = tConnectivityManager
					.startUsingNetworkFeature(
							ConnectivityManager.TYPE_MOBILE,
							"enableCDMAMMS");
		else
			i = tConnectivityManager
					.startUsingNetworkFeature(
							ConnectivityManager.TYPE_MOBILE,
							"enableMMS2");
		return i;
	}

	@Override
	public boolean doIpcallWithSdk14() {
		return true;
	}
	
	@Override
	public void endMMSConnectivity(final Context paramContext, int paramInt) {
		ConnectivityManager tConnectivityManager = (ConnectivityManager) paramContext
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (0 == paramInt)
			tConnectivityManager
					.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
							"enableCDMAMMS");
		else
			tConnectivityManager
					.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
							"enableMMS2");
	}
	
	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList<TorvetraDualPhoneStateListener>();
		for (Map.Entry<TorvetraDualPhoneStateListener, DualTelephonyImpl3.ListenerPair> localEntry : listenerPairs
				.entrySet()) {
			TorvetraDualPhoneStateListener tSdkPhoneStateListener = (TorvetraDualPhoneStateListener) localEntry
					.getKey();
			list.add(tSdkPhoneStateListener);
		}
		return list;
	}

	@Override
	public int getConnectActionCardId(Intent paramIntent) {
		// Only the extra value ctwap maps to card 0; any other value, or a missing extra, maps to
		// card 1.
		return ("ctwap".equals(paramIntent.getStringExtra("extraInfo"))) ? 0 : 1;
	}

	@Override
	public int getCurrentMobileState(Context paramContext) {
		// Returns -1 if the service call throws, otherwise 1 for mobile data enabled and 0 for
		// disabled.
		int i = -1;
		ConnectivityManager localConnectivityManager = null;
		try {
			localConnectivityManager = (ConnectivityManager) paramContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			i = localConnectivityManager.getMobileDataEnabled() ? 1 : 0;
		} catch (Exception localException) {
		}
		return i;
	}
	
	@Override
	public int getCurrentNetCard(Context paramContext) {
		int i = 0;
		// 2 is the connected data state. Slot 1 is checked first, so if both slots report
		// connected the answer is 1.
		if (2 == ((TorvetraDualPhone) phoneCards.get(1)).getDataState())
			i = 1;
		else if (2 == ((TorvetraDualPhone) phoneCards.get(0)).getDataState())
			i = 0;
		else {
			// No slot is connected here. SIM state 5 is the ready state, so a single ready card
			// wins; with both or neither ready the answer is nowNetWorkCard.
			Boolean bool1 = ((TorvetraDualPhone) phoneCards.get(0))
					.getCardState() == 5;
			Boolean bool2 = ((TorvetraDualPhone) phoneCards.get(1))
					.getCardState() == 5;
			if ((bool1) && (!bool2))
				i = 0;
			else if ((!bool1) && (bool2))
				i = 1;
			else
				i = nowNetWorkCard;
		}
		return i;
	}
	
	public int getCurrentNetCardWithUnknowState(Context paramContext) {
		// Same connected-state check without the SIM-state fallback; returns -1 when no slot has
		// connected data.
		int i = -1;
		if (2 == ((TorvetraDualPhone) phoneCards.get(1)).getDataState())
			i = 1;
		else if (2 == ((TorvetraDualPhone) phoneCards.get(0)).getDataState())
			i = 0;
		return i;
	}
	
	@Override
	public ITelephony getDefaultTelephonyService() {
		// Binds to the default phone service only, not to a per-slot one.
		ITelephony tITelephony = ITelephony.Stub.asInterface(ServiceManager
				.checkService("phone"));
		return tITelephony;
	}
	
	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		// Returns a shallow copy: callers can't change the shared list, but they share the phone
		// objects.
		initPhoneCards();
		return (ArrayList<TorvetraDualPhone>) phoneCards.clone();
	}
	
	@Override
	public int getSimId(SysIdType type, Cursor cursor) {
		int sysId = 0;
		
        switch (type) {
        case CALL:
            // Reads the raw system id from the column the helper names; toCardId then maps it to
            // slot 0 or 1 before the inherited checkSimId.
            sysId = cursor.getInt(cursor.getColumnIndex(idHelper.getCallSimIdColumn()));
            break;
        case SMS:
            sysId = cursor.getInt(cursor.getColumnIndex(idHelper.getSmsSimIdColumn()));
            break;
        case MMS:
            sysId = cursor.getInt(cursor.getColumnIndex(idHelper.getSmsSimIdColumn()));
            break;
        }
        
        return checkSimId(idHelper.toCardId(type, sysId));
	}
	
	@Override
	public int getSimId(SysIdType type, Cursor cursor, int columnIndex) {
		int sysId = 0;

        // All three types read the same given column, and the type only matters inside toCardId.
        switch (type) {
        case CALL:
        	sysId = cursor.getInt(columnIndex);
            break;
        case SMS:
        	sysId = cursor.getInt(columnIndex);
            break;
        case MMS:
        	sysId = cursor.getInt(columnIndex);
            break;
        }
        
        return checkSimId(idHelper.toCardId(type, sysId));
	}
	
	@Override
	public int getSimIdFromIntent(SysIdType type, Intent intent) {
		int simId = 0;
		
		switch (type) {
		case CALL:
			// Intent extras already carry a slot index, so no system-id translation happens; a
			// missing extra gives slot 0.
			simId = intent.getIntExtra(idHelper.getCallSlotExtra(), 0);
			break;
		case SMS:
			simId = intent.getIntExtra(idHelper.getSmsSlotExtra(), 0);
			break;
		case MMS:
			simId = intent.getIntExtra(idHelper.getSmsSlotExtra(), 0);
			break;

		}
		
		return checkSimId(simId);
	}
	
	@Override
	public Object getSmsFragmentText(String body) {
		// Splits the body into the parts the default SmsManager would send; the copy is returned
		// as a plain Object.
		ArrayList<String> texts = SmsManager.getDefault().divideMessage(body);
		return texts.clone(); 
	}
	
	public int getSystemId(int index) {
		initSysId();
		// Index 1 gives slot 1's id; any other index, even an out-of-range one, gives slot 0's.
		return index == 1 ? sysId1 : sysId0;
	}

	public void initSysId() {
		// After one pass both ids are at least 0, so the reflective lookup runs at most once per
		// instance; for example, a lookup result of -1 for an empty slot is stored as 0.
		if (sysId0 == -1 || sysId1 == -1) {			
			try {
				Class cls = Class.forName("miui.telephony.SimInfoManager");
				Method sysIdMethod = cls.getMethod("getSimIdBySlotId", Context.class, int.class);
				
				// String.valueOf then parseInt accepts any numeric return type. A null result
				// becomes the text "null", which fails to parse, and the catch resets both ids to
				// 0.
				sysId0 = Integer.parseInt(String.valueOf(sysIdMethod.invoke(null, appContext, 0)));
				sysId1 = Integer.parseInt(String.valueOf(sysIdMethod.invoke(null, appContext, 1)));
			} catch (Throwable t) {
				sysId0 = 0;
				sysId1 = 0;
			}
			
			if (sysId0 < 0) {
				sysId0 = 0;
			}
			
			if (sysId1 < 0) {
				sysId1 = 0;
			}
		}
	}
	
	@Override
	public void listen(TorvetraDualPhoneStateListener listener, int events) {
		initPhoneCards();
		// A new listener gets a pair and is registered on both phones, even with events 0. For a
		// known listener, events 0 removes the map entry and still passes 0 to the phones to
		// unregister the same slot listeners. A mask equal to the previous one returns early.
		ListenerPair pair = listenerPairs.get(listener);
		if (pair == null) {
			pair = new ListenerPair(listener, events);
			listenerPairs.put(listener, pair);
		} else {
			if (events == 0) {
				listenerPairs.remove(listener);
			}
			if (events != pair.slotId) {
				pair.slotId = events;
			}
			else{
				return;
			}
		}
		
		// The same mask goes to both slots, each through its own slot-bound listener.
		phoneCards.get(0).listen(pair.slot0Listener, events);
		phoneCards.get(1).listen(pair.slot1Listener, events);

	}

	@Override
	public boolean setMobileDataState(Context paramContext, boolean paramBoolean1, boolean paramBoolean2) {
		boolean flag = true;
		try {
			
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			// Calls a hidden setter by reflection; the second flag only controls whether the
			// wireless settings screen is opened when that call fails.
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(localConnectivityManager, paramBoolean1);


		} catch (Exception localException) {
			if (paramBoolean2) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.setClassName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					paramContext.startActivity(intent);
				} catch (ActivityNotFoundException notFound) {
				}
			}
			// Returns false whenever the reflective call failed, even if the settings screen was
			// opened.
			flag = false;
		}
		return flag;
	}
	
	@Override
	public void setSimId(SysIdType type, ContentValues values, int paramInt) {
		int index = paramInt;
		// Out-of-range slots are forced to 0 before the lookup; for example, index 2 stores slot
		// 0's system id.
		if (index < 0 || index > 1) {
			index = 0;
		}
		
		int sysId = idHelper.toSystemId(type, index);
		
		switch (type) {
        case CALL:
        	values.put(idHelper.getCallSimIdColumn(), sysId);
            break;
        case SMS:
        	values.put(idHelper.getSmsSimIdColumn(), sysId);
        	break;
        case MMS:
        	values.put(idHelper.getSmsSimIdColumn(), sysId);
            break;
        }
		
	}
	
	/**
	 * Binds one caller listener to two per-slot listeners. slotId holds the events mask last
	 * registered, which listen compares against to skip repeated registrations.
	 */
	class ListenerPair {

		public ListenerPair(TorvetraDualPhoneStateListener  listener, int events) {
			super();
			slot0Listener = new DualPhoneStateListener(DualTelephonyImpl3.this, listener, 0);
			slot1Listener = new DualPhoneStateListener(DualTelephonyImpl3.this, listener, 1);
			slotId = events;
		}

		DualPhoneStateListener slot0Listener;
		DualPhoneStateListener slot1Listener;
		int slotId;
	}
}
