package app.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class ApnProvider2
  extends DualSimProvider
{
  /**
   * This is static and separate from DualSimTelephony2.dualGsmEnabled. Only the Context
   * constructor sets it, so the no-arg constructor keeps whatever an earlier instance read.
   */
  public static boolean dualGsmEnabled = false;
  
  public ApnProvider2() {}
  
  public ApnProvider2(Context context)
  {
    TelephonyManager contextTelephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService("phone");
    dualGsmEnabled = ((Boolean)ReflectUtils2.invokeDeclaredMethod(contextTelephonyManager, "dualGSMPhoneEnable", Boolean.valueOf(false), null)).booleanValue();
  }
  
  @Override
  public boolean isEnabled()
  {
    return false;
  }
  
  @Override
  public boolean isDualSupported()
  {
    return !DeviceModelUtils.isModelIn(new String[] { "HTC Z510d" });
  }
  
  @Override
  public int getSlotState(int simIndex)
  {
    // Slot 1 gets the higher state: 3 in dual-GSM mode and 1 otherwise. Every other index gets the
    // slot-0 value.
    if (dualGsmEnabled) {
      return simIndex == 1 ? 3 : 2;
    }
    return simIndex == 1 ? 1 : 0;
  }
  
  @Override
  public void setSlotState(Context context, int index, int enabled)
  {
  }
  
  @Override
  public Cursor queryCards(Context context, int simIndex, String path, String[] projection, String selection, String[] selectArgs, String sortOrder)
  {
    ContentResolver cr = context.getContentResolver();
    // All slots share one carriers URI. A non-empty path is appended to it.
    Uri uri = getSlotUri(simIndex);
    if (!TextUtils.isEmpty(path)) {
      uri = Uri.withAppendedPath(uri, path);
    }
    return cr.query(uri, projection, selection, selectArgs, sortOrder);
  }
  
  @Override
  public Intent getSlotIntent(int simIndex)
  {
    return null;
  }
  
  @Override
  public Intent getSimIntent()
  {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
    return intent;
  }
  
  @Override
  public String getSlotName(int slot)
  {
    // Only slot 0 has a name; other slots get "".
    return slot == 0 ? SystemProperties.get("gsm.sim.operator.numeric", "") : "";
  }
  
  @Override
  public Uri getSlotUri(int slot)
  {
    return Telephony.Carriers.CONTENT_URI;
  }
  
  @Override
  public Uri getCardUri(int slot)
  {
    // Only slot 0 has a preferred-APN URI, and callers must handle null for the others.
    if (slot == 0) {
      return Uri.parse("content://telephony/carriers/preferapn");
    }
    return null;
  }
}
