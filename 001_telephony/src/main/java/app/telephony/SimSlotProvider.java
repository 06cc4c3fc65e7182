/*
 * Gives a two-SIM telephony API a per-device form. It maps the two slots to card objects held in a
 * static list that all instances share. It converts between slot numbers and the SIM columns of
 * SMS, MMS and call-log rows and intents, using the SimHelper column names and slot/subscription
 * conversions, with per-model branches that swap in other columns or matching rules. listen maps
 * each caller listener to a pair of per-slot dispatchers, and on some models call state goes
 * through a broadcast receiver instead. Slot ids are cached in two fields that the first loader to
 * run fills for good.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualPhoneStateListener;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneCardImpl;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneStateReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimSlotProvider extends TorvetraDualTelephony {
    /**
     * Per-listener registration record: the two dispatchers that forward one caller listener's
     * events from slot 0 and slot 1, plus the event mask last passed to listen for it.
     */
    class RequestEntry {
        DualPhoneStateListener slot0Link;
        DualPhoneStateListener slot1Link;
        /**
         * Compared in listen so that a repeated call with the same mask returns before anything is
         * forwarded to the cards.
         */
        int flags;
        public RequestEntry(TorvetraDualPhoneStateListener key, int flags) {
            // These models on API 16+, and multiSimMode 1, build the dispatchers outside the try.
            // Otherwise a throw during construction is swallowed and any link not yet built stays
            // null.
            if (DeviceModelUtils.isModelIn("Uniscope_U1203", "U1203", "DOOV_D920") && android.os.Build.VERSION.SDK_INT >= 16) {
                slot0Link = new DualPhoneStateListener(SimSlotProvider.this, key, 0);
                slot1Link = new DualPhoneStateListener(SimSlotProvider.this, key, 1);
            } else if (multiSimMode != 1) {
                try {
                    slot0Link = new DualPhoneStateListener(SimSlotProvider.this, key, 0);
                    slot1Link = new DualPhoneStateListener(SimSlotProvider.this, key, 1);
                } catch (Throwable e) {
                }
            } else {
                slot0Link = new DualPhoneStateListener(SimSlotProvider.this, key, 0);
                slot1Link = new DualPhoneStateListener(SimSlotProvider.this, key, 1);
            }
            this.flags = flags;
        }
    }

    public static int invalidSlot = -1;
    /**
     * Static, so every instance shares one card list; initSims fills it once with exactly two
     * cards, and listen and the SIM lookups index it at 0 and 1 without bounds checks.
     */
    private static ArrayList<TorvetraDualPhone> sims = new ArrayList<TorvetraDualPhone>();
    /**
     * Cached lazily by getPreferredDataSubscription; once non-null it is reused for every later
     * call.
     */
    protected Object phoneService;
    public final Context appContext;
    private final int lastSlot = -1;
    /**
     * Set to 1 only by initSims when it fills the card list in swapped order; RequestEntry reads
     * it to choose how it builds its dispatchers.
     */
    private int multiSimMode = 0;
    private final SimHelper simConfig;
    private PhoneStateReceiver stateReceiver = null;
    /**
     * -1 means not yet loaded; each loader returns early only when both ids differ from -1, so a
     * loaded 0 still counts as loaded.
     */
    private int slot0Id = -1;
    private int slot1Id = -1;

    /**
     * Keyed by the caller's listener object; an entry exists only while that listener has a
     * non-zero mask.
     */
    private final Map<TorvetraDualPhoneStateListener, RequestEntry> requestMap = new HashMap<TorvetraDualPhoneStateListener, RequestEntry>();
    /**
     * Tracks whether stateReceiver is currently registered on appContext, so it is registered once
     * and unregistered only after a registration.
     */
    private boolean receiverRegistered = false;

    public SimSlotProvider(Context context) {
        this.appContext = context.getApplicationContext();
        // simConfig must be assigned before initSims runs, because initSims asks it whether the
        // Samsung SIM mode is enabled.
        simConfig = SimHelper.getInstance(this);
        initSims();
    }

    private void initSims() {
        if (SimSlotProvider.sims == null) {
            SimSlotProvider.sims = new ArrayList<TorvetraDualPhone>();
        }
        // The list is static, so a second instance returns here and reuses the cards built with
        // the first provider; its own multiSimMode stays 0.
        if (SimSlotProvider.sims.size() >= 2) {
            return;
        }
        SimSlotProvider.sims.clear();
        // When isSamsungSimEnabled() holds and ril.MSIMM is "1", index 0 is built with 1 and index
        // 1 with 0. multiSimMode 1 then makes RequestEntry build its dispatchers outside the try.
        if(simConfig.isSamsungSimEnabled() && "1".equals(SystemProperties.get("ril.MSIMM"))) {
            TorvetraDualPhone svc1 = new PhoneCardImpl(1, this);
            TorvetraDualPhone svc2 = new PhoneCardImpl(0, this);
            SimSlotProvider.sims.add(svc1);
            SimSlotProvider.sims.add(svc2);
            multiSimMode = 1;
        }
        else {
            TorvetraDualPhone svc1 = new PhoneCardImpl(0, this);
            TorvetraDualPhone svc2 = new PhoneCardImpl(1, this);
            SimSlotProvider.sims.add(svc1);
            SimSlotProvider.sims.add(svc2);
        }
    }

    private void loadSimInfo() {
        // Slot ids are cached across calls; any loader that filled both fields, including with the
        // fallback pair, stops this one from querying again.
        if (slot0Id != -1 && slot1Id != -1) {
            return;
        }
        try {
            // A slot with no SIM info gets id 0. Any Throwable, including the class being absent,
            // sets the defaults 1 and 2.
            // The vendor class is not in the framework jar, so it is reached by reflection.
            Method getSIMInfoBySlot = Class.forName("android.provider.Telephony$SIMInfo").getMethod("getSIMInfoBySlot", Context.class, int.class);
            // Passing null as the receiver means getSIMInfoBySlot is called as a static method,
            // with the slot index as its second argument.
            Object info1 = getSIMInfoBySlot.invoke(null, appContext, 0);
            if (info1 != null) {
                slot0Id = ((Number) info1.getClass().getField("mSimId").get(info1)).intValue();
            } else {
                slot0Id = 0;
            }
            Object info2 = getSIMInfoBySlot.invoke(null, appContext, 1);
            if (info2 != null) {
                slot1Id = ((Number) info2.getClass().getField("mSimId").get(info2)).intValue();
            } else {
                slot1Id = 0;
            }
        }
        catch(Throwable ex) {
            slot0Id = 1;
            slot1Id = 2;
        }
    }

    private int getPreferredDataSubscription() {
        // Tries the multi-SIM phone service first and falls back to the plain phone service,
        // caching whichever is found in phoneService.
        if(phoneService == null)
            phoneService = appContext.getSystemService("phone_msim");
        if(phoneService == null)
            phoneService = appContext.getSystemService("phone");
        // The hidden method is invoked through ReflectUtils2 and its boxed result is unboxed, so a
        // null result throws here; getCurrentNetCard catches that and reports slot 0.
        return (Integer) ReflectUtils2.invokeDeclaredMethod(phoneService, "getPreferredDataSubscription", 0, null);
    }

    @Override
    public int getSimIdFromIntent(SysIdType svc, Intent intent) {
        // A missing extra reads as 0. Unlike the cursor versions, the raw value goes straight to
        // checkSimId without simConfig.toLocalSlot.
        int subId = 0;
        switch (svc) {
            case SMS:
            case MMS:
                subId = intent.getIntExtra(simConfig.getSubscriptionColumnAlt(), 0);
                break;
            case CALL:
                subId = intent.getIntExtra(simConfig.getSubscriptionColumn(), 0);
                break;
        }
        return checkSimId(subId);
    }

    /**
     * Determines the slot of a call log or message row from its SIM column.
     */
    @Override
    public int getSimId(SysIdType svc, Cursor cursor) {
        // subId stays 0 whenever a model branch breaks out of the switch, so those rows still pass
        // through toLocalSlot and checkSimId with 0.
        int subId = 0;
        switch (svc) {
            case SMS:
            case MMS:
                // On these models the SMS column holds text, compared with slot 1's serial number
                // followed by its IMSI, the same form setSimId stores under sms_imsi_data. An
                // empty value returns 0 and a match returns 1.
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "LG-D858HK")) {
                    String subscriberId = cursor.getString(cursor.getColumnIndex(simConfig.getSubIdColumn()));
                    String simImsi = sims.get(1).getSimSerialNumber() + sims.get(1).getIMSI();
                    if (!TextUtils.isEmpty(subscriberId)) {
                        if (subscriberId.equalsIgnoreCase(simImsi))
                            return 1;
                        // A non-empty value that does not match slot 1 leaves the switch with
                        // subId 0 rather than returning 0 directly.
                        break;
                    }
                    return 0;
                }
                subId = cursor.getInt(cursor.getColumnIndex(simConfig.getSubIdColumn()));
                break;
            case CALL:
                // Here the slot column is read as text: any non-empty value that does not start
                // with the fixed prefix means slot 1, and empty or prefixed values mean slot 0.
                if (DeviceModelUtils.isModelIn("Lenovo A765e", "Lenovo A580", "Lenovo S850e")) {
                    String simImsi = cursor.getString(cursor.getColumnIndex(simConfig.getSlotColumn()));
                    if (!TextUtils.isEmpty(simImsi) && !simImsi.startsWith("46003"))
                        return 1;
                    else
                        return 0;
                }
                // The call-log slot column holds a SIM serial on these models, as setSimId writes
                // it, and is matched against slot 1's serial through the card list copy.
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "XT1033", "LG-D858HK")) {
                    String simImsi = cursor.getString(cursor.getColumnIndex(simConfig.getSlotColumn()));
                    String simSerial = getPhoneCardsList().get(1).getSimSerialNumber();
                    if (!TextUtils.isEmpty(simImsi)) {
                        if (simImsi.equalsIgnoreCase(simSerial))
                            return 1;
                        break;
                    }
                    return 0;
                }
                subId = cursor.getInt(cursor.getColumnIndex(simConfig.getSlotColumn()));
                break;
        }
        // The raw column value is mapped to a local slot by simConfig before checkSimId normalises
        // it.
        return checkSimId(simConfig.toLocalSlot(svc, subId));
    }

    /**
     * Determines the slot of a call log or message row from the SIM column
     * at the given index.
     */
    @Override
    public int getSimId(SysIdType svc, Cursor cursor, int index) {
        // Mirrors the column-name overload but reads the given index, so the caller must pass the
        // index of the SIM column; after addSimIdColumnToProjection that is the original
        // projection length.
        int subId = 0;
        switch (svc) {
            case SMS:
            case MMS:
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "LG-D858HK")) {
                    // The SMS branch reads the static list directly and the CALL branch uses the
                    // getPhoneCardsList copy; both yield the same slot 1 card.
                    String subscriberId = cursor.getString(index);
                    String simImsi = sims.get(1).getSimSerialNumber() + sims.get(1).getIMSI();
                    if (!TextUtils.isEmpty(subscriberId)) {
                        if (subscriberId.equalsIgnoreCase(simImsi))
                            return 1;
                        break;
                    }
                    return 0;
                }
                subId = cursor.getInt(index);
                break;
            case CALL:
                if (DeviceModelUtils.isModelIn("Lenovo A765e", "Lenovo A580", "Lenovo S850e")){
                    String simImsi = cursor.getString(index);
                    if(!TextUtils.isEmpty(simImsi) && !simImsi.startsWith("46003"))
                        return 1;
                    else {
                        return 0;
                    }
                }
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "XT1033", "LG-D858HK")) {
                    String simImsi = cursor.getString(index);
                    String simSerial = getPhoneCardsList().get(1).getSimSerialNumber();
                    if (!TextUtils.isEmpty(simImsi)) {
                        if (simImsi.equalsIgnoreCase(simSerial))
                            return 1;
                        break;
                    }
                    return 0;
                }
                subId = cursor.getInt(index);
                break;
        }
        return checkSimId(simConfig.toLocalSlot(svc, subId));
    }

    /**
     * Returns the slot used for mobile data: the preferred data subscription
     * when both radios are on, otherwise the slot whose radio is on.
     *
     * @param context The application context.
     */
    @Override
    public int getCurrentNetCard(Context context) {
        // Slot 0 and slot 1 availability are read from a copy of the card list; the Booleans are
        // unboxed by the tests below.
        Boolean simRotor = getPhoneCardsList().get(0).isAvailable();
        Boolean svSim = getPhoneCardsList().get(1).isAvailable();
        int status = 0;
        // Both cards on: ask the phone service for the preferred data subscription. One on: slot 1
        // gives 1, slot 0 gives 0. Neither on, or a failure, leaves 0. For example, slot 0 off and
        // slot 1 on returns 1.
        if (simRotor & svSim)
            try {
                status = getPreferredDataSubscription();
            } catch (Exception e) {
            }
        else if (simRotor || svSim)
            try {
                status = (svSim) ? 1 : 0;
            } catch (Exception e) {
            }
        return status;
    }

    /**
     * Enable an MMS specific channel on the mobile connection.
     *
     * @param context the application's context
     * @return a value from ConnectivityManager denoting whether the
     * feature is enabled, already exists, or can't be provided
     */
    @Override
    public int beginMMSConnectivity(Context context, int subId) {
        // The subId argument is not read; the request always asks for the "enableMMS" feature on
        // TYPE_MOBILE, and the ConnectivityManager result is passed straight back.
        return ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
    }

    @Override
    public int getConnectActionCardId(Intent intent) {
        return -1;
    }

    /**
     * Splits a message into SMS-sized parts.
     */
    @Override
    public Object getSmsFragmentText(String text) {
        Object smsManager = SmsManager.getDefault();
        // divideMessage splits the text by SMS length limits; the returned ArrayList is cloned, a
        // shallow copy holding the same strings.
        return (ArrayList<String>) ((ArrayList<String>) ((SmsManager) smsManager).divideMessage(text)).clone();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
        // ArrayList.clone is shallow, so callers can reorder or trim their copy without touching
        // the shared list, yet still get the same card objects.
        return (ArrayList<TorvetraDualPhone>) sims.clone();
    }

    @Override
    public void listen(TorvetraDualPhoneStateListener svcKey, int flags) {
        // Makes sure both cards exist before the indexed sims.get(0) and sims.get(1) calls at the
        // end.
        initSims();

        RequestEntry entry = requestMap.get(svcKey);
        // A new listener with a non-zero mask gets a fresh RequestEntry and skips the update path
        // straight to forwarding.
        if (entry == null && flags != 0) {
            entry = new RequestEntry(svcKey, flags);
            requestMap.put(svcKey, entry);
        }
        else {
            // A zero mask always drops the map entry; on the listed models the broadcast receiver
            // is unregistered once no listeners remain.
            if (flags == 0) {
                requestMap.remove(svcKey);
                if(DeviceModelUtils.isModelIn("HM 1SC", "HM 1SW", "U3", "PE-TL10") && stateReceiver != null && requestMap.size() == 0 && receiverRegistered) {
                    try {
                        appContext.unregisterReceiver(stateReceiver);
                        receiverRegistered = false;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Reached only with flags 0 for an unknown listener: nothing is forwarded to the
            // cards, but the receiver is still told so it can drop the key.
            if (entry == null) {
                if(DeviceModelUtils.isModelIn("HM 1SC", "HM 1SW", "U3", "PE-TL10") && stateReceiver != null)
                    stateReceiver.updateListener(svcKey, flags);
                return;
            }
            // For an existing entry with flags 0, entry.flags is non-zero, so execution continues
            // and both cards receive mask 0 through the same dispatchers, ending their events.
            if (flags == entry.flags)
                return;
            entry.flags = flags;
        }

        if(DeviceModelUtils.isModelIn("HM 1SC", "HM 1SW", "U3", "PE-TL10")) {
            if(stateReceiver == null)
                stateReceiver = new PhoneStateReceiver(SimSlotProvider.sims);
            // Call state on these models comes from the phone state broadcast instead of the per-slot listeners
            if((flags & PhoneStateListener.LISTEN_CALL_STATE) != 0) {
                if(!receiverRegistered) {
                    IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                    // The highest priority asks for this receiver to be among the first called for
                    // phone-state broadcasts.
                    filter.setPriority(Integer.MAX_VALUE);
                    appContext.registerReceiver(stateReceiver, filter);
                    receiverRegistered = true;
                }
            }
            stateReceiver.updateListener(svcKey, flags);
            // The receiver gets the full mask, but the cards get it without LISTEN_CALL_STATE. For
            // example, CALL_STATE plus SERVICE_STATE gives the cards only SERVICE_STATE.
            flags &= ~PhoneStateListener.LISTEN_CALL_STATE;
        }
        // Each card receives its own dispatcher, so one caller listener is registered twice, once
        // per slot, with the same mask.
        SimSlotProvider.sims.get(0).listen(entry.slot0Link, flags);
        SimSlotProvider.sims.get(1).listen(entry.slot1Link, flags);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void setSimId(SysIdType svc, ContentValues cv, int slotId) {
        // Out-of-range slots fall back to 0, e.g. -1 or 2 both become 0, which keeps the
        // sims.get(slotId) calls below in bounds.
        if (slotId < 0 || slotId > 1)
            slotId = 0;
        // The local slot is turned into the value stored in the SIM column, the reverse of the
        // toLocalSlot step used when reading rows.
        int subId = simConfig.toSubscriptionId(svc, slotId);
        switch (svc) {
            case SMS:
            case MMS:
                cv.put(simConfig.getSubIdColumn(), subId);
                // Extra per-model columns are added beside the subscription column; each put
                // replaces any earlier value under the same key.
                if (DeviceModelUtils.isModelIn("GT-S7562", "GT-S7562i", "GT-I8262D", "GT-S7572", "GT-I8552", "GT-I9192"))
                    cv.put("sim_imsi", sims.get(slotId).getIMSI());
                if (DeviceModelUtils.isModelIn("HUAWEI D2-2010"))
                    cv.put("network_type", sims.get(slotId).getNetworkType());
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "LG-D858HK"))
                    cv.put("sms_imsi_data", sims.get(slotId).getSimSerialNumber() + sims.get(slotId).getIMSI());
                if (simConfig.isImsiFound())
                    cv.put(simConfig.getImsiColumn(), sims.get(slotId).getIMSI());
                break;
            case CALL:
                // The listed models skip the numeric slot column. XT1033 is not listed, so it
                // first gets subId here and then has it replaced by the serial number below.
                if (!DeviceModelUtils.isModelIn("GT-S7562", "GT-I8262D", "GT-S7562i", "GT-S7572", "GT-I8552", "GT-S6812i", "SM-G3819D", "GT-S7566", "LG-D857", "LG-D858", "LG-D859", "LG-D858HK"))
                    cv.put(simConfig.getSlotColumn(), subId);
                if (DeviceModelUtils.isModelIn("Lenovo A765e", "Lenovo A580", "Lenovo S850e"))
                    cv.put("sim_imsi", sims.get(slotId).getIMSI());
                if (DeviceModelUtils.isModelIn("LG-D857", "LG-D858", "LG-D859", "XT1033", "LG-D858HK"))
                    cv.put(simConfig.getSlotColumn(), sims.get(slotId).getSimSerialNumber());
                if (simConfig.isImsiFoundOther())
                    cv.put(simConfig.getImsiKey(), sims.get(slotId).getIMSI());
                break;
        }
    }

    /**
     * Turns mobile data on or off.
     *
     * @param ctx        The application's context.
     * @param isEnabled  Whether mobile data should be enabled
     * @param showConfig Whether to start the fallback activity
     *                   when the change fails.
     */
    @Override
    public boolean setMobileDataState(Context ctx, boolean isEnabled, boolean showConfig) {
        boolean result = true;
        try {
            // setMobileDataEnabled is reached by reflection on ConnectivityManager; any exception,
            // including a missing method, is caught below.
            ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class).invoke(ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE), isEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            // On failure, with showConfig set, the intent from the dual-SIM environment is started
            // so the user can change the setting by hand; false is returned either way.
            if (showConfig) {
                ctx.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent());
            }
        }
        return result;
    }

    @Override
    public String[] addSimIdColumnToProjection(SysIdType svc, String[] columns) {
        // A null projection stays null so the provider query keeps its default columns.
        if (columns == null)
            return null;
        // The SIM column is appended as the last element; e.g. {"_id","body"} becomes
        // {"_id","body",subIdColumn}, and its cursor index is 2.
        String[] newColumns = new String[columns.length + 1];
        for (int i = 0; i < columns.length; ++i)
            newColumns[i] = columns[i];
        switch (svc) {
            case SMS:
            case MMS:
                newColumns[newColumns.length - 1] = simConfig.getSubIdColumn();
                break;
            case CALL:
                newColumns[newColumns.length - 1] = simConfig.getSlotColumn();
                break;
        }
        return newColumns;
    }

    /**
     * Gets the SIM ID for the given radio slot.
     *
     * @param slot The radio slot where the SIM is installed.
     * @return The ID associated with the SIM card.
     */
    public int getSimId(int slot) {
        // Fills the cached ids through the vendor SIMInfo lookup on first use; slot 1 returns
        // slot1Id and every other value returns slot0Id.
        loadSimInfo();
        return slot == 1 ? slot1Id : slot0Id;
    }

    /**
     * Reports whether mobile data is enabled.
     *
     * @param context The application context we can use to access the Settings content provider.
     * @return 1 if enabled, 0 if disabled, -1 if it could not be determined.
     */
    @Override
    public int getCurrentMobileState(Context context) {
        int state = 1;
        try {
            // Any stored value other than 1 counts as disabled and gives 0.
            if (Settings.Secure.getInt(context.getContentResolver(), "mobile_data") != 1)
                state = 0;
        } catch (Settings.SettingNotFoundException e) {
            // With the setting absent, the hidden getMobileDataEnabled is tried; -1 remains only
            // if that reflective call fails.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            state = -1;
            try {
                Method dataState = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled", (Class[]) null);
                dataState.setAccessible(true);
                state = ((Boolean) dataState.invoke(cm, (Object[]) null)) ? 1 : 0;
            } catch (Exception ex) {
            }
        }
        return state;
    }

    @Override
    public ITelephony getDefaultTelephonyService() {
        // checkService returns the binder of the registered "phone" service without waiting for
        // it, and asInterface wraps it as an ITelephony proxy.
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    /**
     * Disable an MMS specific channel on the mobile connection.
     *
     * @param context the application's context
     * @see #enableMmsFeature
     */
    @Override
    public void endMMSConnectivity(Context context, int subId) {
        ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableMMS");
    }

    public int getSimIdLazy(int slot) {
        // Same shape as getSimId(int) but fills the cache through loadGioneeSimInfo; whichever
        // loader ran first decides the ids for all of them.
        loadGioneeSimInfo();
        return slot == 1 ? slot1Id : slot0Id;
    }

    @Override
    public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
        ArrayList<TorvetraDualPhoneStateListener> list = null;
        // Once stateReceiver exists, which happens only on the listed models, its listener list is
        // the source, even after the map empties; otherwise the map's keys are returned.
        if(stateReceiver != null)
            list = (ArrayList<TorvetraDualPhoneStateListener>) stateReceiver.getListeners().clone();
        else {
            list = new ArrayList<TorvetraDualPhoneStateListener>();
            for(Map.Entry<TorvetraDualPhoneStateListener, RequestEntry> key : requestMap.entrySet())
                list.add(key.getKey());
        }
        return list;
    }

    public int getSimIdFallback(int slot) {
        // Sets the fixed pair 1 and 2 only if the cache is not already filled, then answers from
        // it like the other lookups.
        useDefaultSimIds();
        return slot == 1 ? slot1Id : slot0Id;
    }

    public void loadGioneeSimInfo() {
        // Shares the cache check with every other loader, so it does nothing once any of them has
        // filled both ids.
        if (slot0Id != -1 && slot1Id != -1)
            return;
        try {
            // Same reflective SIMInfo lookup as loadSimInfo, against a vendor provider class; slot
            // 0 and slot 1 are both fetched before either field is set.
            Method method = Class.forName("gionee.provider.GnTelephony$SIMInfo").getMethod("getSIMInfoBySlot", Context.class, int.class);
            Object info1 = method.invoke(null, appContext, 0);
            Object info2 = method.invoke(null, appContext, 1);
            if (info1 != null) {
                // The mSimId field is read through ReflectUtils2, turned into text and parsed, so
                // a non-numeric value throws and falls through to the pair 1 and 2.
                slot0Id = Integer.parseInt(String.valueOf(ReflectUtils2.getFieldValue(info1, "mSimId", 0)));
            } else {
                slot0Id = 0;
            }
            if (info2 != null) {
                slot1Id = Integer.parseInt(String.valueOf(ReflectUtils2.getFieldValue(info2, "mSimId", 1)));
            } else {
                slot1Id = 0;
            }
        } catch (Throwable ex) {
            slot0Id = 1;
            slot1Id = 2;
        }
    }

    @Override
    public boolean doIpcallWithSdk14() {
        return DeviceModelUtils.isModelIn("K-Touch W619", "K-Touch E619");
    }

    public int getSimIdBaidu(int slot) {
        // Fills the cache through loadBaiduSimInfo, then maps slot 1 to slot1Id and anything else
        // to slot0Id.
        loadBaiduSimInfo();
        return slot == 1 ? slot1Id : slot0Id;
    }

    public void useDefaultSimIds() {
        if (slot0Id != -1 && slot1Id != -1)
            return;
        // Applied only when at least one id is still -1; it overwrites both, so a slot that had
        // been loaded is replaced as well.
        slot0Id = 1;
        slot1Id = 2;
    }

    public void loadBaiduSimInfo() {
        if (slot0Id != -1 && slot1Id != -1)
            return;
        try {
            // Same lookup pattern as loadGioneeSimInfo, against a different vendor SIMInfo class;
            // a slot with no info gets 0 and any Throwable gives the pair 1 and 2.
            Method method = Class.forName("android.telephony.BaiduTelephonyUtils$SIMInfo").getMethod("getSIMInfoBySlot", Context.class, int.class);
            Object info1 = method.invoke(null, appContext, 0);
            Object info2 = method.invoke(null, appContext, 1);
            if (info1 != null) {
                slot0Id = Integer.parseInt(String.valueOf(ReflectUtils2.getFieldValue(info1, "mSimId", 0)));
            } else {
                slot0Id = 0;
            }
            if (info2 != null) {
                slot1Id = Integer.parseInt(String.valueOf(ReflectUtils2.getFieldValue(info2, "mSimId", 1)));
            } else {
                slot1Id = 0;
            }
        } catch (Throwable ex) {
            slot0Id = 1;
            slot1Id = 2;
        }
    }
}
