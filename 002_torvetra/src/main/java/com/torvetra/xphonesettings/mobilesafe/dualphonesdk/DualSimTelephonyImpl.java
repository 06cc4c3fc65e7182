package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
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

/**
 * Instances share the static phoneCards list and simIndexCache, so cards and cached slots set up
 * through one instance are seen by all of them.
 */
public class DualSimTelephonyImpl extends TorvetraDualTelephony {
    public static final int CALL_STATE_IDLE = 0;
    public static final int CALL_STATE_RINGING = 1;
    public static final int CALL_STATE_OFFHOOK = 2;

    /**
     * getCurrentMobileState compares the reflected getDataState result against DATA_CONNECTED.
     */
    public static final int DATA_DISCONNECTED = 0;
    public static final int DATA_CONNECTING = 1;
    public static final int DATA_CONNECTED = 2;

    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;

    /**
     * Application context taken in the constructor; it is used for receiver registration and for
     * content resolver queries.
     */
    final Context appContext;
    /**
     * Created lazily by listen, only on model M821, and registered for PHONE_STATE broadcasts once
     * a listener passes flag bit 0x20.
     */
    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Per-device column names and the conversions between stored values and slot indexes, obtained
     * once in the constructor.
     */
    private final SimSlotManager columns;
    /**
     * The list index equals the slot. initPhoneCards rebuilds the list when it holds fewer than
     * two cards.
     */
    private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList<TorvetraDualPhone>();

    public static int nowNetWorkCard = -1;

    /**
     * Wraps one dual-SIM listener with a per-slot listener for each card.
     */
    class ListenerEntry {
        DualPhoneStateListener slot0Listener;
        DualPhoneStateListener slot1Listener;
        /**
         * Holds the last nonzero mask passed to listen for this listener. A repeat call with the
         * same mask returns early, and an unsubscribe sets it to 0.
         */
        int flags;

        /**
         * Both wrappers forward to the same caller listener. The last constructor argument is the
         * slot index the wrapper reports for its card.
         */
        public ListenerEntry(TorvetraDualPhoneStateListener listener, int flags) {
            super();
            slot0Listener = new DualPhoneStateListener(DualSimTelephonyImpl.this, listener, 0);
            slot1Listener = new DualPhoneStateListener(DualSimTelephonyImpl.this, listener, 1);
            this.flags = flags;
        }

    }

    /**
     * Keyed by the caller's listener. An entry is added on the first listen call with nonzero
     * flags and removed when flags is 0.
     */
    private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerStates
            = new HashMap<TorvetraDualPhoneStateListener, DualSimTelephonyImpl.ListenerEntry>();
    /**
     * Keeps the receiver registered at most once, and allows it to be unregistered only while it
     * is registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Kept as an Object so getDataState can be invoked reflectively. getCurrentMobileState reloads
     * it if it is null.
     */
    protected Object phoneService;

    /**
     * The two cards are built before SimSlotManager.getInstance receives this instance, so they
     * already exist when it gets it.
     */
    public DualSimTelephonyImpl(Context appContext) {
        this.appContext = appContext.getApplicationContext();

        initPhoneCards();

        columns = SimSlotManager.getInstance(this.appContext, this);

        phoneService = this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void listen(TorvetraDualPhoneStateListener listener, int flags) {
        // Flags 0 means unsubscribe. A new listener with nonzero flags gets a fresh entry, a known
        // listener with a changed mask has its stored mask replaced, and the same mask returns
        // without touching the cards.
        initPhoneCards();
        ListenerEntry entity = listenerStates.get(listener);
        if (entity == null && flags != 0) {
            entity = new ListenerEntry(listener, flags);
            listenerStates.put(listener, entity);
        } else {
            if (flags == 0) {
                listenerStates.remove(listener);
                // Removing the last listener on M821 also unregisters the broadcast receiver. An
                // exception from unregisterReceiver is only printed, and receiverRegistered then
                // stays true.
                if (DeviceModelUtils.isModelIn("M821") && phoneStateReceiver != null && listenerStates.size() == 0 && receiverRegistered) {
                    try {
                        appContext.unregisterReceiver(phoneStateReceiver);
                        receiverRegistered = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The entry is null here only for an unknown listener with flags 0. There are no
            // per-card listeners to clear for it, so only the M821 receiver is told.
            if (entity == null) {
                if (DeviceModelUtils.isModelIn("M821") && phoneStateReceiver != null)
                    phoneStateReceiver.updateListener(listener, flags);
                return;
            } else if (flags == entity.flags) {
                return;
            } else {
                // On an unsubscribe of a known listener, the entry is already out of the map but
                // still held here. Setting its mask to 0 and falling through passes 0 on to the
                // cards or the receiver below.
                entity.flags = flags;
            }
        }

        // On M821 the phone state comes through a PHONE_STATE broadcast receiver instead of per-card listeners
        if (DeviceModelUtils.isModelIn("M821")) {
            if (phoneStateReceiver == null)
                phoneStateReceiver = new PhoneStateReceiver(phoneCards);
            // Only bit 0x20 causes registration. The filter uses the highest possible priority,
            // and registration happens once until the receiver is unregistered.
            if ((flags & 0x20) != 0 && !receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
                filter.setPriority(Integer.MAX_VALUE);
                appContext.registerReceiver(phoneStateReceiver, filter);
                receiverRegistered = true;
            }
            phoneStateReceiver.updateListener(listener, flags);
        } else {
            // Each card gets its own DualPhoneStateListener wrapping the same caller listener with that
            // card's slot index.
            phoneCards.get(0).listen(entity.slot0Listener, flags);
            phoneCards.get(1).listen(entity.slot1Listener, flags);
        }
    }

    @Override
    public int getSimId(TorvetraDualTelephony.SysIdType type, Cursor cursor, int index) {
        int id = 0;
        switch (type) {
            case CALL:
                if (columns.isLge()) {
                    String sn = cursor.getString(index);
                    String defaultSn = getPhoneCardsList().get(1).getSimSerialNumber();
                    if (!TextUtils.isEmpty(sn)) {
                        if (sn.equalsIgnoreCase(defaultSn)) {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    int slot = cursor.getInt(index);
                    id = columns.toSimIndex(type, slot, false);
                }
                break;
            case MMS:
            case SMS:
                if (columns.isLge()) {
                    String sn = cursor.getString(index);
                    // Compares against serial followed by IMSI, the same string setSimId writes
                    // for LGE SMS and MMS rows.
                    String defaultSn = phoneCards.get(1).getSimSerialNumber() + phoneCards.get(1).getIMSI();
                    if (!TextUtils.isEmpty(sn)) {
                        if (sn.equalsIgnoreCase(defaultSn)) {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } else if (columns.isItemInfo()) {
                    // Item-info rows ignore index and read the column named by getSubIdColumn. The
                    // slot is resolved through the itemInfo cache and returned without checkSimId.
                    id = cursor.getInt(cursor.getColumnIndex(columns.getSubIdColumn()));
                    return getCachedSimIndex(id);
                } else {
                    int slot = cursor.getInt(index);
                    id = columns.toSimIndex(type, slot, false);
                }
                break;
            default:
                break;
        }
        return checkSimId(id);

    }

    @Override
    public int getSimId(TorvetraDualTelephony.SysIdType type, Cursor cursor) {
        int id = 0;
        switch (type) {
            case CALL:
                if (columns.isLge()) {
                    String sn = cursor.getString(cursor.getColumnIndex(columns.getSubscriptionIdColumn()));
                    String defaultSn = getPhoneCardsList().get(1).getSimSerialNumber();
                    if (!TextUtils.isEmpty(sn)) {
                        if (sn.equalsIgnoreCase(defaultSn)) {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } else {
                    int slot = cursor.getInt(cursor.getColumnIndex(columns.getSubscriptionIdColumn()));
                    id = columns.toSimIndex(type, slot, false);
                }
                break;
            case MMS:
                if (columns.isLge()) {
                    String sn = cursor.getString(cursor.getColumnIndex("imsi_data"));
                    String defaultSn = phoneCards.get(1).getSimSerialNumber() + phoneCards.get(1).getIMSI();
                    if (!TextUtils.isEmpty(sn)) {
                        if (sn.equalsIgnoreCase(defaultSn)) {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } else if (columns.isItemInfo()) {
                    id = cursor.getInt(cursor.getColumnIndex(columns.getSubIdColumn()));
                    return getCachedSimIndex(id);
                } else {
                    int slot = cursor.getInt(cursor.getColumnIndex(columns.getSubIdColumn()));
                    id = columns.toSimIndex(type, slot, false);
                }
                break;
            case SMS:
                if (columns.isLge()) {
                    String sn = cursor.getString(cursor.getColumnIndex(columns.getSubIdColumn()));
                    String defaultSn = phoneCards.get(1).getSimSerialNumber() + phoneCards.get(1).getIMSI();
                    if (!TextUtils.isEmpty(sn)) {
                        if (sn.equalsIgnoreCase(defaultSn)) {
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                } else if (columns.isItemInfo()) {
                    id = cursor.getInt(cursor.getColumnIndex(columns.getSubIdColumn()));
                    return getCachedSimIndex(id);
                } else {
                    int slot = cursor.getInt(cursor.getColumnIndex(columns.getSubIdColumn()));
                    id = columns.toSimIndex(type, slot, false);
                }
                break;
            default:
                break;
        }
        return checkSimId(id);

    }

    private int getCachedSimIndex(int id) {
        synchronized (simIndexCache) {
            if (simIndexCache.containsKey(id) && simIndexCache.get(id) != null) {
                return simIndexCache.get(id);
            } else {
                int slot = 0;
                // network_type is stored 1-based, the slot is network_type - 1
                Cursor c = null;
                try {
                    c = appContext.getContentResolver().
                            query(Uri.parse("content://mms-sms/itemInfo"),
                                    new String[]{"network_type"}, "_id=" + id, null, null);
                    if (c != null && c.moveToFirst()) {
                        int network_type = c.getInt(0);
                        slot = network_type - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null)
                        c.close();
                }
                simIndexCache.put(id, slot);
                return slot;
            }
        }
    }

    @Override
    public boolean doIpcallWithSdk14() {
        return true;
    }

    @Override
    public int getSimIdFromIntent(SysIdType type, Intent i) {

        int id = 0;
        switch (type) {
            case CALL:
                try {
                    // Huawei stores the call extra as an int and other devices as a long, which
                    // intValue truncates. Any Throwable leaves id at 0, and that 0 still goes
                    // through toSimIndex.
                    if (columns.isHuawei()) {
                        id = i.getIntExtra(columns.getSubscriptionTable(), 0);
                    } else {
                        id = Long.valueOf(i.getLongExtra(columns.getSubscriptionTable(), 0L)).intValue();
                    }
                } catch (Throwable t) {

                }
                id = columns.toSimIndex(type, id, true);
                break;

            case MMS:
            case SMS:
                id = i.getIntExtra(columns.getSlotColumn(), 0);
                id = columns.toSimIndex(type, id, true);
                break;
            default:
                break;
        }
        return checkSimId(id);
    }

    @Override
    public int getConnectActionCardId(Intent intent) {

        String extra_info = intent.getStringExtra("extraInfo");

        return "ctwap".equals(extra_info) ? 0 : 1;

    }

    /**
     * Keeps exactly two cards, slot 0 followed by slot 1. With fewer than two, the list is cleared
     * and both cards are rebuilt, so a partial list is replaced. With two or more, the list is
     * left as it is.
     */
    private void initPhoneCards() {
        if (phoneCards == null) {
            phoneCards = new ArrayList<TorvetraDualPhone>();
        }
        if (phoneCards.size() < 2) {
            phoneCards.clear();
            TorvetraDualPhone phoneCard;
            phoneCard = new PhoneCard(0, this);
            phoneCards.add(phoneCard);
            phoneCard = new PhoneCard(1, this);
            phoneCards.add(phoneCard);
        }
    }

    @Override
    public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
        initPhoneCards();
        return (ArrayList<TorvetraDualPhone>) phoneCards.clone();
    }

    @Override
    public int getCurrentNetCard(Context ctx) {

        boolean phoneCard1Available = getPhoneCardsList().get(0).isAvailable();
        Boolean phoneCard2Available = getPhoneCardsList().get(1).isAvailable();
        int cardIndex = 0;
        if (phoneCard1Available & phoneCard2Available) {
            try {
                cardIndex = getCurrentDataActivity();
            } catch (Exception e) {
                cardIndex = 0;
            }
        } else {
            try {
                cardIndex = phoneCard2Available ? 1 : 0;
            } catch (Exception e) {
                cardIndex = 0;
            }
        }

        return cardIndex;
    }

    @Override
    public int getCurrentMobileState(Context ctx) {
        int dataConnectState = 0;
        if (phoneService == null) {
            phoneService = appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        int getDataState = (Integer) ReflectUtils2.invokeDeclaredMethod(phoneService, "getDataState", Integer.valueOf(0), null);

        if (DATA_CONNECTED == getDataState) {
            dataConnectState = 1;
        }
        return dataConnectState;
    }

    @Override
    public int beginMMSConnectivity(Context context, int slot) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // set to non-zero when the reflective call could not be made
        int[] reflectionFailed = {0};
        Class<?>[] parameterTypes = {int.class, String.class, String.class};
        long subId = SubscriptionUtil.getSubIdForSlot(slot);

        int result = (Integer) ReflectUtils2.invokeMethodWithStatus(manager, "startUsingNetworkFeatureForSubscription",
                Integer.valueOf(0), reflectionFailed, parameterTypes, ConnectivityManager.TYPE_MOBILE, "enableMMS", String.valueOf(subId));

        if (reflectionFailed[0] != 0) {
            result = manager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        }

        return result;
    }

    @Override
    public void endMMSConnectivity(Context context, int slot) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // set to non-zero when the reflective call could not be made
        int[] reflectionFailed = {0};
        Class<?>[] parameterTypes = {int.class, String.class, String.class};
        long subId = SubscriptionUtil.getSubIdForSlot(slot);
        ReflectUtils2.invokeMethodWithStatus(
                manager,
                "stopUsingNetworkFeatureForSubscription",
                Integer.valueOf(0), reflectionFailed, parameterTypes, ConnectivityManager.TYPE_MOBILE, "enableMMS", String.valueOf(subId));
        if (reflectionFailed[0] != 0) {
            manager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
        }

    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {

        String[] result = null;

        if (projection == null)
            return result;

        result = new String[projection.length + 1];
        for (int i = 0; i < projection.length; i++) {
            result[i] = projection[i];
        }

        switch (type) {
            case CALL:
                result[result.length - 1] = columns.getSubscriptionIdColumn();
                break;
            case MMS:
            case SMS:
                result[result.length - 1] = columns.getSubIdColumn();
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void setSimId(SysIdType type, ContentValues cv, int simId) {
        if (simId < 0 || simId > 1) {
            simId = 0;
        }
        int slotValue = columns.toSubId(type, simId, false);
        switch (type) {
            case CALL:
                if (columns.isLge()) {
                    cv.put(columns.getSubscriptionIdColumn(), phoneCards.get(simId).getSimSerialNumber());
                } else {
                    if (columns.isSimSn()) {
                        cv.put(columns.getSimSnKey(), phoneCards.get(simId).getSimSerialNumber());
                    }
                    if (columns.isComponent()) {
                        // When columns reports a component key, call rows get this fixed telephony
                        // connection service component name.
                        cv.put(columns.getComponentKey(), "com.android.phone/com.android.services.telephony.TelephonyConnectionService");
                    }
                    if (columns.isAsusSimIndex() && columns.isAsus()) {
                        // Asus rows store the IMSI from its seventh character onward under the sim
                        // index key.
                        cv.put(columns.getSimIndexKey(), phoneCards.get(simId).getIMSI().substring(6));
                    }
                    cv.put(columns.getSubscriptionIdColumn(), slotValue);
                }
                break;
            case MMS:
                if (columns.isLge()) {
                    // LGE MMS rows store the serial followed by the IMSI in imsi_data, the same
                    // string getSimId compares against.
                    cv.put("imsi_data", phoneCards.get(simId).getSimSerialNumber() + phoneCards.get(simId).getIMSI());
                } else if (columns.isItemInfo()) {
                    // Item-info rows store the card's operator and a 1-based network_type, so slot
                    // 0 is written as 1.
                    cv.put("oper_id", phoneCards.get(simId).getCardOperator());
                    cv.put("network_type", simId + 1);
                } else {
                    cv.put(columns.getSubIdColumn(), slotValue);
                    if (columns.hasSamsungImsi() || DeviceModelUtils.isModelIn("GT-I9502",
                            "SM-G9009W")) {
                        cv.put(columns.getImsiKey(), phoneCards.get(simId).getIMSI());
                    }
                    if (columns.isIccIdFlag()) {
                        cv.put(columns.getIccIdKey(), phoneCards.get(simId).getSimSerialNumber());
                    }
                }
                break;
            case SMS:
                if (columns.isLge()) {
                    cv.put(columns.getSubIdColumn(),
                            phoneCards.get(simId).getSimSerialNumber() + phoneCards.get(simId).getIMSI());
                } else if (columns.isItemInfo()) {
                    cv.put("oper_id", phoneCards.get(simId).getCardOperator());
                    cv.put("network_type", simId + 1);
                } else {
                    cv.put(columns.getSubIdColumn(), slotValue);
                    if (columns.hasSamsungImsi() || DeviceModelUtils.isModelIn("GT-I9502",
                            "SM-G9009W")) {
                        cv.put(columns.getImsiKey(), phoneCards.get(simId).getIMSI());
                    }
                    if (columns.isIccIdFlag()) {
                        cv.put(columns.getIccIdKey(), phoneCards.get(simId).getSimSerialNumber());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setExpandValues(SysIdType type, Uri uri, ContentValues values, String where) {
        if (columns.isItemInfo()) {
            switch (type) {
                case MMS:
                    // network_type is stored 1-based, the slot is network_type - 1
                    Cursor c = null;
                    try {
                        Integer network_type = ((Integer) values.get("network_type"));
                        int slot = network_type - 1;
                        checkSimId(slot);
                        c = appContext.getContentResolver().
                                query(uri, new String[]{"itemInfoid"}, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            int extra_id = c.getInt(0);
                            ContentValues vs = new ContentValues();
                            vs.put("network_type", slot + 1);
                            vs.put("oper_id", phoneCards.get(slot).getCardOperator());
                            appContext.getContentResolver().
                                    update(Uri.parse("content://mms-sms/itemInfo"), vs, "_id=" + extra_id, null);
                            synchronized (simIndexCache) {
                                simIndexCache.put(extra_id, slot);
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

    @Override
    public boolean setMobileDataState(Context context, boolean dataConnStatus,
                                      boolean debug) {
        Intent intent;
        if (DeviceModelUtils.isModelIn("SM-G9009D")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.settings",
                    "com.android.settings.DataSlotChoice");
        } else if (DeviceModelUtils.isModelIn("GT-I9502")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.phone",
                    "com.android.phone.MobileNetworkSettings");
        } else {
            intent = new Intent("android.settings.SETTINGS");
        }

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public Object getSmsFragmentText(String text) {
        ArrayList<String> tmp = SmsManager.getDefault().divideMessage(text);
        return tmp.clone();
    }

    /**
     * Returns the default data phone id from SubscriptionManager.getDefaultDataPhoneId, called by
     * reflection. For a static method the invoke target is ignored. The value is parsed from its
     * string form, and anything outside 0..1, or any reflection failure, yields 0.
     */
    public int getCurrentDataActivity() {
        int dataActivity = 0;
        try {
            Class<?> mSubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            Method getDataSubId = mSubscriptionManager.getMethod("getDefaultDataPhoneId");
            String classString = String.valueOf(getDataSubId.invoke(mSubscriptionManager));
            dataActivity = Integer.parseInt(classString);
            if(dataActivity <0 || dataActivity >1)
            	dataActivity = 0;
        } catch (Exception e) {
            e.printStackTrace();
            dataActivity = 0;
        }
        return dataActivity;
    }

    @Override
    public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
        ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList<TorvetraDualPhoneStateListener>();
        for (Map.Entry<TorvetraDualPhoneStateListener, ListenerEntry> entry : listenerStates
                .entrySet())
            list.add(entry.getKey());
        return list;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager
                .checkService(Context.TELEPHONY_SERVICE));
    }

    /**
     * Maps an item-info id to a slot. It is read and written only while synchronized on itself, in
     * getCachedSimIndex and setExpandValues.
     */
    private static HashMap<Integer, Integer> simIndexCache = new HashMap<Integer, Integer>();

}
