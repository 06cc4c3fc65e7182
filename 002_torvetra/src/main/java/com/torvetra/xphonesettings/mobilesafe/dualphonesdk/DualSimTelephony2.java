/*
 * Adapts a two-slot handset to the dual-SIM telephony interface by keeping a shared list of two
 * SimPhone objects, one per slot index 0 and 1, and routing slot-specific work to them. Message
 * and call-log rows carry the slot as a one-based number in extra columns. getSimId, setSimId and
 * setExpandValues convert those to and from zero-based slots, with an itemInfo lookup cached per
 * row id. Phone state listeners are wrapped in a pair of per-slot SimStateListener objects
 * registered on one TelephonyManager, while MMS connectivity and mobile data switching go through
 * ConnectivityManager, using reflection for non-standard methods.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;

import app.telephony.ReflectUtils2;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DualSimTelephony2 extends TorvetraDualTelephony {

    /**
     * Static, so every instance shares one list; initSimPhones keeps it at exactly two entries
     * whose positions equal the slot indexes.
     */
    protected static ArrayList<SimPhone> simPhones = new ArrayList<SimPhone>();// 两个sim卡的数据

    /**
     * Static and reassigned by each constructor, so the TelephonyManager from the most recently
     * built instance is the one listen registers with.
     */
    private static TelephonyManager telephonyManager;

    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;

    public static final int DATA_DISCONNECTED = 0;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_CONNECTED = 2;

    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;

    final Context context;
    public static final String sysCallColumnName = "moduletype";

    public static final String sysSMSColumnName = "itemInfoid";// 系统短信库新增字段
    /**
     * Fallback slot returned by getCurrentNetCard when neither slot has a data connection or a
     * card; starts at -1.
     */
    public static int nowNetWorkCard = -1;

    /**
     * Maps an itemInfo row id to its zero-based slot; both queryNetworkCard and setExpandValues
     * synchronize on the map itself before touching it.
     */
    private static HashMap<Integer, Integer> cardIdCache = new HashMap<Integer, Integer>();

    /**
     * Rebuilds both slot objects from this instance's context whenever the list does not hold
     * exactly two, so callers may index 0 and 1 right after calling it.
     */
    protected void initSimPhones() {
        if (simPhones == null) {
            simPhones = new ArrayList<SimPhone>();
        }
        if (simPhones.size() != 2) {
            simPhones.clear();
            SimPhone sim1 = new SimPhone(0, context);
            SimPhone sim2 = new SimPhone(1, context);
            simPhones.add(sim1);
            simPhones.add(sim2);
        }
    }

    /**
     * Resolves an itemInfo row id to a zero-based slot by reading its one-based network_type, e.g.
     * _id 7 with network_type 2 yields 1; the answer is cached, so later calls for the same id
     * skip the query.
     */
    private int queryNetworkCard(int simid) {

        synchronized (cardIdCache) {
            if (cardIdCache.containsKey(simid) && cardIdCache.get(simid) != null) {
                return cardIdCache.get(simid);
            }

            Cursor cursor = null;
            // Stays 0 when the query throws, returns no cursor or finds no row, and that 0 is
            // cached just like a real result.
            int retValue = 0;
            try {
                ContentResolver cr = context.getContentResolver();
                String itemInfoUri = "content://mms-sms/itemInfo";
                Uri CONTENT_ITEMINFO_URI = Uri.parse(itemInfoUri);

                String selection = "_id=" + simid;

                cursor = cr.query(CONTENT_ITEMINFO_URI,
                        new String[]{"network_type"}, selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    retValue = cursor.getInt(0) - 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cardIdCache.put(simid, retValue);
            return retValue;
        }
    }

    public DualSimTelephony2(Context context) {
        // Keeps the application context so this long-lived object does not hold on to an activity
        // or service context.
        this.context = context.getApplicationContext();
        telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Must follow the context assignment, since each SimPhone is built from this.context.
        initSimPhones();
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType idType,
                                               String[] projection) {
        // A null projection stays null; otherwise the columns are copied and one slot column is
        // appended, e.g. [_id, date] for CALL becomes [_id, date, moduletype].
        if (projection == null) {
            return null;
        }
        String[] newProjection = new String[projection.length + 1];
        for (int i = 0; i < projection.length; i++) {
            newProjection[i] = projection[i];
        }
        switch (idType) {
            case CALL:
                newProjection[newProjection.length - 1] = sysCallColumnName;
                break;
            case SMS:
            case MMS:
                newProjection[newProjection.length - 1] = sysSMSColumnName;
                break;
        }

        return newProjection;
    }

    /**
     * Slot 0 uses the standard MMS feature request; any other slot invokes a non-standard dual
     * method by reflection, and a lookup or invocation failure leaves the result at 0.
     */
    @Override
    public int beginMMSConnectivity(Context context, int SimId) {
        int result = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (SimId == 0) {
            result = connMgr.startUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE,
                    "enableMMS");
        } else {
            try {
                Method m = connMgr.getClass().getMethod(
                        "startUsingDualNetworkFeature", int.class,
                        String.class);
                result = (Integer) m.invoke(connMgr,
                        ConnectivityManager.TYPE_MOBILE,
                        "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Mirrors beginMMSConnectivity: slot 0 stops the standard feature, other slots reflectively
     * call the dual stop method, with failures only logged.
     */
    @Override
    public void endMMSConnectivity(Context context, int SimId) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (SimId == 0) {
            connMgr.stopUsingNetworkFeature(
                    ConnectivityManager.TYPE_MOBILE,
                    "enableMMS");
        } else {
            try {
                Method m = connMgr.getClass().getMethod(
                        "stopUsingDualNetworkFeature", int.class,
                        String.class);
                m.invoke(connMgr, ConnectivityManager.TYPE_MOBILE,
                        "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the keys of listenerMap, meaning each listener currently held by listen, in a new
     * list.
     */
    @Override
    public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
        ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList<TorvetraDualPhoneStateListener>();
        Set<Entry<TorvetraDualPhoneStateListener, ListenerPair>> entry = listenerMap
                .entrySet();
        Iterator<Entry<TorvetraDualPhoneStateListener, ListenerPair>> iter = entry
                .iterator();
        Entry<TorvetraDualPhoneStateListener, ListenerPair> mapEntry;
        while (iter.hasNext()) {
            mapEntry = iter.next();
            list.add(mapEntry.getKey());
        }
        return list;
    }

    /**
     * Ignores the intent and reports the slot chosen by getCurrentNetCard.
     */
    @Override
    public int getConnectActionCardId(Intent intent) {
        return getCurrentNetCard(context);
    }

    @Override
    public int getCurrentMobileState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        // Reports 1 when mobile data is enabled and 0 otherwise, regardless of slot.
        return connectivityManager.getMobileDataEnabled() ? 1 : 0;

    }

    @Override
    public int getCurrentNetCard(Context context) {
        int ret = getCurrentNetCardWithUnknow(context);
        // Only the -1 case is replaced, by nowNetWorkCard.
        if (ret == -1) {
            return nowNetWorkCard;
        }
        return ret;
    }

    /**
     * Picks a slot by priority: first a slot whose data state is DATA_CONNECTED, slot 0 before
     * slot 1, then a slot with a card present, again 0 first, else -1. For example, a card only in
     * slot 1 with no data connection returns 1.
     */
    public int getCurrentNetCardWithUnknow(Context context) {

        initSimPhones();
        if (simPhones.get(0).getDataState() == DualSimTelephony2.DATA_CONNECTED) {
            return 0;
        } else if (simPhones.get(1).getDataState() == DualSimTelephony2.DATA_CONNECTED) {
            return 1;
        }

        if (simPhones.get(0).hasIccCard()) {
            return 0;
        } else if (simPhones.get(1).hasIccCard()) {
            return 1;
        } else {
            return -1;
        }

    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        ITelephony telephony = ITelephony.Stub.asInterface(ServiceManager
                .checkService("phone"));
        return telephony;
    }

    @Override
    public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
        initSimPhones();

        // ArrayList.clone is shallow, so callers get their own list but the same SimPhone objects.
        return (ArrayList<TorvetraDualPhone>) simPhones.clone();
    }

    /**
     * Call rows store slot + 1 in moduletype, so moduletype 2 gives slot 1; SMS and MMS rows store
     * an itemInfo id that queryNetworkCard maps to a slot. The raw result then passes through
     * checkSimId.
     */
    @Override
    public int getSimId(SysIdType dbType, Cursor row) {
        int simId = 0;
        switch (dbType) {
            case CALL:
                int moduleType = row.getInt(row
                        .getColumnIndex(DualSimTelephony2.sysCallColumnName));
                simId = moduleType - 1;
                break;
            case SMS:
            case MMS:
                int simid = row.getInt(row
                        .getColumnIndex(DualSimTelephony2.sysSMSColumnName));
                simId = queryNetworkCard(simid);
                break;
        }
        return checkSimId(simId);
    }

    /**
     * Same conversion as the other getSimId, but reads the column at the index given in
     * moduleDataType instead of looking it up by name.
     */
    @Override
    public int getSimId(SysIdType dbType, Cursor row, int moduleDataType) {
        int simId = 0;
        switch (dbType) {
            case CALL:
                int moduleType = row.getInt(moduleDataType);
                simId = moduleType - 1;
                break;
            case SMS:
            case MMS:
                int simid = row.getInt(moduleDataType);
                simId = queryNetworkCard(simid);
                break;
        }
        return checkSimId(simId);
    }

    /**
     * SMS and non-push MMS intents carry a one-based slot in phoneIdKey, so 2 becomes 1 and a
     * missing extra becomes -1 before checkSimId. CALL always yields -2, and a WAP push MMS yields
     * -1 without reading extras.
     */
    @Override
    public int getSimIdFromIntent(SysIdType dbType, Intent intent) {
        int simId = 0;
        switch (dbType) {
            case SMS:
                simId = intent.getIntExtra("phoneIdKey", 0) - 1;
                simId = checkSimId(simId);
                break;
            case CALL:
                simId = -2;
                break;
            case MMS:
                if ("android.provider.Telephony.WAP_PUSH_RECEIVED"
                        .equals(intent.getAction())) {
                    simId = -1;
                } else {
                    int idFromExtra = intent.getIntExtra("phoneIdKey", 0) - 1;
                    simId = checkSimId(idFromExtra);
                }
                break;
        }

        return simId;
    }

    /**
     * Splits the text into SMS-sized parts with SmsManager and returns a shallow copy of that list
     * as an Object.
     */
    @Override
    public Object getSmsFragmentText(String text) {
        SmsManager manager = SmsManager.getDefault();
        ArrayList<String> frags = manager.divideMessage(text);
        ArrayList<String> fragsClone = (ArrayList<String>) frags.clone();
        return fragsClone;
    }

    /**
     * Couples the two per-slot listeners created for one caller listener with the mask last
     * applied to both, so listen can detect a repeated mask.
     */
    class ListenerPair {
        SimStateListener slot0Listener;

        SimStateListener slot1Listener;
        int eventMask;

        public ListenerPair(TorvetraDualPhoneStateListener listener,
                            int eventMask) {
            slot0Listener = new SimStateListener(listener, 0,
                    simPhones.get(0));
            slot1Listener = new SimStateListener(listener, 1,
                    simPhones.get(1));
            this.eventMask = eventMask;
        }
    }

    /**
     * Keyed by caller listener so a repeat call reuses the same pair; access is not synchronized.
     */
    private final Map<TorvetraDualPhoneStateListener, ListenerPair> listenerMap = new HashMap<TorvetraDualPhoneStateListener, ListenerPair>();

    /**
     * A new listener gets a fresh pair registered on both slots. For a known listener, LISTEN_NONE
     * drops the map entry, a mask equal to the stored one returns without re-registering, and any
     * other mask is stored and reapplied. Both slot listeners sit on the same TelephonyManager and
     * each filters events by its own SimPhone.
     */
    @Override
    public void listen(TorvetraDualPhoneStateListener listener, int eventMask) {
        ListenerPair pair = listenerMap.get(listener);
        if (pair == null) {
            pair = new ListenerPair(listener, eventMask);
            listenerMap.put(listener, pair);
        } else {
            if (eventMask == PhoneStateListener.LISTEN_NONE) {
                listenerMap.remove(listener);
            }
            if (eventMask == pair.eventMask) {
                return;
            }
            pair.eventMask = eventMask;
        }
        telephonyManager.listen(pair.slot0Listener, eventMask);
        telephonyManager.listen(pair.slot1Listener, eventMask);
    }

    // 根据卡 ID 设置彩信对应 itemInfo 记录的卡号和运营商
    @Override
    public void setExpandValues(SysIdType dbType, Uri smsUri,
                                ContentValues values, String where) {
        initSimPhones();
        // Only MMS writes anything: network_type in values is taken as a one-based slot, the
        // message at smsUri gives its itemInfoid, and that itemInfo row is updated with the slot
        // number and the card's operator prefix. The cache entry is overwritten so
        // queryNetworkCard returns the new slot without a query. Exceptions, such as a missing
        // network_type or a slot outside 0 and 1, end the step silently.
        switch (dbType) {
            case CALL:
                break;
            case MMS:
                Cursor c = null;
                try {
                    int id = (Integer) values.get("network_type");
                    // 转换卡号，从1开始的，
                    id = id - 1;
                    checkSimId(id);
                    c = context.getContentResolver().query(smsUri,
                            new String[]{"itemInfoid"}, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int simid = c.getInt(0);
                        ContentValues values2 = new ContentValues();
                        values2.put("network_type", id + 1);
                        values2.put("oper_id", simPhones.get(id)
                                .getCardOperator());
                        String itemInfoUri = "content://mms-sms/itemInfo";
                        Uri CONTENT_ITEMINFO_URI = Uri.parse(itemInfoUri);
                        context.getContentResolver().update(
                                CONTENT_ITEMINFO_URI, values2, "_id=" + simid,
                                null);
                        synchronized (cardIdCache) {
                            cardIdCache.put(simid, id);
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                break;
            case SMS:
                break;
            default:
                break;
        }
    }

    /**
     * Calls setMobileDataEnabled reflectively and reports success when err[0] is 0 after the
     * helper returns; the silent flag is not used.
     */
    @Override
    public boolean setMobileDataState(Context context, boolean enabled,
                                      boolean silent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        int[] err = new int[1];
        ReflectUtils2.invokeMethodWithStatus(connectivityManager, "setMobileDataEnabled", null, err, new Class[] { boolean.class }, enabled);

        return err[0] == 0;
    }

    /**
     * Clamps any slot outside 0 and 1 to 0, then writes it one-based: SMS and MMS get network_type
     * and oper_id from that slot's card, and CALL gets moduletype. For example, slot 1 writes
     * network_type 2.
     */
    @Override
    public void setSimId(SysIdType dbType, ContentValues values, int simId) {
        if (simId < 0 || simId > 1) {
            simId = 0;
        }
        initSimPhones();
        switch (dbType) {
            case SMS:
                values.put("oper_id", simPhones.get(simId).getCardOperator());
                values.put("network_type", simId + 1);
                break;
            case CALL:
                values.put(DualSimTelephony2.sysCallColumnName, simId + 1);
                break;
            case MMS:
                values.put("oper_id", simPhones.get(simId).getCardOperator());
                values.put("network_type", simId + 1);
                break;
        }

    }

}
