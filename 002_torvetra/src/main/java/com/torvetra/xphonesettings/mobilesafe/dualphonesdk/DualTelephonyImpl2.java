/*
 * Implements the dual-SIM telephony layer over two phone-card objects kept in a static list that
 * all instances share. ensurePhoneCards fills that list with two PhoneCardImpl entries, and on
 * some device models it puts them in swapped slot order. listen gives each caller's listener one
 * wrapper per card, held in a ListenerEntry. On certain models it instead routes call-state events
 * through a PHONE_STATE broadcast receiver. Other methods read data state and SIM readiness from
 * the two cards, switch mobile data by reflection on ConnectivityManager, and translate SIM ids in
 * records, intents and ContentValues through the SimIdMapper chosen for the model.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceModelUtils;
import app.telephony.CallLogProbe;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DualTelephonyImpl2 extends TorvetraDualTelephony {
	public static final int PHONE_TYPE_GSM = android.telephony.TelephonyManager.PHONE_TYPE_GSM;
	public static final int PHONE_TYPE_CDMA = android.telephony.TelephonyManager.PHONE_TYPE_CDMA;

	public static final int CALL_STATE_IDLE = android.telephony.TelephonyManager.CALL_STATE_IDLE;
	public static final int CALL_STATE_RINGING = android.telephony.TelephonyManager.CALL_STATE_RINGING;
	public static final int CALL_STATE_OFFHOOK = android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;

	public static final int DATA_DISCONNECTED = android.telephony.TelephonyManager.DATA_DISCONNECTED;
	public static final int DATA_CONNECTING = android.telephony.TelephonyManager.DATA_CONNECTING;
	public static final int DATA_CONNECTED = android.telephony.TelephonyManager.DATA_CONNECTED;


    /**
     * Static, so every instance sees the same two cards. Positions 0 and 1 follow the order set by
     * ensurePhoneCards, which is not always slot 0 then slot 1.
     */
    private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();
    /**
     * getCurrentNetCard returns this when data state and SIM readiness do not settle the card; it
     * starts at -1.
     */
    public static int nowNetWorkCard = -1;
    public PhoneStateReceiver mPhoneStateReceiver;

    /**
     * Maps each caller's listener to its pair of per-card wrappers and the event mask last given
     * to the cards.
     */
    private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerEntries = new HashMap<TorvetraDualPhoneStateListener, ListenerEntry>();
    final Context appContext;
    private boolean receiverRegistered = false;
    private final CallLogProbe simPrefs;

    public DualTelephonyImpl2(Context context) {
        // The application context is kept so that receiver registration and removal use one
        // long-lived context.
        appContext = context.getApplicationContext();
        ensurePhoneCards();
        this.simPrefs = new CallLogProbe(appContext);

    }

    private void ensurePhoneCards() {
        if (phoneCards == null) {
            phoneCards = new ArrayList<TorvetraDualPhone>();
        }
        // The list is rebuilt only when it holds fewer than two cards; once filled, it is reused.
        if (phoneCards.size() < 2) {
            phoneCards.clear();
            // On these models with ril.MSIMM set to "1", list position 0 holds the card for slot
            // 1, so phoneCards.get(0) reports the second slot.
            if (DeviceModelUtils.isModelIn("GT-I9082", "GT-I9082i", "GT-S6102E", "GT-S6352", "GT-S7562C", "GT-I9082L",
                        "GT-S7278", "GT-S7278U", "GT-I9082I") && "1".equals(SystemProperties.get("ril.MSIMM"))) {
                PhoneCardImpl phoneCard1 = new PhoneCardImpl(1, this);
                PhoneCardImpl phoneCard2 = new PhoneCardImpl(0, this);
                phoneCards.add(phoneCard1);
                phoneCards.add(phoneCard2);
            }
            else if (DeviceModelUtils.isModelIn("GT-B9062", "SCH-W999")) {

            	PhoneCardImpl phoneCard1 = new PhoneCardImpl(1, this);
                PhoneCardImpl phoneCard2 = new PhoneCardImpl(0, this);
                phoneCards.add(phoneCard1);
                phoneCards.add(phoneCard2);
            }  else {
                PhoneCardImpl phoneCard1 = new PhoneCardImpl(0, this);
                PhoneCardImpl phoneCard2 = new PhoneCardImpl(1, this);
                phoneCards.add(phoneCard1);
                phoneCards.add(phoneCard2);
            }
        }
    }

    @Override
    public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
        ensurePhoneCards();
        // Returns a shallow copy, so callers can't add or remove cards in the shared list.
        return (ArrayList) phoneCards.clone();
	}

	@Override
	public ITelephony getDefaultTelephonyService() {
		IBinder binder = ServiceManager.checkService("phone");
		return ITelephony.Stub.asInterface(binder);
	}

	@Override
    public void listen(TorvetraDualPhoneStateListener listener, int events) {
        ensurePhoneCards();
        ListenerEntry entry = listenerEntries.get(listener);

        // A new entry is made only for an unknown listener with a nonzero mask. Every other case
        // goes to the update and removal branch.
        if (entry == null && events != 0) {
            entry = new ListenerEntry(listener, events);
            listenerEntries.put(listener, entry);
        } else {
            // A zero mask removes the listener. On the listed models, the broadcast receiver is
            // unregistered once no entries remain.
            if (events == 0) {
                listenerEntries.remove(listener);
                if (DeviceModelUtils.isModelIn("GT-I9082", "GT-I9082i", "K-Touch W95", "K-Touch W68", "K-Touch W70",
                            "GT-S7562C", "GT-I9082L", "GT-S7278", "GT-S7278U", "GT-I9082I")) {
                    if (mPhoneStateReceiver != null && listenerEntries.size() == 0 && receiverRegistered) {
                        try {
                            appContext.unregisterReceiver(mPhoneStateReceiver);
                            receiverRegistered = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // entry is null here only for an unknown listener with a zero mask. On receiver models
            // the receiver is still told, so it can drop that listener, and nothing reaches the
            // cards.
            if (entry == null) {

                if (DeviceModelUtils.isModelIn("GT-I9082", "GT-I9082i", "K-Touch W95", "K-Touch W68", "K-Touch W70",
                            "GT-S7562C", "GT-I9082L", "GT-S7278", "GT-S7278U", "GT-I9082I") && mPhoneStateReceiver != null) {
                    mPhoneStateReceiver.updateListener(listener,events);
                }
                return;
            } else if (events == entry.flags) {
                // An unchanged mask needs no work.
                return;
            }
            // For a known listener with a zero mask, flow continues, and 0 is passed to both cards
            // to stop their wrappers.
            entry.flags = events;
        }
        if (DeviceModelUtils.isModelIn("GT-I9082", "GT-I9082i", "K-Touch W95", "K-Touch W68", "K-Touch W70",
                    "GT-S7562C","GT-I9082L", "GT-S7278", "GT-S7278U", "GT-I9082I")) {
            if (mPhoneStateReceiver == null) {
                // The receiver is created lazily and shares the static card list.
                mPhoneStateReceiver = new PhoneStateReceiver(phoneCards);
            }
            // call state changes on these models are delivered through the PHONE_STATE broadcast
            if ((events & PhoneStateListener.LISTEN_CALL_STATE) != 0&&!receiverRegistered ) {
                IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                filter.setPriority(Integer.MAX_VALUE);
                appContext.registerReceiver(mPhoneStateReceiver, filter);
                receiverRegistered = true;

            }
            mPhoneStateReceiver.updateListener(listener,events);
            // Clearing the call-state bit stops the cards from reporting it a second time.
            // Example: LISTEN_CALL_STATE|LISTEN_SERVICE_STATE leaves only LISTEN_SERVICE_STATE for
            // the cards.
            events &= (~PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Exceptions are ignored. If card 0 throws, card 1 is not updated.
        try {
            phoneCards.get(0).listen(entry.slot0Listener, events);
            phoneCards.get(1).listen(entry.slot1Listener, events);
        } catch (Exception e) {

        }

    }

    @Override
    public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {

        ArrayList<TorvetraDualPhoneStateListener> allListeners = null;

        // Once a receiver exists, its listener list is used instead of listenerEntries.
        if (mPhoneStateReceiver != null) {
            allListeners = (ArrayList<TorvetraDualPhoneStateListener>) mPhoneStateReceiver.getListeners().clone();
        } else {
            allListeners = new ArrayList<TorvetraDualPhoneStateListener>();

            Iterator<TorvetraDualPhoneStateListener> it = listenerEntries.keySet().iterator();
            while (it.hasNext()) {
                allListeners.add(it.next());
            }
        }
        return allListeners;
    }

    /**
     * Holds one wrapper per card position, created with index 0 and 1, plus the current mask.
     */
    class ListenerEntry {
        DualPhoneStateListener slot0Listener;
        DualPhoneStateListener slot1Listener;
        int flags;

		public ListenerEntry(TorvetraDualPhoneStateListener listener,
				int events) {
			slot0Listener = new DualPhoneStateListener(DualTelephonyImpl2.this,
					listener, 0);
			slot1Listener = new DualPhoneStateListener(DualTelephonyImpl2.this,
					listener, 1);
			flags = events;

		}
	}

	@Override
	public int getCurrentNetCard(Context context) {
        // Checks in order. A connected card 1 gives 1, then a connected card 0 gives 0. Next comes
        // SIM readiness: only the first ready gives 0, only the second ready gives 1. Both ready
        // or neither ready give nowNetWorkCard.
        if (DATA_CONNECTED != phoneCards.get(1).getDataState()) {
            if (DATA_CONNECTED == phoneCards.get(0).getDataState()) {
                return 0;
            }
            Boolean hasSim1 = phoneCards.get(0).getCardState() == android.telephony.TelephonyManager.SIM_STATE_READY;
            Boolean hasSim2 = phoneCards.get(1).getCardState() == android.telephony.TelephonyManager.SIM_STATE_READY;
            if (hasSim1 && !hasSim2) {
                return 0;
            }
            if (hasSim1 || !hasSim2) {
                return nowNetWorkCard;
            }
            return 1;
        } else {
            return 1;
        }
    }

    /**
     * Unlike getCurrentNetCard, this returns -1 when neither card has a data connection. Card 1 is
     * checked first.
     */
    public int getCurrentNetCardWithUnknowState(Context context) {
        if (DATA_CONNECTED == phoneCards.get(1).getDataState()) {
            return 1;
        } else if (DATA_CONNECTED == phoneCards.get(0).getDataState()) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int getCurrentMobileState(Context context) {
        // Stays -1 if any exception occurs; otherwise 1 means mobile data is enabled and 0 means
        // disabled.
        int state = -1;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (DeviceModelUtils.isModelIn("GT-B9062", "SCH-W999")) {
                boolean isOKcard1 = phoneCards.get(0).isAvailable();
                boolean isOKcard2 = phoneCards.get(1).isAvailable();
                // On these models, when only the first listed card is available, the result comes
                // from the getMobileDataEnabled_Slave method found by reflection.
                if(isOKcard1&&!isOKcard2){
                    Method method = connectivityManager.getClass().getDeclaredMethod("getMobileDataEnabled_Slave");
                    boolean isOK = (Boolean) method.invoke(connectivityManager);
                    return isOK ? 1 : 0;
                }
            }
            boolean connected = connectivityManager.getMobileDataEnabled();
            state = connected ? 1 : 0;
        } catch (Exception e) {
        }
        return state;
    }

    @Override
    public boolean setMobileDataState(Context context, boolean enable, boolean jumpOut) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // On these models, when only the first card is available, the _Slave setter runs first
            // and the general setter still runs after it.
            if(DeviceModelUtils.isModelIn("GT-B9062", "SCH-W999")){
                boolean isOKcard1 = phoneCards.get(0).isAvailable();
                boolean isOKcard2 = phoneCards.get(1).isAvailable();
                if(isOKcard1&&!isOKcard2){
                    Method method = connectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled_Slave",Boolean.TYPE);
                    method.setAccessible(true);
                    method.invoke(connectivityManager, enable);

                }
            }
            // The setter is reached by reflection, so any failure to find or call it lands in the
            // catch and gives false.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(connectivityManager, enable);
            return true;
        } catch (Exception e) {
            if (jumpOut) {
                // When jumpOut is set, the wireless settings screen opens so the user can change
                // data there. NEW_TASK is needed because the context may not be an activity. A
                // missing activity is ignored.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException notFound) {
                }
            }
        }
        return false;
    }

	@Override
	public int getSimId(SysIdType type, Cursor cursor) {
        switch (type) {
            case SMS:
            case MMS:

                // On these models the column holds an IMSI. It is compared, ignoring case, with
                // the IMSI of the card at position 1, and any other value counts as 0.
                if (DeviceModelUtils.isModelIn("GT-I9082i", "GT-I9082I")) {
                    String IMSI = cursor.getString(cursor.getColumnIndex(SimIdMapper.getInstance().getSimIdColumn()));
                    if (IMSI.equalsIgnoreCase(phoneCards.get(1).getIMSI())) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                int simId = cursor.getInt(cursor.getColumnIndex(SimIdMapper.getInstance().getSimIdColumn()));

                return SimIdMapper.getInstance().toSimIndex(type, simId);
            case CALL:
                int count = cursor.getInt(cursor.getColumnIndex(SimIdMapper.getInstance().getCallColumn()));
                // On this model call records store a 1-based number, so simnum 2 becomes index 1.
                if (DeviceModelUtils.isModelIn("GT-B9120")) {
                    return count - 1;
                }

                return SimIdMapper.getInstance().toSimIndex(type, count);
        }
        // Reached only for a type other than SMS, MMS or CALL.
        return checkSimId(0);
    }

    @Override
    public int getSimIdFromIntent(SysIdType type, Intent intent) {
        if (DeviceModelUtils.isModelIn("GT-I9082", "GT-I9082i", "GT-S7562C", "GT-I9082L", "GT-S7278",
                    "GT-S7278U", "GT-I9082I")) {
            // Reads the mapper's SMS extra, default 0. If only the second card is available, the
            // answer is 1 whatever the extra says.
            int sim = intent.getIntExtra(SimIdMapper.getInstance().getSmsExtraKey(), 0);
            boolean card1PhoneIsOk = phoneCards.get(0).isAvailable();
            boolean card2PhoneIsOk = phoneCards.get(1).isAvailable();
            if (!card1PhoneIsOk && card2PhoneIsOk) {
                return 1;
            }

            return sim;
        }
        
        if (DeviceModelUtils.isModelIn("GT-B9062", "SCH-W999")) {
        	switch (type) {
        	case SMS:
        	case MMS:
        		int smsSim = intent.getIntExtra(SimIdMapper.getInstance().getSmsExtraKey(), 0);
                // The SMS extra is inverted on these models: 0 becomes 1 and 1 becomes 0 before
                // the checkSimId call.
                return checkSimId(1-smsSim);

        	case CALL:
        		int callSim = intent.getIntExtra(SimIdMapper.getInstance().getCallExtraKey(), 0);
        		// Through SwappedBandSimIdMapper, call extra 2 maps to index 0 and any other value
        		// maps to 1.
        		return SimIdMapper.getInstance().toSimIndex(type, callSim);
        	}
    	} else if (DeviceModelUtils.isModelIn("GT-B9120")) {
        	switch (type) {
        	case SMS:
        	case MMS:
        		int smsSim = intent.getIntExtra(SimIdMapper.getInstance().getSmsExtraKey(), 0);
                return checkSimId(smsSim);

        	case CALL:
        		int callSim = intent.getIntExtra(SimIdMapper.getInstance().getCallExtraKey(), 0);
        		// The call extra is 1-based here, so 1 becomes checkSimId(0).
        		return checkSimId(callSim-1);
        	}
    	} else {
            // In the default case, only the second card being available gives 1 at once.
            boolean card1PhoneIsOk = phoneCards.get(0).isAvailable();
            boolean card2PhoneIsOk = phoneCards.get(1).isAvailable();
            if (!card1PhoneIsOk && card2PhoneIsOk) {
                return 1;
            }

            Bundle bundle = intent.getExtras();
            Object object = bundle == null ? null : bundle.get(SimIdMapper.getInstance().getSmsExtraKey());
            if (object != null) {
                // The extra is compared by its string form: "ID_ONE" gives 1, and any other
                // present value gives 0.
                return "ID_ONE".equals(object.toString()) ? 1 : 0;
            }
        }

        // Also reached when the extra is missing, or when a band-model switch matches no case.
        return 0;
    }

	@Override
	public int getSimId(SysIdType type, Cursor cursor, int columnIndex) {
        switch (type) {
            case SMS:
            case MMS:
                if (DeviceModelUtils.isModelIn("GT-I9082i", "GT-I9082I")) {

                    String IMSI = cursor.getString(columnIndex);
                    if (IMSI.equalsIgnoreCase(phoneCards.get(1).getIMSI())) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                int simId = cursor.getInt(columnIndex);
                return SimIdMapper.getInstance().toSimIndex(type, simId);
            case CALL:
                int count = cursor.getInt(columnIndex);
                if (DeviceModelUtils.isModelIn("GT-B9120")) {
                    return count - 1;
                }
                return SimIdMapper.getInstance().toSimIndex(type, count);
        }
        return checkSimId(0);
    }

	@Override
	public int beginMMSConnectivity(Context context, int slotId) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        int result;
        if (0 == slotId) {
            // Slot 0 uses feature "enableCDMAMMS" and any other slot uses "enableMMS2".
            // endMMSConnectivity must get the same slot id to stop the same feature.
            result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableCDMAMMS");
        } else {
            result = connMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
        }
        return result;
    }

	@Override
	public void endMMSConnectivity(Context context, int slotId) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (0 == slotId) {
            connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableCDMAMMS");
        } else {
            connMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS2");
        }
    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        // An extra-info value of "ctwap" means card 0. Any other value, including a missing one,
        // means card 1.
        String action = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
        if ("ctwap".equals(action)) {
            return 0;
        }
        return 1;
    }

    @Override
    public Object getSmsFragmentText(String msg) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into SMS-sized parts, and a copy of that list is returned
        // as Object.
        ArrayList<String> texts = smsManager.divideMessage(msg);
        return texts.clone();
	}

	@Override
    public void setSimId(SysIdType type, ContentValues contentValues, int simId) {
        // Out-of-range ids fall back to 0, for example -1 or 2 become 0. This keeps
        // phoneCards.get(simId) below in bounds.
        if (simId < 0 || simId > 1) {
            simId = 0;
        }
        switch (type) {
            case SMS:
            case MMS:
                // IMSI models skip the mapped column here; they still get sim_imsi, filled with
                // the card's IMSI below.
                if (!DeviceModelUtils.isModelIn("GT-I9082i", "GT-I9082I")) {
                    contentValues.put(SimIdMapper.getInstance().getSimIdColumn(),
                             SimIdMapper.getInstance().fromSimIndex(type, simId));
                }
                if (!DeviceModelUtils.isModelIn("GT-B9062", "GT-B9120", "SCH-W999")) {
                contentValues.put("sim_imsi", phoneCards.get(simId).getIMSI());
                }
                break;
			case CALL:
				// The call column is written only if the CallLogProbe reports that it exists.
				// GT-B9120 stores simId+1, so 0 becomes 1. Swapped-band models map 0 to 2 and 1 to
				// 1.
				if (simPrefs.hasColumn(SimIdMapper.getInstance().getCallColumn())) {
					if (DeviceModelUtils.isModelIn("GT-B9120")) {
						contentValues.put(SimIdMapper.getInstance()
								.getCallColumn(), simId+1);
					} else {
						contentValues.put(
								SimIdMapper.getInstance().getCallColumn(),
								SimIdMapper.getInstance().fromSimIndex(type,
										simId));
					}
				}
				break;
        }
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
        // A null projection is returned unchanged. Otherwise the copy is one slot longer, with the
        // mapper's column appended; a type other than the three leaves that last slot null.
        if (projection == null) {
            return null;
        }
        String[] result;

        result = new String[projection.length + 1];
        for (int index = 0; index < projection.length; index++) {
            result[index] = projection[index];
        }

        switch (type) {
            case SMS:
            case MMS:
                result[result.length - 1] = SimIdMapper.getInstance().getSimIdColumn();
                break;
            case CALL:
                result[result.length - 1] = SimIdMapper.getInstance().getCallColumn();
                break;
        }

        return result;
    }

    @Override
    public boolean doIpcallWithSdk14() {
        return true;
    }

}
