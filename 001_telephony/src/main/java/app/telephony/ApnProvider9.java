/*
 * Resolves the APN content-provider URIs, operator system property and APN settings screen for a
 * SIM slot on a dual-SIM device. getSlotUri picks a slot's carriers table and getCardUri its
 * preferred-APN row; queryCards reads through the first and setSlotState writes the chosen APN id
 * through the second. In every fixed fallback, slot 0 means the first SIM and any other value the
 * second.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;

import java.lang.reflect.Method;

public class ApnProvider9 extends DualSimProvider
{
  private final Uri defaultApnUri = Telephony.Carriers.CONTENT_URI;
  private final Uri sim2ApnUri = Uri.parse("content://telephony_sim2/carriers");
  private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
  private final Uri sim2PreferApnUri = Uri.parse("content://telephony_sim2/carriers/preferapn");
  public ApnProvider9()
  {
  }

  public ApnProvider9(Context context)
  {
  }
  

  @Override
  public int getSlotState(int slot)
  {
	  int state = (slot == 0)? 2 : 3;
	  return state;
  }

  @Override
  public Cursor queryCards(Context context, int slot, String projection, String[] projections, String selection, String[] selects, String order)
  {
	  // Returns the resolver's result, which may be null; the caller must close the cursor.
	  Cursor c = context.getContentResolver().query(getSlotUri(slot), projections, selection, selects, order);
	  return c;
  }

  @Override
  public void setSlotState(Context context, int slot, int state)
  {
	  ContentResolver resolver = context.getContentResolver();
	  ContentValues values = new ContentValues();
	  if (slot == 0) {
		  values.put("apn_id", Integer.valueOf(state));
	  } else {
		  values.put("apn_id_sim2", Integer.valueOf(state));
	  }
	  try {
		  // Failures are swallowed, so callers get no sign that the preferred APN stayed
		  // unchanged.
		  resolver.update(getCardUri(slot), values, null, null);
	  } catch (Exception ex) {}
  }

  @Override
  public Intent getSimIntent()
  {
    return null;
  }

  @Override
  public String getSlotName(int slot)
  {
    String props = null;
	try {
		Class clazz = Class.forName("com.android.internal.telephony.PhoneFactory");
		Method m = clazz.getDeclaredMethod("getProperty", new Class[] {String.class, Integer.TYPE });
		// The string returned here is used below as a property key, not as the operator value.
		props = (String) m.invoke(null, new Object[] { "gsm.sim.operator.numeric", Integer.valueOf(slot)} );
	} catch (Exception e) {
		e.printStackTrace();
		props = null;
	}
	if (props == null) {
		String flag;
		if (slot == 0) {
			flag = "gsm.sim.operator.numeric";
		} else {
			flag = "gsm.sim.operator.numeric1";
		}
		props = flag;
	}
    String prop = SystemProperties.get(props, "");
	return prop;
  }

  @Override
  public Uri getSlotUri(int slot)
  {
	  Uri result = null;
	  try {
		  Method localMethod = Class.forName("android.provider.Telephony$Carriers").getDeclaredMethod("getContentUri", new Class[] {Integer.TYPE });
		  // On any failure, such as the method not existing, slot 0 falls back to
		  // Telephony.Carriers.CONTENT_URI and any other slot to the second-SIM table.
		  result =(Uri) localMethod.invoke(null, new Object[] { Integer.valueOf(slot) });
	  } catch (Exception localException) {
		localException.printStackTrace();
		result = defaultApnUri;
		if (slot != 0) {
			result = sim2ApnUri;
		}
	  }
	  return result;
  }

  @Override
  public Uri getCardUri(int slot)
  {
    Uri result = null;
    // Listed models keep per-slot preferred-APN rows as carriers0 and carriers1 under the main
    // authority; other devices use the two preferapn fields.
    if (DeviceModelUtils.isModelIn("V360", "V5", "NETPAL A8G3" ,"Lenovo A278t", "D500")) {
        if (slot == 0) {
    	    result = Uri.parse("content://telephony/carriers0/preferapn");
        } else {
    	    result = Uri.parse("content://telephony/carriers1/preferapn");
        }
    } else {
    	result = (slot == 0) ? preferApnUri : sim2PreferApnUri;
    }
    return result;
  }

  @Override
  public Intent getSlotIntent(int slot)
  {
	 // No flags are set, so a caller starting this from a non-activity context must add
	 // FLAG_ACTIVITY_NEW_TASK.
	 Intent intent = new Intent();
	 intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
     intent.putExtra("SUBSCRIPTION_ID", slot);
     intent.putExtra("sub_id", slot);
     return intent;
  }
}
