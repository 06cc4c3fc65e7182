/*
 * Supplies the column names, content path and slot index encoding used for subscription data,
 * through a lazily created process-wide singleton. On the three listed models getInstance returns
 * a subclass that shifts call slot indices by one; elsewhere indices pass through unchanged.
 */
package app.telephony;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

public class SubscriptionColumns
{
  private static SubscriptionColumns instance;
  
  private SubscriptionColumns() {}
  
  /**
   * The argument is not read, and the first instance created is returned on every later call.
   */
  public static SubscriptionColumns getInstance(SubscriptionManager subscriptionManager)
  {
    if (instance != null) {
      return instance;
    }
    instance = new SubscriptionColumns();
    if (DeviceModelUtils.isModelIn(new String[] { "ASUS_T00J", "ASUS_T00F", "ASUS_T00G" })) {
      instance = new SubscriptionIndexOffset();
    } else {
      instance = new SubscriptionColumns();
    }
    return instance;
  }
  
  public String getSubIdColumn() {
    return "sub_id";
  }
  
  public String getSimIndexColumn() {
    return "sim_index";
  }
  
  public int encodeIndex(TorvetraDualTelephony.SysIdType serviceType, int index) {
    return index;
  }
  
  public int decodeIndex(TorvetraDualTelephony.SysIdType serviceType, int index) {
    return index;
  }
  
  public String getSubscriptionTable() {
    return "subscription";
  }
  
  public String getSubscriptionPath() {
    return "subscription";
  }
  
  // Call log SIM indices are stored one-based on these models
  static class SubscriptionIndexOffset extends SubscriptionColumns
  {
    private SubscriptionIndexOffset() {
      super();
    }
    
    @Override
    public int decodeIndex(TorvetraDualTelephony.SysIdType serviceType, int index)
    {
      // Example: decodeIndex(CALL, 1) gives 0 and encodeIndex(CALL, 0) gives 1; SMS and MMS values
      // pass through the base class unchanged.
      switch (serviceType)
      {
      case CALL:  return index - 1;
      }
      return super.decodeIndex(serviceType, index);
    }
    
    @Override
    public int encodeIndex(TorvetraDualTelephony.SysIdType serviceType, int index)
    {
      switch (serviceType)
      {
      case CALL:  return index + 1;
      }
      return super.encodeIndex(serviceType, index);
    }
  }
}
