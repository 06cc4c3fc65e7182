package app.telephony;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.ServiceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DualSimManager7
  extends SimServiceTypes
{
  public static final int DATA_SIM_ONE = 1;
  public static final int DATA_SIM_TWO = 2;
  public static final int NO_SIM = 0;
  public static final int SIM_ONE = 1;
  public static final int SIM_TWO = 2;
  public static final int SIM_ZERO = 0;
  public static final int SLOT_ONE = 1;
  public static final int SLOT_TWO = 2;
  /**
   * Static, so every instance shares this list. The cards it holds keep as owner whichever
   * instance filled the list when it was short.
   */
  private static ArrayList<SimInfo> sims = new ArrayList();
  /**
   * Returned by getFeatureStatus when both slots, or neither, report state 5. -1 means no default.
   */
  public static int defaultSlot = -1;
  final Context appContext;
  private final SimColumns2 columns;
  /**
   * -1 means the id has not been looked up yet. initSimIds replaces both with values >= 0.
   */
  private int simId0 = -1;
  private int simId1 = -1;
  private final Map<SlotKey, SimSlotState> slotStates = new HashMap();
  
  public DualSimManager7(Context paramContext)
  {
    this.appContext = paramContext.getApplicationContext();
    initSimIds2();
    this.columns = SimColumns2.getInstance(this);
  }
  
  /**
   * Rebuilds the list only when it has fewer than two entries, so indexes 0 and 1 are always valid
   * afterwards. A longer list is kept as it is.
   */
  private void initSimIds2()
  {
    if (sims == null) {
      sims = new ArrayList();
    }
    if (sims.size() < 2)
    {
      sims.clear();
      SlotSimCard localSlotSimCard1 = new SlotSimCard(0, this);
      SlotSimCard localSlotSimCard2 = new SlotSimCard(1, this);
      sims.add(localSlotSimCard1);
      sims.add(localSlotSimCard2);
    }
  }
  
  @Override
  public int enableMmsFeature(Context paramContext, int paramInt)
  {
    ConnectivityManager cm = (ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity");
    // Phone id 0 uses "enableCDMAMMS" and any other id uses "enableMMS2". disableMmsFeature uses
    // the same mapping, so stopping a feature needs the same id that started it.
    if (paramInt == 0) {
      return cm.startUsingNetworkFeature(0, "enableCDMAMMS");
    }
    return cm.startUsingNetworkFeature(0, "enableMMS2");
  }
  
  @Override
  public ArrayList<SlotKey> newHandlerList()
  {
    ArrayList localArrayList = new ArrayList();
    // Order follows HashMap iteration, not the order in which keys were registered.
    Object localObject = this.slotStates.entrySet();
    localObject = ((Set)localObject).iterator();
    while (((Iterator)localObject).hasNext()) {
      localArrayList.add(((SlotKey)((Map.Entry)((Iterator)localObject).next()).getKey()));
    }
    return localArrayList;
  }
  
  @Override
  public Object divideSmsMessage(String message)
  {
    SmsManager smsMgr = SmsManager.getDefault();
    ArrayList<String> parts = smsMgr.divideMessage(message);
    // Returns a shallow copy of the parts list.
    return parts.clone();
  }
  
  /**
   * Slot 1 is checked first, so if both slots report 2 the result is 1. Returns -1 when neither
   * does.
   */
  public int getActiveSlot(Context context) {
    if (2 == ((SimInfo)sims.get(1)).getCallState2()) {
      return 1;
    }
    if (2 == ((SimInfo)sims.get(0)).getCallState2()) {
      return 0;
    }
    return -1;
  }
  
  @Override
  public int getFeatureStatus(Context context){
    // Slot 1 reporting 2 gives 1, then slot 0 reporting 2 gives 0. Otherwise readiness decides:
    // only slot 0 ready gives 0, only slot 1 ready falls through to 1, and both or neither give
    // defaultSlot.
    if (2 != sims.get(1).getCallState2()) {
      if (2 == sims.get(0).getCallState2()) {
        return 0;
      }
      // a sim state of 5 means the card is ready
      Boolean sim1 = sims.get(0).getNetworkType2() == 5;
      Boolean sim2 = sims.get(1).getNetworkType2() == 5;
      if (sim1 && !sim2) {
        return 0;
      }
      if (sim1 || !sim2) {
        return defaultSlot;
      }
    }
    return 1;
  }
  
  @Override
  public ArrayList<SimInfo> getHandlers()
  {
    // The list is refilled first so callers always get two entries. The clone is shallow, so the
    // card objects are shared.
    initSimIds2();
    return (ArrayList)sims.clone();
  }


  public int getSimIdForSlot(int paramInt)
  {
    initSimIds();
    // Every value other than 1, including negatives, maps to slot 0's id.
    if (paramInt != 1) {
      return this.simId0;
    }
    return this.simId1;
  }
  
  // Looks up the MIUI sim ids of both slots once; falls back to 0.
  public void initSimIds() {
    // The lookup runs while either id is still -1. Afterwards both are >= 0, so it runs at most
    // once per instance, even when it fails.
    if ((this.simId0 == -1) || (this.simId1 == -1))
    {
      try
      {
        Method localMethod = Class.forName("miui.telephony.SimInfoManager").getMethod("getSimIdBySlotId", new Class[] { Context.class, Integer.TYPE });
        // String.valueOf lets any returned type whose text is an integer be parsed. A non-numeric
        // result throws and lands in the catch, which resets both ids to 0.
        this.simId0 = Integer.parseInt(String.valueOf(localMethod.invoke(null, new Object[] { this.appContext, Integer.valueOf(0) })));
        this.simId1 = Integer.parseInt(String.valueOf(localMethod.invoke(null, new Object[] { this.appContext, Integer.valueOf(1) })));
      }
      catch (Throwable localThrowable)
      {
        this.simId0 = 0;
        this.simId1 = 0;
      }
      // Negative ids are clamped to 0, so callers never see -1 after initialisation.
      if (this.simId0 < 0) {
        this.simId0 = 0;
      }
      if (this.simId1 < 0) {
        this.simId1 = 0;
      }
    }
  }
  
  @Override
  public boolean isAvailable()
  {
    return true;
  }
  
  @Override
  public int onCursorResult(SimServiceTypes.ServiceType type, Cursor cursor)
  {
    int slotKey;
    // SMS and MMS read the sim id column, while CALL reads the "simid"-style extra column. Any
    // other type uses id 0. matchSlot then turns the stored id into slot 0 or 1.
    switch(type)
    {
      case SMS:
        slotKey = cursor.getColumnIndex(this.columns.getSimIdColumn());
        slotKey = cursor.getInt(slotKey);
        break;
      case MMS:
        slotKey = cursor.getColumnIndex(this.columns.getSimIdColumn());
        slotKey = cursor.getInt(slotKey);
        break;
      case CALL:
        slotKey = cursor.getColumnIndex(this.columns.getSimIdExtra());
        slotKey = cursor.getInt(slotKey);
        break;
      default:
        slotKey = 0;
    }
    return clampFlag(this.columns.matchSlot(type, slotKey));
  }
  
  @Override
  public int onCursorResultWithIndex(SimServiceTypes.ServiceType paramServiceType, Cursor paramCursor, int paramInt)
  {
    int value;
    // The caller supplies the column index. It must point at the column that filterArguments
    // appended for the same type.
    switch (paramServiceType)
    {
    case SMS:
    case MMS:
    case CALL:
      value = paramCursor.getInt(paramInt);
      break;
    default:
      value = 0;
    }
    return clampFlag(this.columns.matchSlot(paramServiceType, value));
  }
  
  @Override
  public int onIntentReceived(SimServiceTypes.ServiceType paramServiceType, Intent paramIntent) {
    int ret = 0;
    // SMS and MMS read getSlotIdKey, while CALL reads getSlotIdColumn. A missing extra or another
    // type gives 0. The value is taken as a slot directly, with no matchSlot mapping.
    switch (paramServiceType)
    {
    case SMS: 
      ret = paramIntent.getIntExtra(this.columns.getSlotIdKey(), 0);
      break;
    case MMS: 
      ret = paramIntent.getIntExtra(this.columns.getSlotIdKey(), 0);
      break;
    case CALL: 
      ret = paramIntent.getIntExtra(this.columns.getSlotIdColumn(), 0);
    }
    return clampFlag(ret);
  }
  
  @Override
  public void onValuesChanged(SimServiceTypes.ServiceType type, ContentValues values, int slot)
  {
    // Slots outside 0..1 are written as slot 0.
    if ((slot < 0) || (slot > 1)) {
      slot = 0;
    }
    // Stores the sim id, not the slot index. Reading it back therefore goes through matchSlot.
    int simId = this.columns.getSimId(type, slot);
    
    switch (type) {
      case SMS: 
        values.put(this.columns.getSimIdColumn(), Integer.valueOf(simId));
        break;
      case MMS: 
        values.put(this.columns.getSimIdColumn(), Integer.valueOf(simId));
        break;
      case CALL: 
        values.put(this.columns.getSimIdExtra(), Integer.valueOf(simId));
    }
  }
  
  @Override
  public void updateListener(SlotKey slotKey, int flags)
  {
    initSimIds2();
    SimSlotState state = (SimSlotState)this.slotStates.get(slotKey);
    if (state == null)
    {
      state = new SimSlotState(slotKey, flags);
      this.slotStates.put(slotKey, state);
    }
    else
    {
      // The entry is removed, but the call still falls through to listen with 0 events for both
      // slots.
      if (flags == 0) {
        this.slotStates.remove(slotKey);
      }
      // Flags that have not changed return early, so nothing is registered again.
      if (flags == state.state) {
        return;
      }
      state.state = flags;
    }
    ((SimInfo)sims.get(0)).listenPhoneState(state.slot0Listener, flags);
    ((SimInfo)sims.get(1)).listenPhoneState(state.slot1Listener, flags);
  }
  
  /**
   * Holds one listener per slot for a key, so callbacks carry their slot index. state holds the
   * flags last registered.
   */
  class SimSlotState
  {
    SimPhoneListener slot0Listener;
    SimPhoneListener slot1Listener;
    int state;
    
    public SimSlotState(SlotKey paramInt, int paramInt1)
    {
      this.slot0Listener = new SimPhoneListener(DualSimManager7.this,paramInt, 0);
      this.slot1Listener = new SimPhoneListener(DualSimManager7.this,paramInt, 1);
      this.state = paramInt1;
    }
  }
  
  @Override
  public ITelephony getTelephony() 
  {
    // checkService does not wait for the service, so this can return null when "phone" is not
    // registered.
    return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
  }
  
  @Override
  public int handleIntent(Intent intent)
  {
    String type = intent.getStringExtra("extraInfo");
    // Only "ctwap" maps to 0. Any other value, including a missing extra, gives 1.
    int phoneId = 1;
    if ("ctwap".equals(type)) {
      phoneId = 0;
    }
    return phoneId;
  }
  
  @Override
  public int getMobileDataState(Context context)
  {
    // Stays -1 when the query throws.
    int mobileData = -1;
    try
    {
      ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      mobileData = cm.getMobileDataEnabled() ? 1 : 0;
    }
    catch (Exception localException) {}
    return mobileData;
  }
  
  @Override
  public void disableMmsFeature(Context context, int phoneId)
  {
    ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
    if (phoneId == 0) {
      cm.stopUsingNetworkFeature(0, "enableCDMAMMS");
    } else {
      cm.stopUsingNetworkFeature(0, "enableMMS2");
    }
  }
  
  @Override
  public boolean setMobileData(Context context, boolean enabled, boolean showUi)
  {
    // Returns false when the reflective call fails. Only then, and only with showUi, is the
    // settings screen opened.
    boolean mobileData = true;
    try
    {
      ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
      method.setAccessible(true);
      method.invoke(cm, new Object[] { Boolean.valueOf(enabled) });
    }
    catch (Exception localException)
    {
      mobileData = false;
      if (showUi)
      {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
          context.startActivity(intent);
        }
        catch (ActivityNotFoundException notFound) {}
      }
    }
    return mobileData;
  }
  
  @Override
  public String[] filterArguments(SimServiceTypes.ServiceType paramServiceType, String[] origArgs)
  {
    String[] args = null;
    // A null input gives null. Otherwise the result is a copy with one extra column appended. For
    // types other than SMS, MMS and CALL, the last element stays null.
    if (origArgs == null) {
      return null;
    }
    args = new String[origArgs.length + 1];
    for (int i = 0; i < origArgs.length; i++) {
      args[i] = origArgs[i];
    }
    switch (paramServiceType)
    {
    case SMS: 
      args[(args.length - 1)] = this.columns.getSimIdColumn();
      break;
    case MMS: 
      args[(args.length - 1)] = this.columns.getSimIdColumn();
      break;
    case CALL: 
      args[(args.length - 1)] = this.columns.getSimIdExtra();
    }
    return args;
  }
  
}
