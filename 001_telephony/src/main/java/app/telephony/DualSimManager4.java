/*
 * Connects callers to the telephony of a two-slot phone. Two SmsSimSlot handlers are built into
 * one static list and answer per-slot queries. Conversions between slot numbers 0 and 1 and the
 * values stored in intents, cursors and content values go through the device-specific
 * SubscriptionColumnHelper. Phone-state listeners are registered on both slots at once through
 * SubscriptionPair objects kept per key, and each pair holds one SlotStateListener3 per slot.
 * Mobile data and the MMS network feature go through ConnectivityManager, with settings lookups
 * and reflection as fallbacks. ensureSims runs in the constructor and again before the slot list
 * is indexed, so slots 0 and 1 exist whenever they are read.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 双卡手机基类, 用作双卡手机的基础工具类
 */
public class DualSimManager4 extends SimServiceTypes {

    /**
     * Static, so every manager instance shares the same two slot handlers; each handler keeps the
     * manager instance whose ensureSims created it.
     */
    private static ArrayList<SimInfo> sims = new ArrayList<>();
    public static int defaultSubscription = -1;

    /**
     * Holds the application context, so keeping it in a long-lived manager does not hold on to an
     * activity.
     */
    final Context context;
    /**
     * Chosen once per process by SubscriptionColumnHelper.getInstance from the device model; it
     * decides the column names and the slot-number conversions used below.
     */
    private final SubscriptionColumnHelper typeHelper;

    private final int noSubscription = -1;

    /**
     * Holds one SubscriptionPair per registered listener key, looked up through the key's equals
     * and hashCode. The pair keeps the same listener objects, so they can be registered again with
     * new flags or with 0.
     */
    private final Map<SlotKey, SubscriptionPair> pairsByKey = new HashMap<>();

    public DualSimManager4(Context context) {
        this.context = context.getApplicationContext();
        ensureSims();
        typeHelper = SubscriptionColumnHelper.getInstance();
    }

    /**
     * Rebuilds the list with slots 0 and 1 whenever it holds fewer than two entries, so the get(0)
     * and get(1) calls elsewhere stay in range after this runs.
     */
    private void ensureSims() {
        if (sims == null) {
            sims = new ArrayList<>();
        }
        if (sims.size() < 2) {
            sims.clear();
            SmsSimSlot smsManager0 = new SmsSimSlot(0, this);
            SmsSimSlot smsManager1 = new SmsSimSlot(1, this);
            sims.add(smsManager0);
            sims.add(smsManager1);
        }
    }

    /**
     * Reads the raw slot value from an intent extra whose key depends on the service: calls use
     * the subscription extra key, and SMS and MMS use the sub-id column name. A missing extra, or
     * any other type, gives 0. The helper then maps the raw value to a slot before clampFlag; for
     * example, the helper that stores calls as 1 and 4 turns an extra of 4 into slot 1.
     */
    @Override
    public int onIntentReceived(ServiceType type, Intent intent) {
        int rawId;
        switch (type) {
            case CALL:
                rawId = intent.getIntExtra(typeHelper.getSubscriptionExtraKey(), 0);
                break;
            case MMS:
            case SMS:
                rawId = intent.getIntExtra(typeHelper.getSubIdColumnName(), 0);
                break;
            default:
                rawId = 0;
                break;
        }
        return clampFlag(typeHelper.toSubscriptionId(type, rawId));
    }

    /**
     * Does the same mapping as onIntentReceived, but reads the current cursor row and finds the
     * column by name. Calls use the helper's subtype column, and SMS and MMS use its sub-id
     * column.
     */
    @Override
    public int onCursorResult(ServiceType type, Cursor cursor) {
        int column;
        switch (type) {
            case CALL:
                column = cursor.getInt(cursor.getColumnIndex(typeHelper.getSubtypeColumn()));
                break;
            case MMS:
            case SMS:
                column = cursor.getInt(cursor.getColumnIndex(typeHelper.getSubIdColumn()));
                break;
            default:
                column = 0;
                break;
        }
        return clampFlag(typeHelper.toSubscriptionId(type, column));
    }

    /**
     * For callers that have already resolved the column index. Every listed type reads that same
     * index, and other types use 0.
     */
    @Override
    public int onCursorResultWithIndex(ServiceType type, Cursor cursor, int index) {
        int column;
        switch (type) {
            case CALL:
                column = cursor.getInt(index);
                break;
            case MMS:
                column = cursor.getInt(index);
                break;
            case SMS:
                column = cursor.getInt(index);
                break;
            default:
                column = 0;
                break;
        }
        return clampFlag(typeHelper.toSubscriptionId(type, column));
    }

    /**
     * Both radios are queried, because & does not short-circuit. If either radio is off, the
     * result comes from the system setting default_subscription; only with both on is
     * multi_sim_data_call read. The setting string is parsed as an int.
     */
    @Override
    public int getFeatureStatus(Context context) {
        boolean radioOn1 = getHandlers().get(0).isRadioOn();
        boolean radioOn2 = getHandlers().get(1).isRadioOn();
        if (!(radioOn1 & radioOn2)) {
            return Integer.parseInt(android.provider.Settings.System.getString(
                    context.getContentResolver(), "default_subscription"));
        } else {
            return Integer.parseInt(android.provider.Settings.System.getString(
                    context.getContentResolver(), "multi_sim_data_call"));
        }
    }

    /**
     * Requests the enableMMS feature on network type 0, which is ConnectivityManager.TYPE_MOBILE.
     * disableMmsFeature releases the same feature string, so the two calls belong together.
     */
    @Override
    public int enableMmsFeature(Context context, int subscription) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return cm.startUsingNetworkFeature(0, "enableMMS");
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int handleIntent(Intent intent) {
        return -1;
    }

    /**
     * Divides the message body into SMS segments.
     */
    @Override
    public Object divideSmsMessage(String body) {
        // ArrayList.clone gives a shallow copy, so the caller gets its own list holding the same
        // segment strings.
        return SmsManager.getDefault().divideMessage(body).clone();
    }

    /**
     * Returns a copy of the two SIM slot handlers.
     */
    @Override
    public ArrayList<SimInfo> getHandlers() {
        // Called here too, so the list is rebuilt if it ever holds fewer than two slots.
        ensureSims();
        // Returns a shallow copy: callers can reorder or drop entries without touching the shared
        // static list, but they still get the same slot objects.
        return (ArrayList<SimInfo>) sims.clone();
    }

    /**
     * Binds one listener key to a SlotStateListener3 for each slot. It also remembers the flags
     * last passed to listenPhoneState, so updates with unchanged flags can be skipped.
     */
    class SubscriptionPair {
        SlotStateListener3 first;
        SlotStateListener3 second;
        int value;

        public SubscriptionPair(SlotKey listener, int value) {
            first = new SlotStateListener3(DualSimManager4.this, listener, 0);
            second = new SlotStateListener3(DualSimManager4.this, listener, 1);
            this.value = value;
        }
    }

    /*
    Registers the listener on both SIM slots with the given flags, or updates it.
    Flags of 0 drop the listener from the registered list.
     */
    @Override
    public void updateListener(SlotKey listener, int flags) {
        ensureSims();
        // Example trace: the first call with flags 1 creates a pair and registers both slots with
        // 1. A second call with 1 returns at the equality check. A later call with 0 removes the
        // key, stores 0 and registers both slot listeners again with 0.
        SubscriptionPair pair = pairsByKey.get(listener);
        if (pair == null) {
            pair = new SubscriptionPair(listener, flags);
            pairsByKey.put(listener, pair);
        } else {
            if (flags == 0) {
                pairsByKey.remove(listener);
            }
            // Unchanged flags leave both existing registrations as they are.
            if (flags == pair.value) {
                return;
            }
            pair.value = flags;
        }
        // Each slot gets its own listener from the pair, so forwarded events carry the index of
        // the slot they came from.
        sims.get(0).listenPhoneState(pair.first, flags);
        sims.get(1).listenPhoneState(pair.second, flags);
    }

    /**
     * Writes the slot into content values, the reverse of onCursorResult. Out-of-range slots such
     * as -1 or 2 fall back to 0, and fromSubscriptionId converts the slot. Calls write the value
     * under the subtype column, SMS and MMS under the sub-id column, and other types write
     * nothing.
     */
    @Override
    public void onValuesChanged(ServiceType type, ContentValues values, int subscription) {
        if (subscription < 0 || subscription > 1) {
            subscription = 0;
        }
        int flag = typeHelper.fromSubscriptionId(type, subscription);
        switch (type) {
            case CALL:
                values.put(typeHelper.getSubtypeColumn(), flag);
                break;
            case MMS:
                values.put(typeHelper.getSubIdColumn(), flag);
                // Same as SMS ...
                if (DeviceCheck.isModelIn("S8600", "HUAWEI Y210-2010")) {
                    if (subscription == 0) {
                        values.put("network_type", 6);
                    } else {
                        values.put("network_type", 2);
                    }
                }
                break;
            case SMS:
                values.put(typeHelper.getSubIdColumn(), flag);
                if (DeviceCheck.isModelIn("S8600", "HUAWEI Y210-2010")) {
                    if (subscription == 0) {
                        values.put("network_type", 6);
                    } else {
                        values.put("network_type", 2);
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when setMobileDataEnabled ran without throwing. On any exception it
     * returns false, and if changeDefault is set it also opens the data settings intent supplied
     * by DualModuleManager.
     */
    @Override
    public boolean setMobileData(final Context context, boolean dataState, boolean changeDefault) {
        boolean success;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            connectivity.setMobileDataEnabled(dataState);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (changeDefault) {
                DualModuleManager man = DualModuleManager.getInfo();
                context.startActivity(man.getDataSettingsIntent());
            }
            success = false;
        }
        return success;
    }

    /**
     * Returns a copy of args that is one element longer, whose last element is the column name for
     * the type. For example, ["5"] for SMS with the default helper becomes ["5", "sub_id"]. Null
     * args give null, and an unlisted type leaves the last element null.
     */
    @Override
    public String[] filterArguments(ServiceType type, String[] args) {
        String[] newSelectionArgs = null;
        if (args != null) {
            newSelectionArgs = new String[args.length + 1];

            for (int i = 0; i < args.length; i++) {
                newSelectionArgs[i] = args[i];
            }
            switch (type) {
                case CALL:
                    newSelectionArgs[newSelectionArgs.length - 1] = typeHelper.getSubtypeColumn();
                    break;
                case MMS:
                    newSelectionArgs[newSelectionArgs.length - 1] = typeHelper.getSubIdColumn();
                    break;
                case SMS:
                    newSelectionArgs[newSelectionArgs.length - 1] = typeHelper.getSubIdColumn();
                    break;
            }
        }
        return newSelectionArgs;
    }

    /**
     * Returns one of three results. The secure setting mobile_data gives 1 when it is 1 and 0 for
     * any other value. If the setting does not exist, the answer comes from ConnectivityManager's
     * getMobileDataEnabled read by reflection, and -1 means that fallback failed too.
     */
    @Override
    public int getMobileDataState(Context context) {
        int result = 0;
        try {
            result = Settings.Secure.getInt(context.getContentResolver(),
                    "mobile_data") == 1 ? 1 : 0;
        } catch (Settings.SettingNotFoundException e) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            result = -1;
            try {
                Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                m.setAccessible(true);
                result = (Boolean) m.invoke(connectivity) ? 1 : 0;
            } catch (Exception e2) {
                // state stays unknown (-1)
            }
        }
        return result;
    }

    /**
     * checkService returns null when no phone service is registered, and the AIDL asInterface then
     * returns null, so callers can receive null.
     */
    @Override
    public ITelephony getTelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    /**
     * Releases the enableMMS feature on the mobile network type, undoing enableMmsFeature.
     */
    @Override
    public void disableMmsFeature(Context context, int subscription) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        cm.stopUsingNetworkFeature(0, "enableMMS");
    }

    /**
     * Returns the registered phone state listeners.
     */
    @Override
    public ArrayList<SlotKey> newHandlerList() {
        // Builds a fresh list of the keys registered at call time. HashMap keeps no order, so
        // registration order is lost.
        ArrayList<SlotKey> newList = new ArrayList<>();
        for (Map.Entry<SlotKey, SubscriptionPair> entry : pairsByKey.entrySet()) {
            newList.add(entry.getKey());
        }
        return newList;
    }

}
