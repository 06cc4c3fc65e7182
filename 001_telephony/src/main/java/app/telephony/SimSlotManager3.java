/*
 * Maps calls, SMS and MMS to a zero-based SIM slot index, 0 or 1, on a dual-SIM phone.
 * onValuesChanged writes slot-specific columns into outgoing content values, and onCursorResult
 * and onCursorResultWithIndex turn stored rows back into a slot index. A SimSubscriptionHelper,
 * fetched in the constructor, supplies the column names and flags. Those flags choose between a
 * serial/subscriber-id string match, a call-log sim_id lookup, an item-info network_type lookup
 * and a plain index conversion. The two per-slot handlers and both lookup caches are static, so
 * every instance shares them, and each cache is locked on itself. Phone-state listeners are
 * tracked per SlotKey, and the MMS feature, data state and default data slot are reached through
 * reflection with ConnectivityManager fallbacks.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SimSlotManager3 extends SimServiceTypes {
    public static final int ALT_FIRST;
    public static final int ALT_SECOND;
    public static final int ANY_SLOT;
    public static final int FIRST_SLOT;
    public static final int NO_SLOT;
    public static final int PREFERRED_FIRST;
    public static final int PREFERRED_SECOND;
    public static final int SECOND_SLOT;
    /**
     * Maps an item-info id to the zero-based slot derived from its network_type; filled by
     * queryNetworkTypeFromItemInfo and refreshed by onUpdateRequested.
     */
    private static HashMap<Integer, Integer> networkTypeCache;
    /**
     * Maps a call-log row id to its sim_id value, or to 0 when the row could not be read.
     */
    private static HashMap<Integer, Integer> simIdCache;
    /**
     * Per-slot handlers at indexes 0 and 1, shared by every instance; the handlers keep a
     * reference to the instance that ran ensureSlots when they were built.
     */
    private static ArrayList<SimInfo> slots;
    public static int currentSlot;

    /**
     * Listener key to its pair of watchers and last pushed state; changed only by updateListener
     * and read by newHandlerList.
     */
    private final Map<SlotKey, SlotEntry> slotBindings;
    /**
     * Supplies column names, intent extra keys, feature flags and the conversions between stored
     * values and slot indexes used on every read and write path.
     */
    private final SimSubscriptionHelper columns;
    /**
     * Phone system service, fetched again in getMobileDataState if null and invoked there through
     * reflection.
     */
    protected Object telephony;

    final Context appContext;

    static {
        // The slot constants are plain numbers 0, 1 and 2, and the class uses them as numbers
        // everywhere: NO_SLOT also serves as list index 0, cursor column 0 and array index 0, and
        // FIRST_SLOT as index 1 or as the offset of 1.
        NO_SLOT = 0;
        FIRST_SLOT = 1;
        SECOND_SLOT = 2;
        ANY_SLOT = NO_SLOT;
        ALT_FIRST = FIRST_SLOT;
        ALT_SECOND = SECOND_SLOT;
        PREFERRED_FIRST = FIRST_SLOT;
        PREFERRED_SECOND = SECOND_SLOT;
        // The collections start empty; the first constructor call fills the slot list through
        // ensureSlots.
        SimSlotManager3.slots = new ArrayList<SimInfo>();
        SimSlotManager3.simIdCache = new HashMap<Integer, Integer>();
        SimSlotManager3.networkTypeCache = new HashMap<Integer, Integer>();
        SimSlotManager3.currentSlot = -1;
    }

    public SimSlotManager3(final Context appContext) {
        this.slotBindings = new HashMap<SlotKey, SlotEntry>();
        this.appContext = appContext.getApplicationContext();
        // Runs before the helper is fetched, so the shared slot list is already filled when any
        // later method indexes into it.
        this.ensureSlots();
        this.columns = SimSubscriptionHelper.getInstance(this.appContext, this);
        this.telephony = this.appContext.getSystemService("phone");
    }

    // Looks up the sim_id of a call log row; results (also failed lookups) are cached per row id.
    private int querySimIdFromCallLog(final int n) {
        // The cache is a plain HashMap, so all access goes through this lock; the lock is held
        // across the provider query, so concurrent lookups run one at a time.
        synchronized (SimSlotManager3.simIdCache) {

            int simId = 0;
            if (SimSlotManager3.simIdCache.containsKey(n) && SimSlotManager3.simIdCache.get(n) != null) {
                simId = SimSlotManager3.simIdCache.get(n);
                return simId;
            }
            Cursor query = null;
            try {
                final ContentResolver contentResolver = this.appContext.getContentResolver();
                final Uri uri = Uri.parse("content://logs/call");
                final String src = "_id=";
                final StringBuilder sb = new StringBuilder();
                // For row id 42 the selection is _id=42; the id is an int, so no quoting is
                // needed.
                final String selection = sb.append(src).append(n).toString();
                query = contentResolver.query(uri, new String[]{"sim_id"}, selection, null, null);
                if (query != null && query.moveToFirst()) {
                    // Reads column 0 of the one-column projection, i.e. sim_id.
                    simId = query.getInt(NO_SLOT);
                }
            } catch (Exception e) {
                // Any provider failure falls back to 0, and that 0 is cached like a real result.
                e.printStackTrace();
                simId = 0;
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            SimSlotManager3.simIdCache.put(n, simId);
            return simId;
        }
    }

    // Looks up the slot stored as network_type (1-based) of an MMS/SMS item; results are cached per item id.
    private int queryNetworkTypeFromItemInfo(final int n) {
        // Same locking rule as the call-log cache: every read and write of networkTypeCache
        // happens under this lock.
        synchronized (SimSlotManager3.networkTypeCache) {
            int slotIndex = 0;
            if (SimSlotManager3.networkTypeCache.containsKey(n) && SimSlotManager3.networkTypeCache.get(n) != null) {
                slotIndex = SimSlotManager3.networkTypeCache.get(n);
                return slotIndex;
            }
            Cursor query = null;
            try {
                final ContentResolver contentResolver = this.appContext.getContentResolver();
                final Uri uri = Uri.parse("content://mms-sms/itemInfo");
                final String src = "_id=";
                final StringBuilder sb = new StringBuilder();
                final String selection = sb.append(src).append(n).toString();
                query = contentResolver.query(uri, new String[]{"network_type"}, selection, null, null);
                if (query != null) {
                    final boolean moveToFirst = query.moveToFirst();
                    if (moveToFirst) {
                        final int networkType = query.getInt(NO_SLOT);
                        // network_type is stored 1-based, so 2 gives slot index 1; with no
                        // matching row the index stays 0.
                        slotIndex = networkType - FIRST_SLOT;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                slotIndex = 0;
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            SimSlotManager3.networkTypeCache.put(n, slotIndex);
            return slotIndex;
        }
    }

    /**
     * Keeps exactly two handlers in the shared list, built for indexes 0 and 1. A list with two or
     * more entries is left alone, so the handlers are built once and reused by later instances; a
     * list with a single entry is cleared and rebuilt.
     */
    private void ensureSlots() {
        if (SimSlotManager3.slots == null) {
            SimSlotManager3.slots = new ArrayList<SimInfo>();
        }
        if (SimSlotManager3.slots.size() < SECOND_SLOT) {
            SimSlotManager3.slots.clear();
            final DualSimTelephony4 firstHandler = new DualSimTelephony4(NO_SLOT, this);
            final DualSimTelephony4 secondHandler = new DualSimTelephony4(FIRST_SLOT, this);
            SimSlotManager3.slots.add(firstHandler);
            SimSlotManager3.slots.add(secondHandler);
        }
    }

    @Override
    public int getSlotFromIntent(final ServiceType serviceType, final Intent intent) {
        // Reads the call or message slot extra, defaulting to 0 when absent, and converts it with
        // the helper; other service types go straight to normalizeSlot with 0.
        int n = 0;
        switch (serviceType) {
            case CALL: {
                final int intExtra = intent.getIntExtra(this.columns.getCallSlotExtraKey(), 0);
                n = this.columns.toSimIndex(serviceType, intExtra, true);
                break;
            }
            case MMS:
            case SMS: {
                final int intExtra = intent.getIntExtra(this.columns.getMessageSlotExtraKey(), 0);
                n = this.columns.toSimIndex(serviceType, intExtra, true);
                break;
            }
            default:
                break;
        }
        return this.normalizeSlot(n);
    }

    /**
     * Asks for the MMS network feature on the subscription of slot n through the hidden
     * per-subscription call. It falls back to the public call when the reflective call reports
     * failure, and returns whichever status was obtained last.
     */
    @Override
    public int enableMmsFeature(final Context context, final int n) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        // Status out-parameter for the reflective call; a nonzero entry afterwards sends control
        // to the fallback.
        final int[] array = {NO_SLOT};
        Class<Integer> c = Integer.TYPE;
        final int subscriptionId = ApnProvider11.getSubscriptionId(n);

        // The arguments are network type 0, feature "enableMMS" and the subscription id as a
        // string.
        int invokeMethodWithStatus = (int) ReflectUtil.invokeMethodWithStatus(connectivityManager, "startUsingNetworkFeatureForSubscription", NO_SLOT, array,
                new Class[]{c, String.class, String.class},
                NO_SLOT, "enableMMS", String.valueOf(subscriptionId));
        if (array[NO_SLOT] != 0) {
            // The fallback has no subscription argument, so it applies to the default subscription
            // only.
            invokeMethodWithStatus = connectivityManager.startUsingNetworkFeature(NO_SLOT, "enableMMS");
        }
        return invokeMethodWithStatus;
    }

    @Override
    public int getFeatureStatus(final Context context) {
        // Both handler lists are fresh copies, but the handlers themselves are the shared slot 0
        // and slot 1 objects.
        final boolean b = this.getHandlers().get(NO_SLOT).isRadioOn();
        final Boolean value = this.getHandlers().get(FIRST_SLOT).isRadioOn();
        int n = 0;
        // With both radios on, the answer is whether slot 1 holds the default data subscription.
        if (Boolean.valueOf(b) & value) {
            try {
                n = this.isDefaultDataSlot();
                return n;
            } catch (Exception ex2) {
                return 0;
            }
        }
        try {
            // Otherwise only the slot 1 radio counts: slot 0 on and slot 1 off gives 0, and slot 0
            // off and slot 1 on gives 1.
            n = (value ? 1 : 0);
            return n;
        } catch (Exception ex3) {
            return 0;
        }
    }

    @Override
    public int handleIntent(final Intent intent) {
        final String s = "extraInfo";
        final String stringExtra = intent.getStringExtra(s);
        // A missing extra yields null, which does not equal the literal, so it maps to 1.
        return "ctwap".equals(stringExtra) ? NO_SLOT : FIRST_SLOT;
    }

    @Override
    public Object divideSmsMessage(final String s) {
        // Splits the text into SMS-sized parts with the default SmsManager and returns a shallow
        // copy of that list.
        return SmsManager.getDefault().divideMessage(s).clone();
    }

    @Override
    public ArrayList<SimInfo> getHandlers() {
        // ensureSlots runs first, so the copy always holds at least two handlers; it is shallow,
        // so callers may change the list but share the handler objects.
        this.ensureSlots();
        return (ArrayList<SimInfo>) SimSlotManager3.slots.clone();
    }

    @Override
    public int onCursorResult(final ServiceType callType, final Cursor cursor) {
        final int n = 0;
        switch (callType) {
            case CALL: {
                // String mode compares the stored column, ignoring case, with slot 1's SIM serial.
                // Empty means slot 0 and a match means slot 1; anything else breaks out and ends
                // as normalizeSlot(0). onValuesChanged writes the same serial for calls in this
                // mode.
                if (this.columns.hasLgeSmsImsi()) {
                    final String stored = cursor.getString(cursor.getColumnIndex(this.columns.getSubscriptionIdKey()));
                    final String expected = this.getHandlers().get(FIRST_SLOT).getSimSerial();
                    if (TextUtils.isEmpty(stored)) {
                        return NO_SLOT;
                    }
                    if (stored.equalsIgnoreCase(expected)) {
                        return FIRST_SLOT;
                    }
                    break;
                } else {
                    if (this.columns.hasSamsungNewApi()) {
                        // The call-log sim_id is returned as is, without normalizeSlot.
                        return this.querySimIdFromCallLog(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                    // Default path: the numeric subscription column is converted to an index by
                    // the helper and then normalized.
                    final int columnValue = cursor.getInt(cursor.getColumnIndex(this.columns.getSubscriptionIdKey()));
                    final int simIndex = this.columns.toSimIndex(callType, columnValue, false);
                    return this.normalizeSlot(simIndex);
                }
            }
            case SMS:
            case MMS: {
                if (this.columns.hasLgeSmsImsi()) {
                    final String stored = cursor.getString(cursor.getColumnIndex(this.columns.getSubIdKey()));
                    // Messages compare against the serial followed by the subscriber id, e.g.
                    // serial AB and id 12 give AB12, the same string onValuesChanged stores. These
                    // reads go to the shared list directly instead of through getHandlers.
                    final StringBuilder append = new StringBuilder().append(SimSlotManager3.slots.get(FIRST_SLOT).getSimSerial());
                    final StringBuilder append2 = append.append(SimSlotManager3.slots.get(FIRST_SLOT).getSubscriberId2());
                    final String expected = append2.toString();
                    if (TextUtils.isEmpty(stored)) {
                        return NO_SLOT;
                    }
                    if (stored.equalsIgnoreCase(expected)) {
                        return FIRST_SLOT;
                    }
                    break;
                } else {
                    if (this.columns.hasItemInfoId()) {
                        // In item-info mode the sub-id column holds an item-info id; its
                        // network_type decides the slot, returned without normalizeSlot.
                        return this.queryNetworkTypeFromItemInfo(cursor.getInt(cursor.getColumnIndex(this.columns.getSubIdKey())));
                    }
                    final int columnValue = cursor.getInt(cursor.getColumnIndex(this.columns.getSubIdKey()));
                    final int simIndex = this.columns.toSimIndex(callType, columnValue, false);
                    return this.normalizeSlot(simIndex);
                }
            }
        }
        // Reached only when a string comparison fails, giving normalizeSlot(0).
        return this.normalizeSlot(n);
    }

    @Override
    public int onCursorResultWithIndex(final ServiceType callType, final Cursor cursor, int n) {
        // Never changed, so a failed string comparison ends as normalizeSlot(0).
        int result = 0;
        switch (callType) {
            case CALL: {
                if (this.columns.hasLgeSmsImsi()) {
                    final String stored = cursor.getString(n);
                    final String expected = this.getHandlers().get(FIRST_SLOT).getSimSerial();
                    if (TextUtils.isEmpty(stored)) {
                        return NO_SLOT;
                    }
                    if (stored.equalsIgnoreCase(expected)) {
                        return FIRST_SLOT;
                    }
                    break;
                } else {
                    if (this.columns.hasSamsungNewApi()) {
                        return this.querySimIdFromCallLog(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                    final int columnValue = cursor.getInt(n);
                    n = this.columns.toSimIndex(callType, columnValue, false);
                    return this.normalizeSlot(n);
                }
            }
            case SMS:
            case MMS: {
                if (this.columns.hasLgeSmsImsi()) {
                    final String stored = cursor.getString(n);
                    final String simSerial = SimSlotManager3.slots.get(FIRST_SLOT).getSimSerial();
                    final String subscriberId = SimSlotManager3.slots.get(FIRST_SLOT).getSubscriberId2();
                    final StringBuilder sb = new StringBuilder();
                    final StringBuilder append = sb.append(simSerial);
                    final String expected = append.append(subscriberId).toString();
                    if (TextUtils.isEmpty(stored)) {
                        return NO_SLOT;
                    }
                    if (stored.equalsIgnoreCase(expected)) {
                        return FIRST_SLOT;
                    }
                    break;
                } else {
                    if (this.columns.hasItemInfoId()) {
                        return this.queryNetworkTypeFromItemInfo(cursor.getInt(cursor.getColumnIndex(this.columns.getSubIdKey())));
                    }
                    final int columnValue = cursor.getInt(n);
                    n = this.columns.toSimIndex(callType, columnValue, false);
                    return this.normalizeSlot(n);
                }
            }
        }
        return this.normalizeSlot(result);
    }

    @Override
    public void onUpdateRequested(final ServiceType serviceType, final Uri uri, final ContentValues contentValues, final String s) {
        // Acts only in item-info mode and only for MMS. It copies the new slot onto the item-info
        // row linked to the updated message and refreshes the cache. Every failure is swallowed,
        // leaving that row unchanged.
        if (!this.columns.hasItemInfoId()) {
            return;
        }
        switch (serviceType) {
            default:
                break;
            case SMS: {
                break;
            }
            case MMS: {
                Cursor query = null;
                try {
                    // network_type is 1-based, so 2 selects slot index 1; a missing or non-Integer
                    // value throws and lands in the empty catch.
                    final int intValue = (int) contentValues.get("network_type");
                    final int slotIndex = intValue - FIRST_SLOT;
                    this.normalizeSlot(slotIndex);
                    final ContentResolver contentResolver = this.appContext.getContentResolver();
                    // The message row's itemInfoid column links it to the item-info row that
                    // stores its slot.
                    query = contentResolver.query(uri, new String[]{"itemInfoid"}, null, null, null);
                    if (query != null && query.moveToFirst()) {
                        final int itemInfoId = query.getInt(NO_SLOT);
                        final ContentValues values = new ContentValues();
                        values.put("network_type", intValue);
                        // oper_id takes the network operator of the chosen slot's handler.
                        values.put("oper_id", SimSlotManager3.slots.get(slotIndex).getNetworkOperator());
                        this.appContext.getContentResolver().update(Uri.parse("content://mms-sms/itemInfo"), values, "_id=" + itemInfoId, (String[]) null);
                        // Updating the cache here stops queryNetworkTypeFromItemInfo from
                        // returning the slot cached before this change.
                        synchronized (SimSlotManager3.networkTypeCache) {
                            SimSlotManager3.networkTypeCache.put(itemInfoId, slotIndex);
                        }
                    }
                } catch (Exception ex) {
                }
                finally {
                    if (query != null) {
                        query.close();
                    }
                }
            }
        }
    }

    @Override
    public void onValuesChanged(final ServiceType serviceType, final ContentValues contentValues, final int n) {
        int intValue;
        // Indexes other than 0 and 1 fall back to 0, so n = 5 writes slot 0's values.
        if (n >= NO_SLOT && n <= FIRST_SLOT) {
            intValue = n;
        } else {
            intValue = NO_SLOT;
        }
        // The stored form of the index for this service type, used only by the numeric
        // subscription-id writes.
        final int fromSimIndex = this.columns.fromSimIndex(serviceType, intValue, false);
        switch (serviceType) {
            case CALL: {
                // String mode writes the serial alone under the subscription column and returns,
                // matching what onCursorResult compares for calls.
                if (this.columns.hasLgeSmsImsi()) {
                    contentValues.put(this.columns.getSubscriptionIdKey(), SimSlotManager3.slots.get(intValue).getSimSerial());
                    return;
                }
                if (this.columns.hasSimSn()) {
                    contentValues.put(this.columns.getSimSnKey(), SimSlotManager3.slots.get(intValue).getSimSerial());
                }
                if (this.columns.hasComponentName()) {
                    contentValues.put(this.columns.getComponentNameKey(), "com.android.phone/com.android.services.telephony.TelephonyConnectionService");
                }
                if (this.columns.hasCallImsi()) {
                    contentValues.put(this.columns.getImsiKey(), SimSlotManager3.slots.get(intValue).getSubscriberId2());
                }
                // The numeric subscription column is always written on this path, after the
                // optional serial, component and IMSI columns.
                contentValues.put(this.columns.getSubscriptionIdKey(), fromSimIndex);
                break;
            }
            case SMS:
            case MMS: {
                if (this.columns.hasLgeSmsImsi()) {
                    // Serial followed by subscriber id, the value onCursorResult compares for
                    // messages.
                    final StringBuilder append = new StringBuilder().append(SimSlotManager3.slots.get(intValue).getSimSerial());
                    final StringBuilder sb = append.append(SimSlotManager3.slots.get(intValue).getSubscriberId2());
                    final String value = sb.toString();
                    contentValues.put(this.columns.getSubIdKey(), value);
                    return;
                }
                if (this.columns.hasItemInfoId()) {
                    // Stored 1-based, the inverse of queryNetworkTypeFromItemInfo: index 1 is
                    // written as 2.
                    contentValues.put("network_type", intValue + FIRST_SLOT);
                    return;
                }
                contentValues.put(this.columns.getSubIdKey(), fromSimIndex);
                // The subscriber id goes into the SIM IMSI column when the helper reports one, or
                // on either of two listed device models.
                if (this.columns.hasSimImsi() || DeviceCheck.isModelIn("GT-I9502", "SM-G9009W")) {
                    final String simImsiKey = this.columns.getSimImsiKey();
                    final String subscriberId = SimSlotManager3.slots.get(intValue).getSubscriberId2();
                    contentValues.put(simImsiKey, subscriberId);
                }
                if (this.columns.hasSmsImsi()) {
                    final String imsiColumn = this.columns.getImsiColumn();
                    final String subscriberId = SimSlotManager3.slots.get(intValue).getSubscriberId2();
                    contentValues.put(imsiColumn, subscriberId);
                }
            }
        }
    }

    @Override
    public void updateListener(final SlotKey slotKey, final int state) {
        this.ensureSlots();
        SlotEntry slotEntry = this.slotBindings.get(slotKey);
        if (slotEntry == null) {
            slotEntry = new SlotEntry(slotKey, state);
            this.slotBindings.put(slotKey, slotEntry);
        } else {
            if (state == 0) {
                this.slotBindings.remove(slotKey);
            }
            if (state == slotEntry.state) {
                return;
            }
            slotEntry.state = state;
        }
        // Each handler gets its own watcher for this key; the same watcher objects are passed on
        // every change, including the state 0 pushed after removal.
        SimSlotManager3.slots.get(NO_SLOT).listenPhoneState(slotEntry.firstSlot, state);
        SimSlotManager3.slots.get(FIRST_SLOT).listenPhoneState(slotEntry.secondSlot, state);
    }

    @Override
    public boolean setMobileData(final Context context, final boolean b, final boolean b2) {
        Intent mainSettingsIntent;
        if (DeviceCheck.isModelIn("SM-G9009D")) {
            final String s = "android.intent.action.MAIN";
            mainSettingsIntent = new Intent(s);
            mainSettingsIntent.setClassName("com.android.settings", "com.android.settings.DataSlotChoice");
        }
        else if (DeviceCheck.isModelIn("GT-I9502")) {
            final String s2 = "android.intent.action.MAIN";
            mainSettingsIntent = new Intent(s2);
            mainSettingsIntent.setClassName("com.android.phone", "com.android.phone.MobileNetworkSettings");
        }
        else {
            mainSettingsIntent = new Intent("android.settings.SETTINGS");
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is required here because the context need not be
            // an Activity. A missing settings activity is swallowed.
            mainSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainSettingsIntent);
        } catch (Exception ex) {}
        return false;
    }

    @Override
    public String[] filterArguments(final ServiceType obj, final String[] array) {
        String[] extended;
        if (array == null) {
            extended = null;
        } else {
            extended = new String[array.length + FIRST_SLOT];
            for (int i = NO_SLOT; i < array.length; ++i) {
                extended[i] = array[i];
            }
            switch (obj) {
                case CALL: {
                    extended[extended.length - FIRST_SLOT] = this.columns.getSubscriptionIdKey();
                    return extended;
                }
                case MMS:
                case SMS: {
                    extended[extended.length - FIRST_SLOT] = this.columns.getSubIdKey();
                    return extended;
                }
                default: {
                    return extended;
                }
            }
        }
        return extended;
    }

    @Override
    public int getMobileDataState(final Context context) {
        if (this.telephony == null) {
            this.telephony = this.appContext.getSystemService("phone");
        }
        // Calls getDataState on the phone service through reflection with no arguments.
        int intValue = (Integer) ReflectUtil.invokeDeclaredMethod(this.telephony, "getDataState", NO_SLOT, null);
        // 2 is the connected data state
        if (2 == intValue) {
            intValue = FIRST_SLOT;
        }
        else {
            intValue = NO_SLOT;
        }
        return intValue;
    }

    /**
     * Calls the hidden static getDefaultDataSubId through reflection and returns 1 when it equals
     * slot 1's subscription id, else 0; e.g. 3 and 3 give 1.
     */
    public int isDefaultDataSlot() {
        try {
            final Class<?> forName = Class.forName("android.telephony.SubscriptionManager");
            final String methodName = "getDefaultDataSubId";
            final Method method = forName.getMethod(methodName, (Class<?>[]) new Class[0]);
            final Object invoke = method.invoke(forName, new Object[0]);
            // The result is parsed through its string form; a null result becomes "null", makes
            // parseInt throw and ends in the catch with 0.
            final int defaultDataSubId = Integer.parseInt(String.valueOf(invoke));
            final int defaultSlot = FIRST_SLOT;
            final int subscriptionId = ApnProvider11.getSubscriptionId(defaultSlot);
            if (subscriptionId != defaultDataSubId) {
                return NO_SLOT;
            }
            return FIRST_SLOT;
        } catch (Exception e) {
            e.printStackTrace();
            return NO_SLOT;
        }
    }

    @Override
    public void disableMmsFeature(final Context context, final int n) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
        final int[] array = { 0 };
        final Class<Integer> type = Integer.TYPE;
        final int subscriptionId = ApnProvider11.getSubscriptionId(n);
        ReflectUtil.invokeMethodWithStatus((Object)connectivityManager, "stopUsingNetworkFeatureForSubscription", 0, array, (Class<?>[])new Class[] { type, String.class, String.class }, 0, "enableMMS", new StringBuilder().append(subscriptionId).toString());
        // On reflective failure the plain call stops the feature for the default subscription
        // only.
        if (array[0] != 0) {
            connectivityManager.stopUsingNetworkFeature(0, "enableMMS");
        }
    }

    @Override
    public ArrayList<SlotKey> newHandlerList() {
        final ArrayList<SlotKey> list = new ArrayList<SlotKey>();
        for (final Map.Entry<SlotKey, SlotEntry> entry : this.slotBindings.entrySet()) {
            list.add(entry.getKey());
        }
        return list;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public ITelephony getTelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    /**
     * Holds one watcher per slot index for a listener key, plus the state last pushed to both,
     * which updateListener compares to skip repeated states.
     */
    class SlotEntry {
        PhoneStateWatcher2 firstSlot;
        PhoneStateWatcher2 secondSlot;
        int state;

        public SlotEntry(final SlotKey key, final int state) {
            this.firstSlot = new PhoneStateWatcher2(SimSlotManager3.this, key, NO_SLOT);
            this.secondSlot = new PhoneStateWatcher2(SimSlotManager3.this, key, FIRST_SLOT);
            this.state = state;
        }
    }
}
