/*
 * Maps SMS, MMS and call records, intents and content values to SIM slot 0 or 1 on a dual-SIM
 * device, using a vendor adapter for column names and id conversions. The constructor rebuilds a
 * static list of two per-slot telephony helpers, gets the adapter from SimVendorAdapter.create and
 * stores the TelephonyManager in a static field. Because the adapter's base mapping calls back
 * into getDefaultSlot, each mapping method first calls refreshDefaults. refreshDefaults resolves
 * the stored SIM id for each slot into defaultSlot0 and defaultSlot1 and keeps them until a slot
 * is unset or marked dirty. Item-id-to-slot results go into a static cache shared by all
 * instances, and phone-state callbacks are kept in a map with one listener pair each.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ServiceManager;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualSimManager3 extends NetworkController {

    /**
     * SLOT_ZERO and SLOT_ONE are the only slot results the cursor methods return. SLOT_UNSET marks
     * a default slot id that has not been resolved yet.
     */
    public static final int SLOT_ONE = 1;
    public static final int SLOT_UNSET = -1;

    public static final int TYPE_SMS = 1;
    public static final int TYPE_CALL = 2;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int SLOT_ZERO = 0;
    /**
     * Returned by onIntentReceived instead of a slot when a call should follow the system SIM
     * management choice.
     */
    public static final int SLOT_FOLLOW_MANAGEMENT = -6;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_DEFAULT=0;
    final Context context;

    /**
     * Static and replaced by every constructor, so all instances use the TelephonyManager from the
     * most recent one.
     */
    private static TelephonyManager telephonyManager;
    /**
     * Static list indexed by slot. A new instance clears it and puts in new helpers, which
     * replaces the helpers that earlier instances return from getHandlers.
     */
    private static ArrayList<TelephonyHelper> sims=new ArrayList<TelephonyHelper>();

    /**
     * Set by resolveSimSlot when a slot's network type is not recognised, so the next
     * refreshDefaults resolves both slots again instead of trusting the cached ids.
     */
    private boolean dirty = false;
    /**
     * Returned by getFeatureStatus when it cannot choose from the SIM states, that is, when both
     * SIMs or neither SIM is ready; it starts at -1.
     */
    public static int fallbackSlot = -1;
    /**
     * Maps an item-info row id to slot 0 or 1. It is shared by all instances, and every read and
     * write synchronizes on the map itself.
     */
    private static HashMap<Integer, Integer> itemSimCache = new HashMap<Integer, Integer>();

    //A listener container
    private final Map<PhoneStateCallback, SimSlotPair> pairsByCallback = new HashMap<PhoneStateCallback, SimSlotPair>();
    private SimVendorAdapter adapter = null;

    /**
     * The stored SIM id for slot 0 and slot 1, not slot numbers. Both are -1 until refreshDefaults
     * first resolves them.
     */
    private int defaultSlot0=-1;
    private int defaultSlot1=-1;

    /**
     * Keeps only the application context. The adapter is created before ensureSims runs, and the
     * helpers get this instance.
     */
    public DualSimManager3(Context context) {
        this.context=context.getApplicationContext();
        sims.clear();
        adapter = SimVendorAdapter.create(this.context, this);
        telephonyManager=(TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        ensureSims();
    }

    /**
     * Sends the platform SIM id of the given slot, or 0 when SIMInfo returns null. setMobileData
     * calls this with slot -1 to turn data off.
     */
    private void broadcastDataDefault(int slot){
        Intent intent = new Intent("android.intent.action.DATA_DEFAULT_SIM");
        Telephony.SIMInfo info = Telephony.SIMInfo.getSIMInfoBySlot(context, slot);
        intent.putExtra("simid", info == null ? 0L : info.mSimId);
        context.sendBroadcast(intent);
    }


    /**
     * Example: when slot 1 reports network type 5, the result is the mSimId of slot 1's SIMInfo,
     * such as 3. When it reports type 1, the result is 0.
     */
    private int resolveSimSlot(int simId) {
        int devId = 0;
        // Type 5 takes the platform SIM id and type 1 takes 0. Any other type also gives 0 but
        // sets dirty so the next refresh resolves again. refreshDefaults keeps it set when
        // either slot set it.
        if (sims.get(simId).getNetworkType2() == 5) {
            dirty = false;
            devId = getSimId(simId);
        } else if (sims.get(simId).getNetworkType2() == 1) {
            dirty = false;
            devId = 0;
        } else {
            dirty = true;
            devId = 0;
        }
        return devId;
    }

    /**
     * Returns 0 when SIMInfo is null. If the lookup throws, it returns 1 for any slot other than 0
     * and 0 for slot 0. The long mSimId is cut to int.
     */
    private int getSimId(int simId) {
        int simInfoId = 0;
        try {
            Telephony.SIMInfo simInfo = Telephony.SIMInfo.getSIMInfoBySlot(context, simId);
            if (simInfo != null) {
                simInfoId = (int) simInfo.mSimId;
            }
        } catch (Exception e) {
            if (simId != 0) {
                simInfoId = 1;
            }
        }
        return simInfoId;
    }



    /**
     * The item-info table stores network_type as slot plus one, so the code subtracts one: a
     * stored 2 means slot 1. The lock is held during the query, so concurrent lookups for new ids
     * run one at a time.
     */
    private int lookupSlotByItem(final int simId){
        synchronized (itemSimCache){
            if (itemSimCache.containsKey(simId) && itemSimCache.get(simId) != null){
                return itemSimCache.get(simId);
            }

            int devId = 0;
            Cursor c = null;
            try{
                final ContentResolver r = context.getContentResolver();
                Uri uri = Uri.parse("content://mms-sms/itemInfo");
                final String where = "_id=" + simId;
                c = r.query(uri, new String[] {"network_type"}, where, null, null);
                if (c != null && c.moveToFirst()) {
                    // A missing row or a failed query leaves devId at 0. That 0 is cached too, so
                    // the id is not queried again until onUpdateRequested overwrites it.
                    devId = c.getInt(0) - 1;
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (c != null)
                    c.close();
            }
            itemSimCache.put(simId, devId);
            return devId;
        }
    }

    /**
     * The list is rebuilt only when it has fewer than two helpers. Slot 0 and slot 1 are always at
     * index 0 and 1, because the code indexes them that way.
     */
    private void ensureSims(){
        if(sims==null){
            sims=new ArrayList<TelephonyHelper>();
        }
        if(sims.size()<2){
            sims.clear();
            sims.add(new GeminiTelephony(0, this));
            sims.add(new GeminiTelephony(1, this));
        }
    }

    private void refreshDefaults(){
        // On this model the stored ids are fixed at 0 and 1, so the adapter's base mapping works
        // as an identity for both slots.
        if (DeviceModelUtils.isModelIn("W1231")) {
            defaultSlot0 = 0;
            defaultSlot1 = 1;
        } else {
            if (defaultSlot0 == SLOT_UNSET || defaultSlot1 == SLOT_UNSET || dirty) {
                defaultSlot0 = resolveSimSlot(0);
                // resolveSimSlot(1) overwrites dirty, so slot 0's flag is saved here first.
                // Example: if slot 0 is type 3 (dirty) and slot 1 is type 5 (clean), the combined
                // flag stays true and the next call resolves both slots again.
                boolean slot0Dirty = dirty;
                defaultSlot1 = resolveSimSlot(1);
                dirty = dirty || slot0Dirty;
            }
        }
    }

    @Override
    public int onIntentReceived(ServiceType modeType, Intent intent) {
        int result=0;
        switch (modeType){
            case MMS:
            case SMS:{
                final int slot = intent.getIntExtra("simId",0);
                result=clampFlag(slot);
                break;
            }
            case CALL:{
                // This is checked only on API 15. Either the follow flag, or an explicit false for
                // the force-slot extra, skips slot resolution entirely.
                if(Build.VERSION.SDK_INT == 15
                        && (intent.getBooleanExtra("follow_sim_management", false) || (! intent.getBooleanExtra("com.android.phone.force.slot", true)))){
                    return SLOT_FOLLOW_MANAGEMENT;
                }
                int requetSlot = intent.getIntExtra("simId", -1);
                if(requetSlot == -1){
                    // The simId extra is tried first, and the phone's slot extra is used only when
                    // simId is missing.
                    requetSlot = intent.getIntExtra("com.android.phone.extra.slot", -1);
                }

                //拨视频电话时必须切为卡一
                if(intent.getBooleanExtra("com.android.phone.extra.video", false)){
                    requetSlot = 0;
                }

                //默认通道
                if ((Build.VERSION.SDK_INT >= 14)) {
                    if(requetSlot == -1) {
                        int defsim = -1;
                        defsim = android.provider.Settings.System.getInt(context.getContentResolver(), "voice_call_sim_setting", -1);
                        // -5 is the marker used when the original extra is missing.
                        final long originalSimId = intent.getLongExtra("com.android.phone.extra.original", -5);
                        // The default voice SIM is used only when it is set and either no original
                        // extra was sent or the original matches it. Example: defsim 3 with
                        // original 5 stays -1, and defsim 3 with no original becomes the slot of
                        // SIM id 3.
                        if (defsim == -1 || (defsim != -1 && originalSimId != -5 && defsim != originalSimId)) {
                            requetSlot = -1;
                        } else {
                            Telephony.SIMInfo simInfo = Telephony.SIMInfo.getSIMInfoById(context, defsim);
                            if (simInfo != null) {
                                requetSlot = simInfo.mSlot;
                            }
                        }
                    }
                }
                // A value above 1 becomes 1, and -1 (no slot found) passes through as -1.
                result=requetSlot>1?1:requetSlot;
                break;
            }
        }
        return result;
    }

    @Override
    public int onCursorResultWithIndex(ServiceType serviceType, Cursor cursor, int idx) {
        int slot = 0;
        refreshDefaults();
        switch (serviceType) {
            case SMS:
            case MMS:
                slot = cursor.getInt(idx);
                if (adapter.hasItemInfoId()) {
                    return lookupSlotByItem(slot);
                }
                break;
            case CALL:
                slot = cursor.getInt(idx);
                return adapter.toSubIndex(slot);

            default:
                break;
        }

        // A stored value equal to slot 1's SIM id gives 1, and any other value gives 0. Example:
        // with defaultSlot0=2 and defaultSlot1=3, a row value of 3 gives 1, and 2 or 7 gives 0.
        if (slot == defaultSlot1) {
            slot = SLOT_ONE;
        } else {
            slot = SLOT_ZERO;
        }
        return slot;
    }

    @Override
    public int onCursorResult(ServiceType serviceType, Cursor cursor) {
        int slot = 0;
        refreshDefaults();
        switch (serviceType) {
            case SMS:
            case MMS:
                slot = cursor.getInt(cursor.getColumnIndex(adapter.getSimIdColumn()));
                if (adapter.hasItemInfoId()) {
                    return lookupSlotByItem(slot);
                }
                break;
            case CALL:
                slot = cursor.getInt(cursor.getColumnIndex(adapter.getSimIdKey()));
                return adapter.toSubIndex(slot);

            default:
                break;
        }

        if (slot == defaultSlot1)
            slot = SLOT_ONE;
        else
            slot = SLOT_ZERO;
        return slot ;
    }

    @Override
    public int getFeatureStatus(Context context) {
        int typeState = -1;
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ani = connMgr.getActiveNetworkInfo();
        if (ani != null && ani.isConnected() && ani.getType() == ConnectivityManager.TYPE_WIFI) {
            int type = getGprsSimSlot();
            // A configured slot of 1 gives 1, and any other non-negative slot gives 0.
            if (type > -1) {
                if (type == 1)
                    typeState = SLOT_ONE;
                else
                    typeState = TYPE_DEFAULT;
            } else {
                Boolean sim0 = telephonyManager.getSimStateGemini(0) == TelephonyManager.SIM_STATE_READY ? true : false;
                Boolean sim1 = telephonyManager.getSimStateGemini(1) == TelephonyManager.SIM_STATE_READY ? true : false;
                if (sim0 && !sim1)
                    typeState = TYPE_DEFAULT;
                else if (!sim0 && sim1)
                    typeState = SLOT_ONE;
                else
                    typeState = fallbackSlot;
            }
        } else {
            if (TelephonyManager.DATA_CONNECTED != telephonyManager.getDataStateGemini(1)) {
                if (TelephonyManager.DATA_CONNECTED == telephonyManager.getDataStateGemini(0)) {
                    typeState = TYPE_DEFAULT;
                } else {
                    Boolean sim0 = telephonyManager.getSimStateGemini(0) == TelephonyManager.SIM_STATE_READY ? true : false;
                    Boolean sim1 = telephonyManager.getSimStateGemini(1) == TelephonyManager.SIM_STATE_READY ? true : false;
                    if (sim0 && !sim1)
                        typeState = TYPE_DEFAULT;
                    else if (!sim0 && sim1)
                        typeState = SLOT_ONE;
                    else
                        typeState = fallbackSlot;
                }
            } else {
                typeState = SLOT_ONE;
            }
        }
        return typeState;
    }



    @Override
    public int enableMmsFeature(Context context, int slot) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.startUsingNetworkFeatureGemini(ConnectivityManager.TYPE_MOBILE,
                "enableMMS",slot);
    }

    @Override
    public int handleIntent(Intent intent) {
        int slot = intent.getIntExtra("simId",0);
        return slot;
    }

    @Override
    public Object divideSmsMessage(String body) {
        // Returns a shallow copy of the parts list from the default SmsManager.
        return SmsManager.getDefault().divideMessage(body).clone();
    }

    @Override
    public ArrayList<TelephonyHelper> getHandlers() {
        // The copy is shallow: callers can change their list without touching the shared one, but
        // they get the same helper objects.
        ensureSims();
        return (ArrayList<TelephonyHelper>) sims.clone();
    }

    @Override
    public void updateListener(PhoneStateCallback callback, int slot) {
        ensureSims();
        SimSlotPair pair = pairsByCallback.get(callback);
        if (pair == null) {
            pair = new SimSlotPair(callback, slot);
            pairsByCallback.put(callback, pair);
        } else {
            if (slot == SLOT_ZERO) {
                pairsByCallback.remove(callback);
            }
            if (slot == pair.slot)
                return;
            else
                pair.slot = slot;
        }

        try {
            // The same slot value goes to both helpers, each with the listener for its own slot.
            // Any failure is ignored, so registration can stop partway through.
            sims.get(0).listenPhoneState(pair.firstSim, slot);
            sims.get(1).listenPhoneState(pair.secondSim, slot);
        } catch (Exception e) {
        }
    }

    @Override
    public void onValuesChanged(ServiceType modeType, ContentValues values, int slot) {
        refreshDefaults();

        slot = clampFlag(slot);
        int devSlot = (slot == SLOT_ONE) ? defaultSlot1 : defaultSlot0;

        switch (modeType) {
            case SMS:
            case MMS:
                if (adapter.hasItemInfoId()) {
                    values.put("oper_id", sims.get(slot).getNetworkOperator());
                    // network_type is stored as slot plus one so that lookupSlotByItem's minus one
                    // gives the slot back.
                    values.put("network_type", slot + 1);
                } else {
                    values.put(adapter.getSimIdColumn(), devSlot);
                }
                break;
            case CALL:
                values.put(adapter.getSimIdKey(), adapter.toSimSlot(slot));
        }
    }



    @Override
    public void onUpdateRequested(ServiceType serviceType, Uri uri, ContentValues values, String selection) {
        ensureSims();
        if (adapter.hasItemInfoId()) {
            switch (serviceType) {
                case MMS:
                    Cursor cursor = null;
                    try {
                        // If values has no network_type, unboxing null throws and the update is
                        // skipped, because the exception is caught and dropped.
                        int simId = (Integer) values.get("network_type") - 1;
                        clampFlag(simId);
                        cursor = context.getContentResolver().query(uri,
                                new String[] { "itemInfoid" }, null, null, null);
                        if ((cursor != null) && (cursor.moveToFirst())) {
                            int mmsId = cursor.getInt(0);
                            ContentValues cv = new ContentValues();
                            cv.put("network_type", simId + 1);
                            cv.put("oper_id", sims.get(simId).getNetworkOperator());
                            context.getContentResolver().update(Uri.parse("content://mms-sms/itemInfo"),
                                    cv, "_id=" + mmsId, null);
                            synchronized (itemSimCache) {
                                // The cache is updated with the new slot, so lookupSlotByItem does
                                // not return the slot it cached for this item before the rewrite.
                                itemSimCache.put(mmsId, simId);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean setMobileData(Context context, boolean enable, boolean suggest) {
        ensureSims();
        int open = 0;
        int simId = -1;

        // Counts the radios that are on and remembers the last one, which is the one to use when
        // exactly one is on.
        for (int i = 0; i < sims.size(); i++) {
            if (sims.get(i).isRadioOn()) {
                simId = i;
                open++;
            }
        }

        if (open == 0)
            return true;

        if (DeviceModelUtils.isModelIn("100C")) {
            context.startActivity(DualModuleManager.getInfo().getSettingsIntent());
            return false;
        }

        try {
            int dataSimSetting = Settings.System.getInt(context.getContentResolver(),
                    "gprs_connection_sim_setting");

            // A gprs setting of 0 is treated as data off. Turning data off broadcasts only when
            // the setting is not 0, and turning it on acts only when it is 0; otherwise true is
            // returned with no change.
            if (!enable) {
                if (dataSimSetting != 0)
                    broadcastDataDefault(-1);
                return true;
            } else if ((enable) && (dataSimSetting == 0)) {
                if (open == 1) {
                    broadcastDataDefault(simId);
                    return true;
                } else if (!suggest){
                    // if not need to prompt
                    broadcastDataDefault(SLOT_ZERO);
                    return true;
                }

                // Two or more radios are on and a prompt is wanted, so the OPEN_GPRS activity is
                // started in a new task and the user chooses.
                Intent intent = new Intent("com.bupt.mobilesafe.OPEN_GPRS");
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            if(suggest) {
                context.startActivity(DualModuleManager.getInfo().getSettingsIntent());
            }
        }
        return false;
    }

    @Override
    public String[] filterArguments(ServiceType serviceType, String[] args) {
        if (args == null) {
            return null;
        }
        String[] newArgs = new String[args.length + 1];
        for (int i = 0; i < args.length; i++) {
            newArgs[i] = args[i];
        }
        switch (serviceType) {
            case SMS:
            case MMS:
                newArgs[newArgs.length - 1] = adapter.getSimIdColumn();
                break;
            case CALL:
                newArgs[newArgs.length - 1] = adapter.getSimIdKey();
                break;
        }
        return (String[]) newArgs;
    }

    public int getDefaultSlot(int simId){
        // A simId of 1 gives slot 1's stored SIM id, and any other value gives slot 0's. The
        // adapter's base toSimSlot and toSubIndex both depend on this.
        refreshDefaults();
        return simId == 1 ? defaultSlot1: defaultSlot0;
    }


    @Override
    public ITelephony getTelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public int getMobileDataState(Context context) {
        try {
            int mobileDataState = Settings.System.getInt(context.getContentResolver(),
                    "gprs_connection_sim_setting");
            if (mobileDataState != 0) {
                //100C上两张卡的数据连接都断开时视为关闭
                if (!DeviceModelUtils.isModelIn("100C")
                        || telephonyManager.getDataStateGemini(0) != TelephonyManager.DATA_DISCONNECTED) {
                    return 1;
                }
                if (telephonyManager.getDataStateGemini(1) != TelephonyManager.DATA_DISCONNECTED) {
                    return 1;
                }
            }
            return 0;

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void disableMmsFeature(Context context, int sim){
        final ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.stopUsingNetworkFeatureGemini(ConnectivityManager.TYPE_MOBILE,
                "enableMMS", sim);
    }

    @Override
    public ArrayList<PhoneStateCallback> newHandlerList() {
        ArrayList<PhoneStateCallback> list = new ArrayList<PhoneStateCallback>();
        for (Map.Entry<PhoneStateCallback, SimSlotPair> entry: pairsByCallback.entrySet()) {
            list.add(entry.getKey());
        }

        return list;
    }

    public int getGprsSimSlot() {
        // Treats the setting as a SIM id. When it is above 0, the slot column of that siminfo row
        // is returned. An unset setting, a missing row or any error gives -1.
        long simId = Settings.System.getLong(context.getContentResolver(),
                "gprs_connection_sim_setting", 0);
        int slotId = -1;
        if (simId > 0) {
            Cursor c = null;
            try {
                Uri uri = Uri.parse("content://telephony/siminfo/" + simId);
                c = context.getContentResolver().query(uri, new String[] { "slot" }, "", null, null);
                if (c != null && c.moveToFirst()) {
                    slotId = c.getInt(c.getColumnIndexOrThrow("slot"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return slotId;
    }

    /**
     * 监听双卡电话状态
     */
    class SimSlotPair {
        /**
         * One listener per slot, both sending to the same callback.
         */
        CallStateListener firstSim;
        CallStateListener secondSim;
        /**
         * The last slot value registered; updateListener compares against it to skip registering
         * again.
         */
        int slot;

        public SimSlotPair(PhoneStateCallback callback, int slot) {
            firstSim = new CallStateListener(callback, 0);
            secondSim = new CallStateListener(callback, 1);
            this.slot = slot;
        }
    }

}
