/*
 * Implements dual-SIM telephony on top of two SmsSimSlot phones kept in a static list shared by
 * all instances and rebuilt whenever it holds fewer than two entries. Listener registration fans
 * out to both slots through ListenerPair, with one pair stored per caller listener so that a
 * repeated call with the same event mask is skipped. SIM identity in provider rows, cursors and
 * intents is translated between card index 0/1 and device values through the per-model SysIdMapper
 * singleton. Mobile data state is read from secure settings and changed through hidden
 * ConnectivityManager methods reached by reflection.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import app.telephony.DeviceModelUtils;
import app.telephony.SmsSimSlot;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualTelephonyImpl extends TorvetraDualTelephony{
	
	public final Context appContext;
	/**
	 * Static, so the slot list outlives any single instance; each slot is constructed with the
	 * instance that last filled the list.
	 */
	private static ArrayList<TorvetraDualPhone> cardPhones = new ArrayList<TorvetraDualPhone>();
	public static int nowNetWorkCard = -1;
	private final SysIdMapper idMapper;
	
	public DualTelephonyImpl(Context context) {
		appContext = context.getApplicationContext();
		ensureCardsCreated();
		idMapper = SysIdMapper.getInstance();
	}
	
	private void ensureCardsCreated(){
		if(cardPhones==null)
			cardPhones = new ArrayList<TorvetraDualPhone>();
		// Any count below two clears the list and creates slots 0 and 1 afresh, so indices 0 and 1
		// exist afterwards.
		if(cardPhones.size()<2){
			cardPhones.clear();
			TorvetraDualPhone sim1 = new SmsSimSlot(0, this);
			TorvetraDualPhone sim2 = new SmsSimSlot(1, this);
			
			cardPhones.add(sim1);
			cardPhones.add(sim2);
		}
	}

	@Override
	public int getCurrentMobileState(Context paramContext) {
        int i = -1;
        try {
            // Returns 1 or 0 from the secure "mobile_data" setting; only when that setting is
            // absent does it fall back to reflection, and -1 means both routes failed.
            if (Settings.Secure.getInt(paramContext.getContentResolver(), "mobile_data") == 1)
               i = 1;
            else 
               i = 0;
        }catch (Settings.SettingNotFoundException e) {
        	ConnectivityManager conn = (ConnectivityManager)paramContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        	i=-1;
        	try {
				Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);
				Object result = getMobileDataEnabledMethod.invoke(conn);
				// A null result throws on unboxing and lands in the catch, giving -1.
				i = (Boolean)result == true ? 1 : 0;
			} catch (Exception e1) {
				i=-1;
			}
        }
        return i;
    }

	@Override
	public int beginMMSConnectivity(Context paramContext, int paramInt) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getApplicationContext().getSystemService(paramContext.CONNECTIVITY_SERVICE);
		// Network type 0 is ConnectivityManager.TYPE_MOBILE; paramInt is not used, so no card is
		// chosen here, and the framework's result is returned unchanged.
		return localConnectivityManager.startUsingNetworkFeature(0,"enableMMS");
	}

	@Override
	public void endMMSConnectivity(Context paramContext, int paramInt) {
		ConnectivityManager localConnectivityManager=(ConnectivityManager)paramContext.getApplicationContext().getSystemService(paramContext.CONNECTIVITY_SERVICE);
		localConnectivityManager.stopUsingNetworkFeature(0,"enableMMS");
	}

	@Override
	public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
		ensureCardsCreated();
		// Shallow copy: callers may reorder or shrink their list without touching the shared one,
		// but the slot objects themselves are shared.
		return (ArrayList<TorvetraDualPhone>)cardPhones.clone();
	}

	@Override
	public Object getSmsFragmentText(String phonenumber) {
		// Splits the string into SMS-sized parts with divideMessage and returns a copy of that
		// list.
		Object obj = SmsManager.getDefault().divideMessage(phonenumber).clone();
		return obj;
	}

	@Override
	public void listen(TorvetraDualPhoneStateListener paramIPhoneStateListener,
			int paramInt) {
		ensureCardsCreated();
		// An unknown listener gets a new pair that remembers paramInt; a known one with the same
		// mask returns early, so the slots are not registered twice.
		ListenerPair pair = listenerMap.get(paramIPhoneStateListener);
		if(pair==null){
			pair = new ListenerPair(paramIPhoneStateListener, paramInt);			
			listenerMap.put(paramIPhoneStateListener, pair);
		}
		else{
			if(paramInt == 0){
				// Mask 0 drops the map entry but still falls through, passing 0 to both slots to
				// stop their listening.
				listenerMap.remove(paramIPhoneStateListener);
			}
			if(paramInt!=pair.listenState)
				pair.listenState = paramInt;
			else
				return;
		}
		// Each slot receives its own wrapper, tagged with slot index 0 or 1, so callbacks carry
		// which card fired.
		cardPhones.get(0).listen(pair.slotOneListener, paramInt);
		cardPhones.get(1).listen(pair.slotTwoListener, paramInt);
	}

	private final Map<TorvetraDualPhoneStateListener, ListenerPair> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerPair>();
	
	@Override
	public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
		ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList<TorvetraDualPhoneStateListener>();
		for(Map.Entry<TorvetraDualPhoneStateListener, ListenerPair> entry : listenerMap.entrySet()){
			list.add(entry.getKey());
		}
		return list;
	}

	@Override
	public boolean doIpcallWithSdk14() {
		return true;
	}
	
	/**
	 * Holds the two per-slot wrappers created for one caller listener and the last event mask
	 * applied to them.
	 */
	class ListenerPair{
		DualPhoneStateListener slotOneListener;
		DualPhoneStateListener slotTwoListener;
		int listenState;
		
		public ListenerPair(TorvetraDualPhoneStateListener torvetraListener, int listenState){
			this.slotOneListener = new DualPhoneStateListener(DualTelephonyImpl.this, torvetraListener, 0);
			this.slotTwoListener = new DualPhoneStateListener(DualTelephonyImpl.this, torvetraListener, 1);
			this.listenState = listenState;
		}
	}

	private final int cardIndex = -1;

	@Override
	public int getCurrentNetCard(Context pContext) {
	    boolean sim1 = getPhoneCardsList().get(0).isAvailable();
	    boolean sim2 = getPhoneCardsList().get(1).isAvailable();
	    // With both cards available, the data card comes from "multi_sim_data_call"; otherwise
	    // from "default_subscription". Both are parsed as integers.
	    if (sim1 & sim2) {
	        return Integer.parseInt(Settings.System.getString(pContext.getContentResolver(), "multi_sim_data_call"));
	    }
	    return Integer.parseInt(Settings.System.getString(pContext.getContentResolver(), "default_subscription"));
	}
	
	@Override
	public void setSimId(SysIdType type, ContentValues values, int cardIndex) {
		// Indices outside 0..1 are clamped to card 0, e.g. 2 or -1 writes the value for card 0.
		if(cardIndex<0 || cardIndex > 1)
			cardIndex = 0;
		int simValue = idMapper.toSimValue(type, cardIndex);
		switch(type){
		case SMS:
		case MMS:
			values.put(idMapper.getSmsColumn(), simValue);
			// On these models SMS and MMS rows also get network_type 6 for card 0 and 2 for card
			// 1.
			if(DeviceModelUtils.isModelIn("S8600", "HUAWEI Y210-2010")){
				if(cardIndex == 0)
					values.put("network_type", 6);
				else
					values.put("network_type", 2);
			}
            
			break;
		case CALL:
			values.put(idMapper.getCallColumn(), simValue);
			break;
		}
	}

	@Override
	public int getSimId(SysIdType type, Cursor cursor) {
		int simValue = 0;
		
		switch(type){
		case SMS:
		case MMS:
			// Reads the mapper's column by name; the raw value is converted to a card index before
			// checkSimId.
			simValue = cursor.getInt(cursor.getColumnIndex(idMapper.getSmsColumn()));
			break;
		case CALL:
			simValue = cursor.getInt(cursor.getColumnIndex(idMapper.getCallColumn()));
			break;
		}
		return checkSimId(idMapper.toCardId(type, simValue));
	}

	@Override
	public int getSimId(SysIdType type, Cursor cursor, int columnIndex) {
		int simValue = 0;
		
		switch(type){
		case SMS:
		case MMS:
			// The caller supplies the column index, so SMS, MMS and CALL read the same way and
			// only the mapping differs.
			simValue = cursor.getInt(columnIndex);
			break;
		case CALL:
			simValue = cursor.getInt(columnIndex);
			break;
		}
		return checkSimId(idMapper.toCardId(type, simValue));
	}

	@Override
	public int getSimIdFromIntent(SysIdType type, Intent intent) {
		int simValue = 0;
		switch(type){
		case CALL:
			// A missing extra reads as 0, which the default mapper returns as card 0.
			simValue = intent.getIntExtra(idMapper.getCallExtraKey(), 0);
			break;
		case SMS:
		case MMS:
			simValue = intent.getIntExtra(idMapper.getSmsExtraKey(), 0);
			break;
		}
		return checkSimId(idMapper.toCardId(type, simValue));
	}

	@Override
	public String[] addSimIdColumnToProjection(SysIdType idType,
			String[] projection) {
		if(projection==null)
			return null;
		
		String columnName = null;
		switch(idType){
		case SMS:
		case MMS:
			columnName = idMapper.getSmsColumn();
			break;
		case CALL:
			columnName = idMapper.getCallColumn();
			break;
		default:
			break;
		}
		
		// Copies the projection and appends the SIM column last, e.g. {"_id","body"} becomes
		// {"_id","body","sub_id"} with the default mapper.
		String[] newProjection = new String[projection.length + 1];
		for(int i=0;i<projection.length;i++)
			newProjection[i] = projection[i];
		newProjection[newProjection.length-1] = columnName;
		
		return newProjection;
	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
	}

	@Override
	public boolean setMobileDataState(Context ctx, boolean state,
			boolean showPromptIfCannotSet) {
		boolean result = true;
		try {
			ConnectivityManager conn = (ConnectivityManager)ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(result){
				// Calls the hidden setMobileDataEnabled(boolean); any reflection or security
				// failure sets the result to false.
				ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class).invoke(conn, state); 
			}
		} catch (Exception e) { 
			result = false;
			e.printStackTrace();
		}
		if(result==false && showPromptIfCannotSet){
			// When the change fails and a prompt is wanted, opens the data connection screen
			// supplied by the current dual env.
			ctx.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent()); 
		}
		
		return result;
	}

	@Override
	public int getConnectActionCardId(Intent intent) {
		// No card is derived from the intent; the result is always -1.
		return -1;
	}
	
}
