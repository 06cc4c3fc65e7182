/*
 * Maps calls, SMS and MMS to one of two SIM slots and stores the slot with the records that carry
 * it. Slots are zero-based inside the class, while stored columns (moduletype, network_type) hold
 * the slot plus one, so reads subtract one and writes add one. A static list holds two
 * DualSimTelephony entries, rebuilt by ensureModules whenever its size is not two; radio and call
 * state come from it. A shared cache maps message item ids to slots; onUpdateRequested fills it on
 * writes and queryNetworkType fills it on reads. A lazily created broadcast receiver tracks
 * listeners, and updateListener registers or unregisters it as listeners come and go.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 双卡管理
 *
 */
public class SimManager extends NetworkController {
    /**
     * Column names appended by filterArguments and read back by the cursor callbacks: moduletype
     * for calls, itemInfoid for SMS and MMS.
     */
    public static final String MODULE_TYPE_KEY = "moduletype", ITEM_INFO_ID_KEY = "itemInfoid";
    /**
     * Values work out to SLOT_UNKNOWN = SLOT_ZERO = 0, SLOT_ONE = 1 and SLOT_TWO = 2, so an
     * unknown slot and the first slot are the same number.
     */
    public static final int SLOT_UNKNOWN = 0, SLOT_ONE = SLOT_UNKNOWN + 1, SLOT_ZERO = SLOT_UNKNOWN,
            SLOT_TWO = SLOT_ONE + 1;
    /**
     * Both evaluate to 1, the offset between a zero-based slot and the stored one-based value.
     */
    public static final int SLOT_ONE_BASED = 1, SLOT_ONE_INDEX = SLOT_ZERO + 1;
    /**
     * Both flags evaluate to 2.
     */
    public static final int TYPE_MMS_FLAG = SLOT_TWO, TYPE_SMS_FLAG = 2;
    /**
     * <b/>Absolutely not encapsulated
     */
    protected static ArrayList<SimInfo> modules = new ArrayList<SimInfo>();
    /**
     * Application context, so the receiver and content queries are not tied to the caller's
     * activity.
     */
    final Context appContext;
    public static int selectedSlot = -1;
    private static TelephonyManager telephonyManager;
    private DualSimStateReceiver phoneStateReceiver = null;
    /**
     * a flag representing whether the {@link #phoneStateReceiver} has been invoked by
     * {@link Context#registerReceiver
     * register method}
     */
    private boolean receiverRegistered = false;
    /**
     * Item id to zero-based slot; guarded by synchronizing on the map itself in both
     * queryNetworkType and onUpdateRequested.
     */
    private static HashMap<Integer, Integer> networkTypeCache = new HashMap<Integer, Integer>();

    /**
     * Construction also resets the static telephonyManager and fills the shared module list.
     */
    public SimManager(Context context) {
        this.appContext = context.getApplicationContext();
        telephonyManager = (TelephonyManager) appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        ensureModules();
    }

    @Override
    public ITelephony getTelephony() {
        // Looks the telephony binder up in the service manager and wraps it in the AIDL proxy.
        return ITelephony.Stub.asInterface(ServiceManager.checkService(android.content.Context.TELEPHONY_SERVICE));
    }

    @Override
    public int onIntentReceived(ServiceType type, Intent intent) {
        // The phoneIdKey extra defaults to 0, so an intent without it yields slot -1 before
        // enableMmsFeatureSlot sees it.
        int slot = SLOT_UNKNOWN;
        switch (type) {
            case CALL:
            case MMS:
                // A WAP push intent skips the extra and yields -1 directly, for both CALL and MMS.
                slot = ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction()))
                        ? -1
                        : enableMmsFeatureSlot(intent.getIntExtra("phoneIdKey", 0) - 1);
                break;
            case SMS:
                slot = enableMmsFeatureSlot(intent.getIntExtra("phoneIdKey", 0) - 1);
                break;
            default:
                break;
        }
        return slot;
    }

    @Override
    public int onCursorResult(ServiceType type, Cursor cursor) {
        int slot = SLOT_UNKNOWN;
        switch (type) {
            case CALL:
                // Stored moduletype is one-based; a value of 2 becomes slot 1.
                slot = cursor.getInt(cursor.getColumnIndex(MODULE_TYPE_KEY)) - 1;
                break;
            case MMS:
            case SMS:
                int itemInfoId = cursor.getInt(cursor.getColumnIndex(ITEM_INFO_ID_KEY));
                // SMS and MMS rows hold only an item id; the slot comes from the itemInfo table or
                // the cache.
                slot = queryNetworkType(itemInfoId);
                break;
            default:
                break;
        }
        return enableMmsFeatureSlot(slot);
    }

    @Override
    public int onCursorResultWithIndex(ServiceType type, Cursor cursor, int colIndex) {
        int slot = SLOT_UNKNOWN;
        switch (type) {
            case CALL:
                // Same mapping as onCursorResult, but the caller supplies the column index instead
                // of it being found by name.
                slot = cursor.getInt(colIndex) - 1;
                break;
            case MMS:
            case SMS:
                int itemInfoId = cursor.getInt(colIndex);
                slot = queryNetworkType(itemInfoId);
                break;
            default:
                break;
        }
        return enableMmsFeatureSlot(slot);
    }

    @Override
    public int getFeatureStatus(Context context) {
        // Uses getHandlers, so the module list is rebuilt first if needed; slot 0 and slot 1
        // radios are read separately.
        Boolean firstRadioState =getHandlers().get(SLOT_ZERO).isRadioOn(), secondRadioState = getHandlers().get(SLOT_ZERO + 1).isRadioOn();
        int state = SLOT_UNKNOWN;
        // with a radio off, the second slot is chosen only while its radio is on
        if (!(firstRadioState & secondRadioState)) {
            try {
                // Both off gives 0; only the second on gives 1; only the first on gives 0 as well.
                state = secondRadioState ? SLOT_ONE : SLOT_UNKNOWN;
            } catch (Exception e) {
            }
        } else if (DeviceCheck.isModelIn("Coolpad 8675-A")) {
            try {
                state = getActiveSlot(context);
            } catch (Exception e) {
            }
        } else {
            state = getPreferredSlot(context);
        }
        return state;
    }

    @Override
    public int enableMmsFeature(Context context, int slot) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = SLOT_UNKNOWN;
        // Slot 0 uses the standard feature call on network type 0; any other slot goes through the
        // dual-network method found by reflection, and a failed lookup or call leaves the result
        // 0.
        if (slot == SLOT_UNKNOWN)
            result = manager.startUsingNetworkFeature(SLOT_UNKNOWN, "enableMMS");
        else {
            try {
                Method mtd = manager.getClass().getMethod("startUsingDualNetworkFeature", int.class, String.class);
                result = (int) mtd.invoke(manager, ConnectivityManager.TYPE_MOBILE, "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int handleIntent(Intent intent) {
        // The intent's contents are not read; the result is the same as getFeatureStatus.
        return getFeatureStatus(appContext);
    }

    @Override
    public Object divideSmsMessage(String message) {
        // Splits the text into SMS-sized parts and returns a copy of the part list.
        return SmsManager.getDefault().divideMessage(message).clone();
    }

    @Override
    public ArrayList<SimInfo> getHandlers() {
        ensureModules();
        // Shallow copy: callers can reorder or trim their list without touching the shared one,
        // but the SimInfo objects are shared.
        return (ArrayList<SimInfo>) modules.clone();
    }

    @Override
    public void updateListener(SlotKey key, int options) {
        // Options 0 means remove the key; any other value adds or updates it.
        if (options == 0) {
            if (phoneStateReceiver != null) {
                phoneStateReceiver.updateListener(key, options);
                //无会话
                if (phoneStateReceiver.getListeners().size() == 0) {
                    //注销广播
                    if (receiverRegistered)
                        try {
                            // Unregistering only while the flag is set avoids the exception
                            // Android throws for a receiver that is not registered.
                            appContext.unregisterReceiver(phoneStateReceiver);
                            receiverRegistered = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        } else {
            if (phoneStateReceiver == null) {
                // Created once and kept, even after it is unregistered, so listener state survives
                // re-registration.
                phoneStateReceiver = new DualSimStateReceiver(modules);
            }
            //手动注册广播
            if ((options & 0x20) != 0 && !receiverRegistered) {
                final IntentFilter intentFilter = new IntentFilter("android.intent.action.DUAL_PHONE_STATE");
                // Highest priority so this receiver sees the dual-phone state broadcast before
                // other receivers.
                intentFilter.setPriority(Integer.MAX_VALUE);
                appContext.registerReceiver(phoneStateReceiver,
                        intentFilter
                );
                receiverRegistered = true;
            }
            phoneStateReceiver.updateListener(key, options);
        }
    }

    @Override
    public void onValuesChanged(ServiceType type, ContentValues values, int subId) {
        // Anything outside 0..1 falls back to slot 0; for example subId 5 stores network_type 1.
        subId = (subId < SLOT_ZERO || subId > SLOT_ONE) ? SLOT_ZERO : subId;
        ensureModules();
        switch (type) {
            case CALL:
                values.put(MODULE_TYPE_KEY, subId + 1);
                break;
            case MMS:
                //无特别处理
            case SMS:
                // MMS falls through to here, so both store the operator of the chosen module and
                // the one-based slot.
                values.put("oper_id", modules.get(subId).getNetworkOperator());
                values.put("network_type", subId + 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdateRequested(ServiceType type, Uri rc, ContentValues values, String where) {
        ensureModules();
        Cursor cursor = null;
        switch (type) {
            case CALL:
                break;
            case MMS:
                String column = ITEM_INFO_ID_KEY;
                try {
                    // network_type arrives one-based; a missing value fails on unboxing and the
                    // catch below ends the step with nothing written.
                    int slot =(Integer) values.get("network_type"),index=slot-1;
                    enableMmsFeatureSlot(index);
                    // Reads the item id from the first row at the given URI; later rows are not
                    // looked at.
                    cursor = appContext.getContentResolver().query(rc, new String[]{column}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id=cursor.getInt(0);
                        ContentValues v=new ContentValues();
                        v.put("network_type", slot);
                        v.put("oper_id", modules.get(index).getNetworkOperator());
                        // Copies slot and operator onto the matching itemInfo row so later reads
                        // by item id find them.
                        appContext.getContentResolver().update(Uri.parse("content://mms-sms/itemInfo"),v,"_id="+id,null);
                        synchronized (networkTypeCache) {
                            // Caching the zero-based index lets queryNetworkType answer for this
                            // id without a query.
                            networkTypeCache.put(id,index);
                        }
                    }
                } catch (Exception ignored) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean setMobileData(Context context, boolean isEnabled, boolean popUi) {
        boolean state = false;
        // On the listed device models data is never toggled here; the result is false and, when
        // allowed, the user is sent to the screen from DualModuleManager instead.
        if (DeviceCheck.isModelIn("Coolpad 7269", "Coolpad8198T")) {
            state = false;
            if (popUi) {
                DualModuleManager dual = DualModuleManager.getInfo();
                Intent intent = dual.clearCache();
                context.startActivity(intent);
            }
        } else
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // Hidden ConnectivityManager call; any failure lands in the catch, which offers
                // the same screen and returns false.
                manager.setMobileDataEnabled(isEnabled);
                state = true;
            } catch (Exception er) {
                er.printStackTrace();
                if (popUi) {
                    DualModuleManager dual = DualModuleManager.getInfo();
                    Intent intent = dual.clearCache();
                    context.startActivity(intent);
                }
                state = false;
            }
        return state;
    }

    @Override
    public String[] filterArguments(ServiceType type, String[] parameters) {
        String[] buffer =
                (parameters == null) ? null :
                        new String[parameters.length + 1];
        if (buffer != null) {
            for (int loop = 0; loop < parameters.length; loop++)
                buffer[loop] = parameters[loop];
            switch (type) {
                case CALL:
                    // For example {"_id","date"} becomes {"_id","date","moduletype"}; an unmatched
                    // type leaves the last entry null.
                    buffer[buffer.length - 1] = MODULE_TYPE_KEY;
                    break;
                case MMS:
                case SMS:
                    buffer[buffer.length - 1] = ITEM_INFO_ID_KEY;
                    break;
                default:
                    break;
            }
        }
        return buffer;
    }

    @Override
    public int getMobileDataState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 1 when mobile data is enabled, otherwise 0.
        return (manager.getMobileDataEnabled()) ? 1 : 0;
    }

    @Override
    public void disableMmsFeature(Context context, int slot) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mirrors enableMmsFeature: slot 0 uses the standard call, others the dual-network method
        // found by reflection.
        if (slot == SLOT_UNKNOWN)
            manager.stopUsingNetworkFeature(SLOT_UNKNOWN, "enableMMS");
        else {
            try {
                Method mtd = manager.getClass().getMethod("stopUsingDualNetworkFeature", int.class, String.class);
                mtd.invoke(manager, ConnectivityManager.TYPE_MOBILE, "enableMMS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<SlotKey> newHandlerList() {
        // Null until updateListener has created the receiver; afterwards a copy of its listener
        // list.
        return (phoneStateReceiver != null) ?
                (ArrayList<SlotKey>) phoneStateReceiver.getListeners().clone() :
                null;
    }

    /**
     * 当前活跃的卡槽id，从0开始
     */
    public int getActiveSlot(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Reads the phone id of the active network through reflection; it is one-based, so
                // 2 becomes slot 1.
                int mSubId = ((Integer) ReflectUtil.invokeDeclaredMethod(info, "getPhoneID", Integer.valueOf(0), null)).intValue();

                return enableMmsFeatureSlot(mSubId - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached with no connected network or on any failure, which gives slot 0.
        return 0;
    }

    protected void ensureModules() {
        if (modules == null)
            modules = new ArrayList<SimInfo>();
        // Any size other than two triggers a full rebuild, so stray or missing entries never
        // persist.
        if (modules.size() != SLOT_TWO) {
            modules.clear();
            DualSimTelephony core0 = new DualSimTelephony(SLOT_ZERO, appContext);
            DualSimTelephony core1 = new DualSimTelephony(SLOT_ZERO + 1, appContext);
            modules.add(core0);
            modules.add(core1);
        }
    }

    /**
     * 通过数据库查询获取当前数据应该选择的卡
     */
    private int queryNetworkType(int itemInfoId) {
        int netType = SLOT_UNKNOWN;
        synchronized (networkTypeCache) {
            // A cached null counts as a miss, so only real values skip the query.
            if (!networkTypeCache.containsKey(itemInfoId) || networkTypeCache.get(itemInfoId) == null) {
                Cursor networkTypeCursor = null;
                try {
                    ContentResolver contentResolver = appContext.getContentResolver();
                    networkTypeCursor = contentResolver.query(Uri.parse("content://mms-sms/itemInfo"),
                            new String[]{"network_type"}, "_id=" + itemInfoId, null, null);
                    if (networkTypeCursor != null && networkTypeCursor.moveToFirst()) {
                        // The column is one-based; a stored 2 gives slot 1, while no row or a
                        // failed query keeps 0.
                        netType = networkTypeCursor.getInt(0) - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (networkTypeCursor != null) {
                        networkTypeCursor.close();
                    }
                }
                // The result is cached even when it is the fallback 0, so that id keeps 0 until
                // onUpdateRequested stores a new value.
                networkTypeCache.put(itemInfoId, netType);
            } else {
                netType = networkTypeCache.get(itemInfoId).intValue();
            }
            return netType;
        }
    }

    /**
     * @return the slot with an off-hook call, else the first slot whose radio is on, else -1
     */
    public int getPreferredSlot(Context context) {
        /*even though $modules has been prefetched in {@link #getFeatureStatus} but it still have to be checked  for assurance*/
        ensureModules();
        // An off-hook call outranks radio state, and slot 0 is checked before slot 1 at each
        // level.
        return modules.get(SLOT_ZERO).getCallState2() == TelephonyManager.CALL_STATE_OFFHOOK ? SLOT_ZERO :
                modules.get(SLOT_ZERO + 1).getCallState2() == TelephonyManager.CALL_STATE_OFFHOOK ? SLOT_ONE :
                        modules.get(SLOT_ZERO).isRadioOn() ?
                                SLOT_ZERO
                                : modules.get(SLOT_ONE).isRadioOn() ?
                                SLOT_ONE
                                : -1
                ;
    }

}
