/*
 * Implements the dual-SIM telephony contract by spreading each request over two slot cards and two
 * per-slot telephony services. The constructor resolves the slot 0 and slot 1 services from
 * suffixed names taken from SimConfig and stores them in static fields, so the last manager
 * constructed decides what the static helpers read. Card objects are created once into a shared
 * static list and handed to callers as copies, and phone-state listeners reach both cards through
 * ListenerEntry. Call-log, SMS and MMS rows and intents are translated between stored SIM
 * identifiers and slot indexes 0 and 1 through SimConfig's keys and conversions.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.PhoneFactory;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.telephony.ReflectUtils2;

/**
 * 双SIM卡管理器
 */
public class DualPhoneManager extends TorvetraDualTelephony {

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_OFFHOOK = 2;
    public static final int CALL_STATE_RINGING = 1;
    public static final int DATA_CONNECTED = 2;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_DISCONNECTED = 0;
    public static final int PHONE_TYPE_CDMA = 2;
    public static final int PHONE_TYPE_GSM = 1;

    /**
     * Shared by every manager instance and filled once with the slot 0 and slot 1 cards, each of
     * which keeps a reference to the manager that created it.
     */
    private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();
    /**
     * These two are overwritten by each constructor call and read by getCurrentNetCardWithUnknow
     * and getCurrentMobileState, so a manager must be built before those helpers run.
     */
    private static TelephonyManager telephonyManager;
    private static Object phoneServiceObject = null;
    /**
     * Slot that getCurrentNetCard falls back to when neither data state nor SIM readiness settles
     * the card; it stays -1 until something assigns it.
     */
    public static int nowNetWorkCard = -1;

    private final SimConfig config;
    /**
     * Keyed by the caller's own listener object, so a later listen call with the same object can
     * change or drop its registration.
     */
    private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerEntry>();
    final Context appContext;

    public DualPhoneManager(Context context) {
        appContext = context.getApplicationContext();
        config = SimConfig.getInstance();
        // 默认设置为设备的第一张卡
        telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE + config.getPrimarySuffix());
        // Kept as a plain Object, so its methods are reached by name through reflection instead of
        // through TelephonyManager calls.
        phoneServiceObject = appContext.getSystemService(Context.TELEPHONY_SERVICE + config.getSecondarySuffix());
        initPhoneCards();
    }

    private void initPhoneCards() {
        // The null guard rebuilds the static list if it was cleared. The size check keeps repeated
        // calls from adding a second pair of cards.
        if (null == phoneCards) {
            phoneCards = new ArrayList<TorvetraDualPhone>();
        }
        if (phoneCards.size() < 2) {
            PrimaryPhoneCard db1 = new PrimaryPhoneCard(0, this);
            SecondaryPhoneCard dc1 = new SecondaryPhoneCard(1, this);
            phoneCards.add(db1);
            phoneCards.add(dc1);
        }
    }

    /**
     * Picks the data card in priority order. Slot 1 with data connected gives 1, then slot 0 with
     * data connected gives 0. Otherwise exactly one READY SIM gives its slot, and both or neither
     * READY gives -1. Example: both data states disconnected, slot 0 READY and slot 1 absent
     * returns 0.
     */
    public static int getCurrentNetCardWithUnknow(Context context) {
        int dataState = (int) ReflectUtils2.invokeDeclaredMethod(phoneServiceObject, "getDataState", 0, new Class[0]);
        ((Integer) ReflectUtils2.invokeDeclaredMethod(phoneServiceObject, "getPhoneType", 0, new Class[0])).intValue();
        int simState = (int) ReflectUtils2.invokeDeclaredMethod(phoneServiceObject, "getSimState", 0, new Class[0]);
        if (TelephonyManager.DATA_CONNECTED == dataState) {
            return 1;
        } else if (TelephonyManager.DATA_CONNECTED == telephonyManager.getDataState()) {
            return 0;
        } else {
            Boolean isparimaryCard = (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) ? true : false;
            Boolean isSecondCard = (TelephonyManager.SIM_STATE_READY == simState) ? true : false;
            if (isparimaryCard && !isSecondCard) {
                return 0;
            } else if (isSecondCard && !isparimaryCard) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns a copy one element longer than the input, with the SIM column appended. For example,
     * ["_id", "number"] for CALL under the base config becomes ["_id", "number", "sim_id"]. A null
     * projection stays null, which content queries treat as all columns.
     */
    @Override
    public String[] addSimIdColumnToProjection(SysIdType idType, String[] projection) {
        String[] newProjection;
        if (projection == null) {
            newProjection = null;
        } else {
            newProjection = new String[projection.length + 1];
            for (int idx = 0; idx < projection.length; ++idx) {
                newProjection[idx] = projection[idx];
            }
            switch (idType) {
                case CALL:
                    newProjection[newProjection.length - 1] = config.getSimIdKey();
                    break;
                case SMS:
                case MMS:
                    newProjection[newProjection.length - 1] = config.getSlotKey();
                    break;
                // Any other type leaves the extra last element null.
                default:
                    break;
            }
        }

        return newProjection;
    }

    /**
     * Asks PhoneFactory, through reflection on its hidden getFeature method, for the MMS feature
     * name of the given slot, then requests that feature on the mobile network. The
     * ConnectivityManager result code is returned; any lookup or invoke failure is logged and
     * reported as 0.
     */
    @Override
    public int beginMMSConnectivity(Context context, int phoneId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = 0;
        try {
            Method getFeatureMethod = PhoneFactory.class.getDeclaredMethod("getFeature", String.class, int.class);
            String feature = (String) getFeatureMethod.invoke(null, "enableMMS", phoneId);
            result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, feature);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    /**
     * Releases the slot's MMS feature by its literal name; every phoneId other than 0 maps to the
     * slot 1 name.
     */
    @Override
    public void endMMSConnectivity(Context context, int phoneId) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (phoneId == 0) {
            connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS0");
        } else {
            connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS1");
        }
    }

    /**
     * Builds a fresh list of the registered listeners in HashMap order, so callers can change it
     * without touching the map.
     */
    @Override
    public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
        ArrayList<TorvetraDualPhoneStateListener> phoneStateListeners = new ArrayList<TorvetraDualPhoneStateListener>();
        for (Map.Entry<TorvetraDualPhoneStateListener, ListenerEntry> e : listenerMap.entrySet()) {
            phoneStateListeners.add(e.getKey());
        }
        return phoneStateListeners;
    }

    /**
     * Reads the "phone_id" extra of a connectivity intent; a missing extra means slot 0.
     */
    @Override
    public int getConnectActionCardId(Intent intent) {
        return intent.getIntExtra("phone_id", 0);
    }

    /**
     * Returns 1 when either slot reports DATA_CONNECTED, checking slot 1 first, and 0 otherwise.
     */
    @Override
    public int getCurrentMobileState(Context context) {
        int dataState = (int) ReflectUtils2.invokeDeclaredMethod(phoneServiceObject, "getDataState", 0, new Class[0]);
        if (TelephonyManager.DATA_CONNECTED == dataState) {
            return 1;
        } else if (TelephonyManager.DATA_CONNECTED == telephonyManager.getDataState()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Example: both SIMs READY and no data connected makes the helper return -1, so the last
     * stored nowNetWorkCard is returned instead.
     */
    @Override
    public int getCurrentNetCard(Context context) {
        int currentCard = getCurrentNetCardWithUnknow(context);
        return (-1 == currentCard) ? nowNetWorkCard : currentCard;
    }

    /**
     * Looks up the unsuffixed telephony service; the stub conversion yields null when no such
     * service is registered.
     */
    @Override
    public ITelephony getDefaultTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Makes sure the pair exists, then returns a shallow copy. Callers may reorder or trim the
     * copy without changing the shared list, but the card objects themselves are shared.
     */
    @Override
    public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
        initPhoneCards();
        return (ArrayList<TorvetraDualPhone>) phoneCards.clone();
    }

    /**
     * For CALL rows the stored SIM id is turned into a slot index: sim_id 2 becomes slot 1 under
     * the base config, while the phone-id config keeps the value. SMS and MMS rows already store
     * the slot, and other types stay 0 before checkSimId.
     */
    @Override
    public int getSimId(SysIdType idType, Cursor cursor) {
        int simId = 0;
        switch (idType) {
            case CALL:
                simId = config.toSlotIndex(idType, cursor.getInt(cursor.getColumnIndex(config.getSimIdKey())));
                break;
            case SMS:
            case MMS:
                simId = cursor.getInt(cursor.getColumnIndex(config.getSlotKey()));
                break;
            default:
                break;
        }
        return checkSimId(simId);
    }

    /**
     * Same mapping as the column-name overload, for callers that have already resolved the column
     * index.
     */
    @Override
    public int getSimId(SysIdType idType, Cursor cursor, int index) {
        int simId = 0;
        switch (idType) {
            case CALL:
                simId = config.toSlotIndex(idType, cursor.getInt(index));
                break;
            case SMS:
            case MMS:
                simId = cursor.getInt(index);
                break;
            default:
                break;
        }
        return checkSimId(simId);
    }

    /**
     * Reads the slot from the extras that PrimaryPhoneCard.phoneCall writes. It chooses the int or
     * boolean form by the same dual-SIM and device-model test.
     */
    @Override
    public int getSimIdFromIntent(SysIdType idType, Intent intent) {
        int simId = 0;
        switch (idType) {
            case CALL:
                if (config.isDualSimEnabled() || DeviceModelUtils.isModelIn("Lenovo A398t", "Coolpad 8079", "Coolpad 8076D", "TCL_J305T", "JX8118", "Coolpad 8089")) {
                    if (intent.getIntExtra(config.getSlot2ExtraKey(), 0) == 1) {
                        simId = 1;
                    }
                } else {
                    if (intent.getBooleanExtra(config.getSlot2ExtraKey(), false)) {
                        simId = 1;
                    }
                }
                break;
            case SMS:
            case MMS:
                // For messages, the dual-SIM path reads the config's int id extra. Otherwise a
                // "from" extra of "GSM2" marks slot 1, and anything else leaves slot 0.
                if (config.isDualSimEnabled() || DeviceModelUtils.isModelIn("Lenovo A398t", "Coolpad 8076D", "TCL_J305T", "JX8118", "Coolpad 8089")) {
                    simId = checkSimId(intent.getIntExtra(config.getIntentIdKey(), 0));
                } else {
                    String from = intent.getStringExtra("from");
                    if ((from == null) || from.equals("")) {
                        simId = 0;
                    } else if (from.equals("GSM2")) {
                        simId = 1;
                    }
                }
                break;
            default:
                break;
        }
        return simId;
    }

    /**
     * Splits the text into parts with the default SmsManager and returns a shallow copy of that
     * list.
     */
    @Override
    public Object getSmsFragmentText(String text) {
        return SmsManager.getDefault().divideMessage(text).clone();
    }

    /**
     * Registers the caller with both slot managers through a pair of per-slot wrappers. A first
     * call creates and stores the pair, and a repeat call with the same mask returns without
     * touching the cards. A different mask is stored and forwarded to both cards.
     */
    @Override
    public void listen(TorvetraDualPhoneStateListener listener, int events) {
        initPhoneCards();
        ListenerEntry list = listenerMap.get(listener);
        if (list == null) {
            list = new ListenerEntry(listener, events);
            listenerMap.put(listener, list);
        } else {
            // LISTEN_NONE drops the entry from the map. Unless LISTEN_NONE was already the stored
            // mask, its wrappers still reach the cards below with LISTEN_NONE, which ends their
            // registration.
            if (events == PhoneStateListener.LISTEN_NONE) {
                listenerMap.remove(listener);
            }
            if (events == list.state) {
                return;
            }
            list.state = events;
        }


        // Indexes 0 and 1 exist because initPhoneCards above guarantees two cards.
        phoneCards.get(0).listen(list.slot0Listener, events);
        phoneCards.get(1).listen(list.slot1Listener, events);
    }

    /**
     * Toggles mobile data through the hidden setMobileDataEnabled method, found by reflection.
     * Returns true only when that call succeeds; on any failure it returns false, after optionally
     * opening the wireless settings screen.
     */
    @Override
    public boolean setMobileDataState(Context context, boolean connect, boolean tryToUseSystemPage) {
        try {
            ConnectivityManager dataManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method dataConnSwitchmethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            dataConnSwitchmethod.setAccessible(true);
            dataConnSwitchmethod.invoke(dataManager, connect);
        } catch (Exception e) {
            e.printStackTrace();
            if (tryToUseSystemPage) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void setSimId(SysIdType idType, ContentValues contentValues, int simId) {
        // Any slot outside 0..1 is stored as slot 0; for example, simId 5 for CALL under the base
        // config is written as sim_id 1.
        if ((simId < 0) || (simId > 1)) {
            simId = 0;
        }

        switch (idType) {
            case CALL:
                contentValues.put(config.getSimIdKey(), config.toSimId(idType, simId));
                break;
            case SMS:
            case MMS:
                contentValues.put(config.getSlotKey(), simId);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the two slot wrappers made for one caller listener, plus the last event mask
     * registered for it.
     */
    class ListenerEntry {

        SimPhoneStateListener slot0Listener;
        SimPhoneStateListener slot1Listener;
        int state;

        public ListenerEntry(TorvetraDualPhoneStateListener listener, int events) {
            slot0Listener = new SimPhoneStateListener(listener, 0);
            slot1Listener = new SimPhoneStateListener(listener, 1);
            state = events;
        }
    }
}
