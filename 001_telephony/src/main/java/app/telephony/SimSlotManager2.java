/*
 * Works out which of a phone's two SIM slots an SMS, MMS or call record or broadcast belongs to,
 * writes slot markers into rows before they are stored, and attaches phone-state listeners for
 * each registered key. The two slot helpers live in a static list that initSims rebuilds whenever
 * it holds fewer than two entries, and most methods index it directly at 0 and 1. Flags from
 * SettingsProvider pick the column and encoding at each step. Reads (onCursorResult,
 * onCursorResultWithIndex) and writes (onValuesChanged) test those flags in the same order, so a
 * row is decoded the way it was written. Item-info rows map ids to slots through a static cache
 * shared by lookupNetworkType and onUpdateRequested.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Slot decisions return 0 or 1 for the two slots, and several of them pass their result through
 * clampFlag before returning it.
 */
public class SimSlotManager2 extends NetworkController {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_OFF = 0;
    public static final int MODE_DATA = 2;
    public static final int MODE_CALL = 1;
    public static final int RESULT_NONE = 0;
    public static final int RESULT_SLOT_ONE = 1;
    public static final int RESULT_SLOT_TWO = 2;
    public static final int RESULT_DUAL = 2;
    public static int activeSlot = -1;

    /**
     * Holds one RequestEntry per listener key. updateListener adds an entry for nonzero flags and
     * removes it for zero flags, and newHandlerList returns the keys.
     */
    private final Map<SlotKey, RequestEntry> slotRequests = new HashMap<>();
    final Context context;
    private final SettingsProvider settings;
    /**
     * Fetched in the constructor and fetched again in getMobileDataState if it is still null.
     */
    protected Object telephonyService;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Lets the PHONE_STATE receiver be registered at most once and unregistered only while it is
     * registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Static, so every instance shares the same two slot helpers. List position equals slot index,
     * because initSims adds slot 0 first and slot 1 second.
     */
    private static ArrayList<TelephonyHelper> sims = new ArrayList<>();
    /**
     * Maps an item-info row id to a 0-based slot. All access locks on the map itself.
     */
    private static HashMap<Integer, Integer> networkTypeCache = new HashMap<>();

    @Override
    public int enableMmsFeature(Context context, int slot) {
        // Tries the per-subscription MMS feature through reflection first, with the slot's
        // subscription id passed as a string and 0 as the network type.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] ret = new int[]{0};
        int resultCode =
                (Integer) ReflectUtil.invokeMethodWithStatus(cm, "startUsingNetworkFeatureForSubscription"
                        , 0, ret, new Class[]{int.class, String.class, String.class},
                        0, "enableMMS", String.valueOf(SubscriptionUtil.getSubIdForSlot(slot)));
        // A nonzero status slot discards the reflective result, and the plain
        // startUsingNetworkFeature call on the mobile type is used instead.
        if (ret[0] != 0) {
            resultCode = cm.startUsingNetworkFeature(cm.TYPE_MOBILE, "enableMMS");
        }
        return resultCode;
    }

    @Override
    public int getFeatureStatus(Context context) {
        // getHandlers returns a fresh copy each time, so each index is read from a rebuilt
        // two-element list.
        Boolean radioOne = (((TelephonyHelper)this.getHandlers().get(0)).isRadioOn()),
                radioTwo = (((TelephonyHelper)this.getHandlers().get(1)).isRadioOn());

        // With both radios on, the system default data slot decides. Otherwise the result is 1
        // only when the second radio is on, so radio one off and radio two on gives 1, and both
        // off gives 0.
        if ((radioOne & radioTwo)) {
            try {
                return this.getDefaultDataSlot();
            } catch (Exception e) {
                return 0;
            }
        } else {
            try {
                return radioTwo ? 1 : 0;
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Stores the flags last applied for a key, plus one SlotConfig per slot that is handed to
     * listenPhoneState for that slot's helper.
     */
    class RequestEntry {
        int state;
        SlotConfig slotZeroConfig;
        SlotConfig slotOneConfig;

        public RequestEntry(SlotKey slotKey, int state) {
            this.slotZeroConfig = new SlotConfig(SimSlotManager2.this, slotKey, 0);
            this.slotOneConfig = new SlotConfig(SimSlotManager2.this, slotKey, 1);
            this.state = state;
        }
    }

    public SimSlotManager2(Context context) {
        // Keeps the application context, so later receiver registration and content queries do not
        // depend on the caller's own context.
        this.context = context.getApplicationContext();
        this.initSims();
        this.settings = SettingsProvider.getInstance(this.context, this);
        this.telephonyService = this.context.getSystemService("phone");
    }

    @Override
    public int onIntentReceived(ServiceType type, Intent intent) {
        // Stays 0 if the extra is absent or reading it throws, so any failure falls back to slot
        // 0.
        int slot = 0;

        switch (type) {
            case SMS:
            case MMS:
                slot = intent.getIntExtra(this.settings.getSlotColumn(), 0);
                return clampFlag(this.settings.toSlotIndex(type, slot, true));
            case CALL:
                try {
                    // Depending on this flag, the subscription extra is read as an int or as a
                    // long. A long is cut down to int with intValue.
                    if (this.settings.isHuaweiFlagSupported()) {
                        slot = intent.getIntExtra(this.settings.getSubscriptionTable(), 0);
                    } else {
                        slot = Long.valueOf(intent.getLongExtra(this.settings.getSubscriptionTable(), 0)).intValue();
                    }
                } catch (Throwable throwable) {
                }
                return clampFlag(this.settings.toSlotIndex(type, slot, true));
            default:
                return clampFlag(slot);
        }
    }

    @Override
    public int onCursorResult(ServiceType type, Cursor cursor) {
        // Handles three row encodings. A text id is compared with slot two's identity, an
        // item-info id is resolved through lookupNetworkType, and a plain number is converted by
        // toSlotIndex.
        String stored;
        int mmsItemId;
        int slotValue;
        int smsSlot;
        switch(type) {
            case SMS:
                if (this.settings.isLgeFlagSupported()) {
                    stored = cursor.getString(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    // Slot two's SIM serial followed by its subscriber id. This is the same string
                    // onValuesChanged writes for slot 1, so an exact case-insensitive match means
                    // slot 1.
                    String expected = (this.sims.get(1)).getSimSerial() + (this.sims.get(1)).getSubscriberId2();
                    // An empty or null stored value means slot 0, and so does any value that does
                    // not match.
                    if (TextUtils.isEmpty(stored)) {
                        return 0;
                    }

                    if (stored.equalsIgnoreCase(expected)) {
                        return 1;
                    }
                    return clampFlag(0);
                } else if (this.settings.isItemInfoSupported()) {
                    int smsItemId = cursor.getInt(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    return lookupNetworkType(smsItemId);
                } else {
                    smsSlot = cursor.getInt(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    return clampFlag(this.settings.toSlotIndex(type, smsSlot, false));
                }
            case MMS:
                if (this.settings.isLgeFlagSupported()) {
                    // MMS rows in this encoding use the fixed imsi_data column, which matches what
                    // onValuesChanged writes for MMS.
                    stored = cursor.getString(cursor.getColumnIndex("imsi_data"));
                    String expected = (this.sims.get(1)).getSimSerial() + (this.sims.get(1)).getSubscriberId2();
                    if (TextUtils.isEmpty(stored)) {
                        return 0;
                    }

                    if (stored.equalsIgnoreCase(expected)) {
                        return 1;
                    }
                    return clampFlag(0);
                } else if (this.settings.isItemInfoSupported()) {
                    mmsItemId = cursor.getInt(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    return lookupNetworkType(mmsItemId);
                } else {
                    slotValue = cursor.getInt(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    return clampFlag(this.settings.toSlotIndex(type, slotValue, false));
                }
            case CALL:
                if (this.settings.isLgeFlagSupported()) {
                    // Call rows store only the SIM serial, without the subscriber id, so the
                    // comparison uses the serial alone.
                    stored = cursor.getString(cursor.getColumnIndex(this.settings.getSubscriptionIdColumn()));
                    TelephonyHelper dualSim = this.getHandlers().get(1);
                    String expected = dualSim.getSimSerial();
                    if (TextUtils.isEmpty(stored)) {
                        return 0;
                    }

                    if (stored.equalsIgnoreCase(expected)) {
                        return 1;
                    }
                    return clampFlag(0);
                } else {
                    slotValue = cursor.getInt(cursor.getColumnIndex(this.settings.getSubscriptionIdColumn()));
                    return clampFlag(this.settings.toSlotIndex(type, slotValue, false));
                }
            default:
                return clampFlag(0);
        }
    }

    @Override
    public int onCursorResultWithIndex(ServiceType type, Cursor cursor, int columnIndex) {
        String stored;
        int itemId;
        int slotValue;
        int callSlot;
        TelephonyHelper dualSim;
        switch(type) {
            case SMS:
            case MMS:
                if (this.settings.isLgeFlagSupported()) {
                    stored = cursor.getString(columnIndex);
                    String expected = (this.sims.get(1)).getSimSerial() + (this.sims.get(1)).getSubscriberId2();
                    if (TextUtils.isEmpty(stored)) {
                        return 0;
                    }

                    if (stored.equalsIgnoreCase(expected)) {
                        return 1;
                    }
                    return clampFlag(0);
                } else if (this.settings.isItemInfoSupported()) {
                    itemId = cursor.getInt(cursor.getColumnIndex(this.settings.getSubIdColumn()));
                    return lookupNetworkType(itemId);
                } else {
                    slotValue = cursor.getInt(columnIndex);
                    return clampFlag(this.settings.toSlotIndex(type, slotValue, false));
                }
            case CALL:
                if (this.settings.isLgeFlagSupported()) {
                    stored = cursor.getString(columnIndex);
                    dualSim = (TelephonyHelper)this.getHandlers().get(1);
                    String expected = dualSim.getSimSerial();
                    if (TextUtils.isEmpty(stored)) {
                        return 0;
                    }

                    if (stored.equalsIgnoreCase(expected)) {
                        return 1;
                    }
                    return clampFlag(0);
                } else {
                    callSlot = cursor.getInt(columnIndex);
                    return clampFlag(this.settings.toSlotIndex(type, callSlot, false));
                }
            default:
                return clampFlag(0);
        }
    }

    @Override
    public int handleIntent(Intent intent) {
        String extraInfo = intent.getStringExtra("extraInfo");
        // Returns 0 only when the extraInfo extra equals ctwap. A missing extra gives 1.
        return "ctwap".equals(extraInfo) ? 0 : 1;
    }

    @Override
    public Object divideSmsMessage(String message) {
        // Splits the text into SMS-sized parts with the default SmsManager and returns a copy of
        // that list.
        return SmsManager.getDefault().divideMessage(message).clone();
    }



    @Override
    public ArrayList<TelephonyHelper> getHandlers() {
        // Makes sure two helpers exist, then returns a shallow copy. Changing the returned list
        // leaves the static list alone, but the helper objects are shared.
        this.initSims();
        return (ArrayList)sims.clone();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void updateListener(SlotKey slotKey, int flags) {
        // Four cases. A new key with nonzero flags is stored and then registered. Zero flags
        // remove the key; on the listed model, the receiver is unregistered once no keys remain.
        // An unknown key with zero flags only forwards 0 to the receiver and returns. Unchanged
        // flags return early.
        this.initSims();
        RequestEntry entry = (RequestEntry)this.slotRequests.get(slotKey);
        if (entry == null && flags != 0) {
            entry = new RequestEntry(slotKey, flags);
            this.slotRequests.put(slotKey, entry);
        } else {
            if (flags == 0) {
                this.slotRequests.remove(slotKey);
                if (DeviceCheck.isModelIn("M821") && this.phoneStateReceiver != null && this.slotRequests.size() == 0 && this.receiverRegistered) {
                    try {
                        this.context.unregisterReceiver(this.phoneStateReceiver);
                        this.receiverRegistered = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (entry == null) {
                if (DeviceCheck.isModelIn("M821") && this.phoneStateReceiver != null) {
                    this.phoneStateReceiver.registerObserver(slotKey, flags);
                }

                return;
            }

            // Example: an entry holding flags 32 is called again with 32 and returns here. Called
            // with 0, it is removed, its state becomes 0, and 0 is then passed on to the listeners
            // below.
            if (flags == entry.state) {
                return;
            }

            entry.state = flags;
        }

        if (DeviceCheck.isModelIn("M821")) {
            if (this.phoneStateReceiver == null) {
                // Created lazily and given the shared static slot list.
                this.phoneStateReceiver = new PhoneStateReceiver(this.sims);
            }

            // The receiver is registered only when the flags include bit 32 and it is not already
            // registered. The priority is the largest int value.
            if ((flags & 32) != 0 && !this.receiverRegistered) {
                IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
                filter.setPriority(2147483647);
                this.context.registerReceiver(this.phoneStateReceiver, filter);
                this.receiverRegistered = true;
            }

            // On other models each slot helper gets its own SlotConfig, so both slots are listened
            // to with the same flags.
            this.phoneStateReceiver.registerObserver(slotKey, flags);
        } else {
            ((TelephonyHelper)this.sims.get(0)).listenPhoneState(entry.slotZeroConfig, flags);
            ((TelephonyHelper)this.sims.get(1)).listenPhoneState(entry.slotOneConfig, flags);
        }

    }

    @Override
    public void onValuesChanged(ServiceType type, ContentValues values, int slot) {
        // Any slot outside 0..1 is written as slot 0.
        if (slot < 0 || slot > 1) {
            slot = 0;
        }

        // Computed before the branches, although only the plain-number branches write it.
        int subId = this.settings.toSubId(type, slot, false);
        switch(type) {
            case SMS:
                if (this.settings.isLgeFlagSupported()) {
                    // SIM serial followed by subscriber id, the same string the read side compares
                    // against.
                    String simId = (this.sims.get(slot)).getSimSerial() + (this.sims.get(slot)).getSubscriberId2();
                    values.put(this.settings.getSubIdColumn(), simId);
                } else if (this.settings.isItemInfoSupported()) {
                    values.put("oper_id", (this.sims.get(slot)).getNetworkOperator());
                    // Stores the slot plus one, so slot 1 is written as 2. lookupNetworkType
                    // subtracts one again when it reads the value.
                    values.put("network_type", slot + 1);
                } else {
                    values.put(this.settings.getSubIdColumn(), subId);
                    // The subscriber id is also written when the settings report IMSI support or
                    // the device is one of the two listed models.
                    if (this.settings.isImsiSupported() || DeviceCheck.isModelIn("GT-I9502", "SM-G9009W")) {
                        values.put(this.settings.getImsiKey(), (this.sims.get(slot)).getSubscriberId2());
                    }

                    if (this.settings.isIccIdSupported()) {
                        values.put(this.settings.getIccIdKey(), (this.sims.get(slot)).getSimSerial());
                    }
                }
                break;
            case MMS:
                if (this.settings.isLgeFlagSupported()) {
                    String simId = (this.sims.get(slot)).getSimSerial() + (this.sims.get(slot)).getSubscriberId2();
                    values.put("imsi_data", simId);
                } else if (this.settings.isItemInfoSupported()) {
                    values.put("oper_id", (this.sims.get(slot)).getNetworkOperator());
                    values.put("network_type", slot + 1);
                } else {
                    values.put(this.settings.getSubIdColumn(), subId);
                    if (this.settings.isImsiSupported() || DeviceCheck.isModelIn("GT-I9502", "SM-G9009W")) {
                        values.put(this.settings.getImsiKey(), (this.sims.get(slot)).getSubscriberId2());
                    }

                    if (this.settings.isIccIdSupported()) {
                        values.put(this.settings.getIccIdKey(), (this.sims.get(slot)).getSimSerial());
                    }
                }
                break;
            case CALL:
                if (this.settings.isLgeFlagSupported()) {
                    String serial = (this.sims.get(slot)).getSimSerial();
                    values.put(this.settings.getSubscriptionIdColumn(), serial);
                } else {
                    if (this.settings.isSnSupported()) {
                        String serial = (this.sims.get(slot)).getSimSerial();
                        values.put(this.settings.getSnKey(), serial);
                    }

                    if (this.settings.isComponentNameSupported()) {
                        // Writes a fixed telephony connection-service component name into the call
                        // row.
                        values.put(this.settings.getComponentNameKey(), "com.android.phone/com.android.services.telephony.TelephonyConnectionService");
                    }

                    if (this.settings.isSimIndexSupported() && this.settings.isAsusFlagSupported()) {
                        // Uses the subscriber id from its seventh character onward. A null id, or
                        // one shorter than six characters, makes this throw.
                        String simIndex = (this.sims.get(slot)).getSubscriberId2().substring(6);
                        values.put(this.settings.getSimIndexKey(), simIndex);
                    }

                    values.put(this.settings.getSubscriptionIdColumn(), subId);
                }
        }

    }

    @Override
    public void onUpdateRequested(ServiceType type, Uri uri, ContentValues values, String selection) {
        // Acts only on item-info devices and only on MMS updates. Every other combination returns
        // without doing anything.
        if (this.settings.isItemInfoSupported()) {
            Cursor cursor = null;
            int slot;
            switch(type) {
                case MMS:
                    try {
                        // Stored network_type values are slot plus one. A missing value makes
                        // unboxing throw, and the catch below swallows that.
                        slot = (Integer)values.get("network_type") - 1;
                        clampFlag(slot);
                        // Only the first row's itemInfoid is used.
                        cursor = this.context.getContentResolver().query(uri, new String[]{"itemInfoid"}, (String)null, (String[])null, (String)null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int itemId = cursor.getInt(0);
                            ContentValues itemValues = new ContentValues();
                            itemValues.put("network_type", slot + 1);
                            itemValues.put("oper_id", (this.sims.get(slot)).getNetworkOperator());
                            Uri itemInfoUri = Uri.parse("content://mms-sms/itemInfo");
                            // Rewrites the item-info row with the slot and that slot's operator,
                            // then records the slot in the cache, so later lookups skip the query.
                            this.context.getContentResolver().update(itemInfoUri, itemValues, "_id=" + itemId, (String[])null);
                            synchronized (networkTypeCache) {
                                networkTypeCache.put(itemId, slot);
                            }
                        }
                    } catch (Exception e) {
                        // ignored
                    } finally {
                        // The cursor is closed whether the update succeeds or fails.
                        if (cursor != null) {
                            cursor.close();
                        }

                    }
            }
        }

    }

    // Opens the matching settings screen instead of switching data directly.
    @Override
    public boolean setMobileData(Context context, boolean enabled, boolean flag) {
        Intent intent;
        // Each of the two listed models opens its own settings screen. Other devices open the
        // general settings page.
        if (DeviceCheck.isModelIn("SM-G9009D")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.android.settings.DataSlotChoice");
        } else if (DeviceCheck.isModelIn("GT-I9502")) {
            intent = new Intent("android.intent.action.MAIN");
            intent.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
        } else {
            intent = new Intent("android.settings.SETTINGS");
        }

        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be
            // an Activity. Launch failures are swallowed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }

        // Always returns false, because this method only opens a screen.
        return false;
    }

    @Override
    public String[] filterArguments(ServiceType type, String[] columns) {
        // A null column list is passed through unchanged.
        if (columns == null) {
            return null;
        } else {
            // Copies the columns and appends one slot column. For SMS, columns a and b become a, b
            // and the sub-id column. For other types the extra position stays null.
            String[] result = new String[columns.length + 1];

            int index;
            for(index = 0; index < columns.length; ++index) {
                result[index] = columns[index];
            }

            index = result.length - 1;
            switch(type) {
                case CALL:
                    result[index] = this.settings.getSubscriptionIdColumn();
                    break;
                case SMS:
                case MMS:
                    result[index] = this.settings.getSubIdColumn();
            }

            return result;
        }
    }

    @Override
    public int getMobileDataState(Context context) {
        if (this.telephonyService == null) {
            this.telephonyService = this.context.getSystemService("phone");
        }

        // A data state of 2, the platform's connected value, gives 1. Every other state gives 0.
        return 2 == (Integer)ReflectUtil.invokeDeclaredMethod(this.telephonyService, "getDataState", 0, (Object[])null) ? 1 : 0;
    }

    @Override
    public ITelephony getTelephony() {
        // Looks the phone binder up without waiting for it. When the service is not registered,
        // the binder and the returned interface are null.
        IBinder binder = ServiceManager.checkService("phone");
        ITelephony telephony = ITelephony.Stub.asInterface(binder);
        return telephony;
    }

    @Override
    public void disableMmsFeature(Context context, int slot) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] retVal = new int[]{0};
        // Mirrors enableMmsFeature. When the status slot is nonzero, it falls back to stopping the
        // feature on network type 0, the mobile type.
        ReflectUtil.invokeMethodWithStatus(cm, "stopUsingNetworkFeatureForSubscription", 0, retVal, new Class[]{int.class, String.class, String.class}, 0, "enableMMS", String.valueOf(SubscriptionUtil.getSubIdForSlot(slot)));
        if (retVal[0] != 0) {
            cm.stopUsingNetworkFeature(0, "enableMMS");
        }
    }

    @Override
    public ArrayList<SlotKey> newHandlerList() {
        // A snapshot of the registered keys in HashMap iteration order, which is unspecified.
        ArrayList<SlotKey> handlers = new ArrayList();
        Iterator iterator = this.slotRequests.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<SlotKey, RequestEntry> request = (Map.Entry)iterator.next();
            handlers.add(request.getKey());
        }

        return handlers;
    }

    public int getDefaultDataSlot() {
        byte defaultSlotIndex = 0;
        int defaultSlotId = defaultSlotIndex;
        try {
            // Looks the static default-data-slot method up by reflection. Passing the class as the
            // receiver has no effect on a static call.
            Class subscriptionClass = Class.forName("android.telephony.SubscriptionManager");
            Method getDefaultDataPhoneId = subscriptionClass.getMethod("getDefaultDataPhoneId");
            // The result goes through String and parseInt, so any non-numeric result throws and
            // gives slot 0.
            defaultSlotId = Integer.parseInt(String.valueOf(getDefaultDataPhoneId.invoke(subscriptionClass)));
        } catch (Exception e) {
            e.printStackTrace();
            defaultSlotId = defaultSlotIndex;
        }

        // Out-of-range ids are treated as slot 0; for example, -1 for no default gives 0.
        if (defaultSlotId < 0 || defaultSlotId > 1) {
            defaultSlotId = 0;
        }

        return defaultSlotId;
    }

    /**
     * Turns an item-info id into a slot. The lock is held during the query, so concurrent lookups
     * and onUpdateRequested wait for it.
     */
    private int lookupNetworkType(int itemId) {
        // Results are cached per item id.
        synchronized(networkTypeCache) {
            if (networkTypeCache.containsKey(itemId) && networkTypeCache.get(itemId) != null) {
                return networkTypeCache.get(itemId);
            } else {
                Cursor cursor = null;
                // Stays 0 when the row is missing or the query fails. That 0 is still cached, so
                // the id is not queried again.
                int slot = 0;
                try {
                    ContentResolver resolver = this.context.getContentResolver();
                    Uri uri = Uri.parse("content://mms-sms/itemInfo");
                    String where = "_id=" + itemId;
                    cursor = resolver.query(uri, new String[]{"network_type"}, where, (String[]) null, (String) null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // network_type holds the slot index plus one.
                        slot = cursor.getInt(0) - 1;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }
                // Store the value in the cache
                networkTypeCache.put(itemId, slot);

                return slot;
            }
        }
    }

    /**
     * Rebuilds both helpers whenever fewer than two exist. Clearing first guarantees list index 0
     * is slot 0 and index 1 is slot 1.
     */
    private void initSims() {
        if (sims == null) {
            sims = new ArrayList();
        }

        // Called from getHandlers and updateListener on every call. It does nothing once two
        // helpers are present.
        if (sims.size() < 2) {
            sims.clear();
            SimSlot first = new SimSlot(0, this);
            SimSlot second = new SimSlot(1, this);
            sims.add(first);
            sims.add(second);
        }

    }
}
