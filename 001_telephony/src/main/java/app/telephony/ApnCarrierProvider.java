package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;

public class ApnCarrierProvider
  extends DualSimProvider
{
  /**
   * Both URIs are the same, so getSlotUri returns the same value for every slot.
   */
  private final Uri carriersUri = Telephony.Carriers.CONTENT_URI;
  private final Uri defaultCarriersUri = Telephony.Carriers.CONTENT_URI;
  private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
  private final Uri preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn2");
  
  /**
   * The context is ignored, and no state is kept.
   */
  public ApnCarrierProvider(Context context) {}
  
  @Override
  public Cursor queryCards(Context context, int slot, String key, String[] selection, String args, String[] orderBy, String prefPrefer)
  {
    ContentResolver resolve = context.getContentResolver();
    String apnName = "";
    String mcc = "";
    // Any slot other than 0 is read as slot 1.
    if (slot == 0) {
      mcc = DualModuleManager.getInfo().getSlotName(0);
    } else {
      mcc = DualModuleManager.getInfo().getSlotName(1);
    }
    // Only these three numeric codes map to an APN name. For any other code the name stays as
    // initialised.
    if ("46003".equals(mcc)) {
      apnName = "ctwap";
    } else if ("46002".equals(mcc)) {
      apnName = "cmwap";
    } else if ("46001".equals(mcc)) {
      apnName = "default,mms";
    }
    String selection2 = "numeric=? and name=?";
    // The array parameter named selection is used as the projection. Rows are filtered by numeric
    // code and APN name.
    Cursor str = resolve.query(Telephony.Carriers.CONTENT_URI, selection, selection2, new String[] { mcc, apnName }, null);
    
    return str;
  }
  
  @Override
  public int getSlotState(int slot)
  {
    // Slot 1 gives 3, and any other slot gives 2.
    if (slot == 1) {
      return 3;
    }
    return 2;
  }
  
  @Override
  public Intent getSimIntent()
  {
    Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
    return intent;
  }
  
  @Override
  public String getSlotName(int slot)
  {
    String str = "";
    // Slot 0 reads the first property and any other slot reads the ".2" one. A missing property
    // gives "".
    if (slot == 0) {
      str = SystemProperties.get("gsm.sim.operator.numeric", "");
    } else {
      str = SystemProperties.get("gsm.sim.operator.numeric.2", "");
    }
    return str;
  }
  
  @Override
  public Uri getSlotUri(int slot)
  {
    if (slot == 0) {
      return this.carriersUri;
    }
    return this.defaultCarriersUri;
  }
  
  @Override
  public Uri getCardUri(int slot)
  {
    // Slot 0 uses preferapn, and every other slot uses preferapn2.
    if (slot == 0) {
      return this.preferApnUri;
    }
    return this.preferApnUri2;
  }
  
  @Override
  public boolean isEnabled()
  {
    return false;
  }
  
  @Override
  public void setSlotState(Context context, int slot, int state)
  {
    ContentResolver contentResolver = context.getContentResolver();
    ContentValues values = new ContentValues();
    // The state is written as apn_id to the slot's preferred-APN URI. Update failures are
    // swallowed.
    values.put("apn_id", Integer.valueOf(state));
    try
    {
      contentResolver.update(getCardUri(slot), values, null, null);
    }
    catch (Exception e) {}
  }
}
