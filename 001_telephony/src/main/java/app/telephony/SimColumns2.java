package app.telephony;

public class SimColumns2
{
  /**
   * The first call fixes both instance and owner. Later managers get the same object, still bound
   * to the first owner.
   */
  private static SimColumns2 instance;
  private static DualSimManager7 owner;
  
  public static SimColumns2 getInstance(DualSimManager7 paramDualSimManager)
  {
    if (instance != null) {
      return instance;
    }
    owner = paramDualSimManager; 
    // The listed models get LegacySimColumns, whose overrides currently return the same values as
    // this class.
    if (DeviceModelUtils.isModelIn(new String[] { "MI NOTE LTE", "gucci", "2014813" })) {
      instance = new LegacySimColumns();
    } else {
      instance = new SimColumns2();
    }
    return instance;
  }
  
  public int getSimId(SimServiceTypes.ServiceType paramServiceType, int paramInt)
  {
    return owner.getSimIdForSlot(paramInt);
  }
  
  public String getSimIdColumn()
  {
    return "sim_id";
  }
  
  public String getSimIdExtra()
  {
    return "simid";
  }
  
  public String getSlotIdKey(){
    return "slot_id";
  }
  
  public String getSlotIdColumn()
  {
    return "slot_id";
  }
  
  public int matchSlot(SimServiceTypes.ServiceType paramServiceType, int paramInt)
  {
    // An id equal to slot 1's id gives 1 and anything else gives 0. If both ids fell back to 0, an
    // id of 0 gives 1.
    return owner.getSimIdForSlot(1) != paramInt ? 0 : 1;
  }
  
  static class LegacySimColumns
    extends SimColumns2
  {
    private LegacySimColumns() {}
    
    @Override
    public int getSimId(SimServiceTypes.ServiceType paramServiceType, int paramInt)
    {
      return owner.getSimIdForSlot(paramInt);
    }
    
    @Override
    public String getSimIdColumn()
    {
      return "sim_id";
    }
    
    @Override
    public String getSimIdExtra()
    {
      return "simid";
    }
    
    @Override
    public String getSlotIdKey()
    {
      return "slot_id";
    }
    
    @Override
    public String getSlotIdColumn()
    {
      return "slot_id";
    }
    
    @Override
    public int matchSlot(SimServiceTypes.ServiceType paramServiceType, int paramInt)
    {
      return owner.getSimIdForSlot(1) != paramInt ? 0 : 1;
    }
  }
}
