/*
 * Implements the dual-SIM telephony facade. It holds a static pair of per-slot phone objects,
 * reads and writes the SIM slot of call, SMS and MMS records through the columns chosen by
 * SubscriptionColumns, and reports mobile data and MMS connectivity. listen fans one dual-SIM
 * listener out to a pair of per-slot wrappers kept in a map, so registering again reuses the same
 * pair. ensurePhones runs in the constructor, getPhoneCardsList and listen, and rebuilds the pair
 * whenever fewer than two are held.
 */
package app.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.ServiceManager;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.PhoneFactory;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.SimPhoneImpl;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.SimPhoneStateListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubscriptionManager
  extends TorvetraDualTelephony
{
  public static final int MODE_NONE = 0;
  public static final int MODE_GSM_ALT = 1;
  public static final int MODE_CDMA = 2;
  public static final int MODE_UMTS = 2;
  public static final int MODE_GSM = 1;
  public static final int TYPE_NONE = 0;
  public static final int TYPE_CDMA = 2;
  public static final int TYPE_GSM = 1;
  /**
   * Static, so every manager instance shares, and may rebuild, the same two phone objects.
   */
  private static ArrayList<TorvetraDualPhone> phones = new ArrayList();
  public final Context context;
  public static int primarySlot = -1;
  
  /**
   * Keyed by the caller's listener; each value holds the two per-slot wrappers that were
   * registered with the phones.
   */
  private final Map<TorvetraDualPhoneStateListener, SubscriptionBinding> bindings = new HashMap();
  private final SubscriptionColumns columns;
  
  public SubscriptionManager(Context context)
  {
    this.context = context.getApplicationContext();
    ensurePhones();
    this.columns = SubscriptionColumns.getInstance(this);
  }
  
  private void ensurePhones()
  {
    if (phones == null) {
      phones = new ArrayList();
    }
    // Any count below two discards the existing entries and creates slot 0 and slot 1 objects
    // bound to this manager, so indices 0 and 1 exist afterwards.
    if (phones.size() < 2)
    {
      phones.clear();
      
      SimPhoneImpl dualPhone0 = new SimPhoneImpl(0, this);
      SimPhoneImpl dualPhone1 = new SimPhoneImpl(1, this);
      
      phones.add(dualPhone0);
      phones.add(dualPhone1);
    }
  }
  
  @Override
  public int getSimIdFromIntent(SysIdType serviceType, Intent intent)
  {
    // SMS and MMS read the slot from the extra named by getSubscriptionPath, and CALL reads it
    // from the extra named by getSubscriptionTable (both "subscription"); a missing extra gives 0.
    // For scheme "00" below API 19 the call slot is inverted: 0 becomes 1 and any nonzero value
    // becomes 0.
    switch (serviceType)
    {
    case SMS: 
    case MMS: 
      return checkSimId(intent.getIntExtra(this.columns.getSubscriptionPath(), 0));
    case CALL: 
      int simIndex = intent.getIntExtra(this.columns.getSubscriptionTable(), 0);
      if ("00".equals(TorvetraDualMainEntry.getDualSchemeId()) && Build.VERSION.SDK_INT < 19) {
        return checkSimId(simIndex == 0 ? 1 : 0);
      }
      return checkSimId(simIndex);
    }
    return checkSimId(0);
  }
  
  @Override
  public int getSimId(SysIdType serviceType, Cursor cursor)
  {
    switch (serviceType)
    {
    case SMS: 
    case MMS: 
      // The raw column value is decoded before checkSimId, so on the offset models a stored call
      // index of 2 becomes slot 1.
      return checkSimId(this.columns.decodeIndex(serviceType, cursor.getInt(cursor.getColumnIndex(this.columns.getSubIdColumn()))));
    case CALL:
      int simIndex = cursor.getInt(cursor.getColumnIndex(this.columns.getSimIndexColumn()));

      // These ASUS models identify the slot by the end of the second SIM's subscriber id
      if ((Build.VERSION.SDK_INT >= 19) && (DeviceModelUtils.isModelIn(new String[] { "ASUS_T00J", "ASUS_T00F", "ASUS_T00G" }))) {
        // Slot 1 is chosen when its subscriber id ends with the stored value, e.g. a stored 5 and
        // an id ending in 5; this path skips decoding and checkSimId.
        return phones.get(1).getIMSI().endsWith(String.valueOf(simIndex)) ? 1 : 0;
      }
      
      return checkSimId(this.columns.decodeIndex(serviceType, simIndex));
    }
    return checkSimId(this.columns.decodeIndex(serviceType, 0));
  }
  
  /**
   * Applies the same rules as the overload above, but reads the column at a caller-supplied index
   * instead of looking it up by name.
   */
  @Override
  public int getSimId(SysIdType serviceType, Cursor cursor, int resultIndex)
  {
    switch (serviceType)
    {
    case SMS: 
    case MMS: 
      return checkSimId(this.columns.decodeIndex(serviceType, cursor.getInt(resultIndex)));
    case CALL:
      int simIndex = cursor.getInt(resultIndex);
	
      if ((Build.VERSION.SDK_INT >= 19) && (DeviceModelUtils.isModelIn(new String[] { "ASUS_T00J", "ASUS_T00F", "ASUS_T00G" }))) {
        return phones.get(1).getIMSI().endsWith(String.valueOf(simIndex)) ? 1 : 0;
      }
      
      return checkSimId(this.columns.decodeIndex(serviceType, simIndex));
    }
    return checkSimId(this.columns.decodeIndex(serviceType, 0));
  }
  
  @Override
  public int getCurrentNetCard(Context context)
  {
    // Both slots are probed even when data is on and the result comes from getPrimaryDataSim.
    boolean sim0_enabled = ((TorvetraDualPhone)getPhoneCardsList().get(0)).isAvailable();
    boolean sim1_enabled = ((TorvetraDualPhone)getPhoneCardsList().get(1)).isAvailable();
    int status;
    // With mobile data on, the hidden ConnectivityManager method names the data slot, and a
    // SecurityException gives -1. Otherwise the only available slot is returned, and both or
    // neither available gives -1.
    if (1 == getCurrentMobileState(context))
    {
      ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      try
      {
        status = ((Integer)ReflectUtils2.invokeDeclaredMethod(manager, "getPrimaryDataSim", Integer.valueOf(0), null)).intValue();
      }
      catch (SecurityException e)
      {
        e.printStackTrace();
        status = -1;
      }
    }
    else if ((sim0_enabled) && (!sim1_enabled)) {
      status = 0;
    }
    else if ((!sim0_enabled) && (sim1_enabled)) {
      status = 1;
    }
    else {
      status = -1;
    }
    return status;
  }
  
  @Override
  public int beginMMSConnectivity(Context phonecontext, int apnType)
  {
    ConnectivityManager cm = (ConnectivityManager)phonecontext.getApplicationContext().getSystemService("connectivity");
    int result = 0;
    try
    {
      // The feature name comes from the hidden PhoneFactory.getFeature for "enableMMS" and
      // apnType, and is requested on network type 0, the mobile network; on any failure the result
      // stays 0.
      Method getFeature = PhoneFactory.class.getDeclaredMethod("getFeature", new Class[] { String.class, Integer.TYPE });
      result = cm.startUsingNetworkFeature(0, (String)getFeature.invoke(null, new Object[] { "enableMMS", Integer.valueOf(apnType) }));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  @Override
  public int getConnectActionCardId(Intent intent) {
    // The intent is not read; the answer is the current data slot.
    return getCurrentNetCard(this.context);
  }
  
  @Override
  public Object getSmsFragmentText(String message) {
    return SmsManager.getDefault().divideMessage(message).clone();
  }
  
  @Override
  public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
    ensurePhones();
    // A shallow copy, so callers can change the list without altering the shared pair.
    return (ArrayList) phones.clone();
  }
  
  @Override
  public void listen(TorvetraDualPhoneStateListener callback, int events) {
    ensurePhones();
    
    // A new callback gets a binding and is registered on both slots. For a known callback, events
    // of 0 first removes it from the map; a mask equal to the stored one returns early; any other
    // mask is stored and registered on both slots with the existing wrappers.
    SubscriptionManager.SubscriptionBinding binding = (SubscriptionManager.SubscriptionBinding) this.bindings.get(callback);
    if (binding == null)
    {
      binding = new SubscriptionManager.SubscriptionBinding(callback, events);
      this.bindings.put(callback, binding);
    }
    else
    {
      if (events == 0)
      {
        this.bindings.remove(callback);
      }
      
      if (events == binding.slotType)
      {
        return;
      }
      
      binding.slotType = events;
    }
    
    ((TorvetraDualPhone) phones.get(0)).listen(binding.firstSlot, events);
    ((TorvetraDualPhone) phones.get(1)).listen(binding.secondSlot, events);
  }
  
  @Override
  public void setSimId(SysIdType serviceType, ContentValues values, int simIndex) {
  	
    // Out-of-range indices such as -1 or 2 are written as slot 0.
    if ((simIndex < 0) || (simIndex > 1)) {
      simIndex = 0;
    }
    
    // Encoded once for both branches; on the offset models a call at slot 0 is stored as 1.
    int code = this.columns.encodeIndex(serviceType, simIndex);
    
    switch (serviceType)
    {
    case CALL: 
      values.put(this.columns.getSimIndexColumn(), Integer.valueOf(code));
      // On these models the slot's subscriber id is also stored in an imsi column.
      if (DeviceModelUtils.isModelIn(new String[] { "ASUS_T00J", "ASUS_T00F", "ASUS_T00G" })) {
        values.put("imsi", phones.get(simIndex).getIMSI());
      }
      break;
    case MMS: 
    case SMS: 
      values.put(this.columns.getSubIdColumn(), Integer.valueOf(code));
      if (DeviceModelUtils.isModelIn(new String[] { "ASUS_T00J", "ASUS_T00F", "ASUS_T00G" })) {
        values.put("imsi", phones.get(simIndex).getIMSI());
      }
    }
  }
  
  @Override
  public boolean setMobileDataState(Context phonecontext, boolean value, boolean testMode)
  {
    boolean isSet = true;
    try
    {
      ConnectivityManager conman = (ConnectivityManager)phonecontext.getApplicationContext().getSystemService("connectivity");
      // Calls the hidden setMobileDataEnabled reflectively. On failure the result is false, and
      // only in test mode is the wireless settings screen opened so the user can switch data by
      // hand.
      Method setMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
      setMobileDataEnabled.setAccessible(true);
      setMobileDataEnabled.invoke(conman, new Object[] { Boolean.valueOf(value) });
    }
    catch (Exception e)
    {
      isSet = false;
      e.printStackTrace();
      if (testMode)
      {
        Intent settingsIntent = new Intent("android.settings.WIRELESS_SETTINGS");
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
          phonecontext.startActivity(settingsIntent);
        }
        catch (Exception e2)
        {
          e2.printStackTrace();
        }
      }
    }
    return isSet;
  }
  
  @Override
  public String[] addSimIdColumnToProjection(SysIdType serviceType, String[] filterArgs) {
    // A null projection stays null, which a content query treats as all columns. Otherwise the
    // slot column is appended, e.g. {"_id"} becomes {"_id", "sub_id"} for SMS, or ends with
    // "sim_index" for calls.
    if (filterArgs == null) return null;
    String[] newArgs = new String[filterArgs.length + 1];
    for (int i = 0; i < filterArgs.length; i++) {
      newArgs[i] = filterArgs[i];
    }
    switch (serviceType)
    {
    case SMS: 
    case MMS: 
      newArgs[(newArgs.length - 1)] = this.columns.getSubIdColumn();
      break;
    case CALL: 
      newArgs[(newArgs.length - 1)] = this.columns.getSimIndexColumn();
    }
    return newArgs;
  }
  
  @Override
  public int getCurrentMobileState(Context context) {
    // Returns 1 when mobile data is on, 0 when it is off, and -1 when the query throws.
    int state = -1;
    try {
      ConnectivityManager conman = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      
      if (conman.getMobileDataEnabled()) {
        return 1;
      }
      return 0;
    }
    catch (Exception e) {}
    return state;
  }
  
  @Override
  public ITelephony getDefaultTelephonyService()
  {
    return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
  }
  
  @Override
  public void endMMSConnectivity(Context phonecontext, int simIndex)
  {
    ConnectivityManager conman = (ConnectivityManager)phonecontext.getApplicationContext().getSystemService("connectivity");
    // Slot 0 releases "enableMMS0", and every other value releases "enableMMS1".
    if (simIndex == 0) {
      conman.stopUsingNetworkFeature(0, "enableMMS0");
    } else {
      conman.stopUsingNetworkFeature(0, "enableMMS1");
    }
  }
  
  /**
   * Pairs the two per-slot wrappers for one callback; slotType holds the last event mask
   * registered, which listen compares against to skip unchanged requests.
   */
  class SubscriptionBinding {
    int slotType;
    SimPhoneStateListener firstSlot;
    SimPhoneStateListener secondSlot;
    
    public SubscriptionBinding(TorvetraDualPhoneStateListener callback, int events) {
      this.firstSlot = new SimPhoneStateListener(callback, 0);
      this.secondSlot = new SimPhoneStateListener(callback, 1);
      this.slotType = events;
    }
  }
  
  @Override
  public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
    // Lists the registered callbacks in HashMap iteration order, which is not fixed.
    ArrayList<TorvetraDualPhoneStateListener> list = new ArrayList();
    for (Map.Entry<TorvetraDualPhoneStateListener, SubscriptionManager.SubscriptionBinding> entry : this.bindings.entrySet()) {
      list.add(entry.getKey());
    }
    return list;
  }
}
