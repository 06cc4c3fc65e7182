/*
 * Adapts APN access to one shared carriers table on handsets with two radios. Every slot maps to
 * the platform Telephony.Carriers URI, and only slot 0 gets an operator numeric and a
 * preferred-APN URI. APN editing is handed to the stock settings screen. A dual-GSM flag, read
 * through reflection when the Context constructor runs, decides how getCardType numbers the slots.
 */
package app.telephony;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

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
  extends TorvetraDualEnv
{
  /**
   * Static, so the value from the last Context constructor run is seen by every instance; the
   * no-argument constructor leaves it as it is.
   */
  public static boolean dualGsmEnabled = false;
  
  public ApnProvider2() {}
  
  public ApnProvider2(Context context)
  {
    TelephonyManager contextTelephonyManager = (TelephonyManager)context.getApplicationContext().getSystemService("phone");
    dualGsmEnabled = ((Boolean)ReflectUtils2.invokeDeclaredMethod(contextTelephonyManager, "dualGSMPhoneEnable", Boolean.valueOf(false), null)).booleanValue();
  }
  
  @Override
  public boolean isSupportApnSet()
  {
    return false;
  }
  
  public boolean isDualSupported()
  {
    return !DeviceModelUtils.isModelIn(new String[] { "HTC Z510d" });
  }
  
  @Override
  public int getCardType(int simIndex)
  {
    if (dualGsmEnabled) {
      // Example: with dual GSM on, slot 1 gives 3 and any other index gives 2; with it off, slot 1
      // gives 1 and any other index gives 0.
      return simIndex == 1 ? 3 : 2;
    }
    return simIndex == 1 ? 1 : 0;
  }
  
  @Override
  public void setPrefApn(Context context, int index, int enabled)
  {
  }
  
  @Override
  public Cursor getApnCursor(Context context, int simIndex, String path, String[] projection, String selection, String[] selectArgs, String sortOrder)
  {
    ContentResolver cr = context.getContentResolver();
    Uri uri = getCarrierUri(simIndex);
    // A null or empty path queries the carriers URI itself; otherwise path is appended as an
    // encoded segment, so "current" queries the carriers URI followed by /current.
    if (!TextUtils.isEmpty(path)) {
      uri = Uri.withAppendedPath(uri, path);
    }
    return cr.query(uri, projection, selection, selectArgs, sortOrder);
  }
  
  @Override
  public Intent getApnSetIntent(int simIndex)
  {
    return null;
  }
  
  @Override
  public Intent getApnSetIntent()
  {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
    return intent;
  }
  
  @Override
  public String getOperatorNumeric(int slot)
  {
    // Slots other than 0 get an empty string rather than null.
    return slot == 0 ? SystemProperties.get("gsm.sim.operator.numeric", "") : "";
  }
  
  @Override
  public Uri getCarrierUri(int slot)
  {
    return Telephony.Carriers.CONTENT_URI;
  }
  
  @Override
  public Uri getPreferAPNUri(int slot)
  {
    if (slot == 0) {
      return Uri.parse("content://telephony/carriers/preferapn");
    }
    return null;
  }
}
