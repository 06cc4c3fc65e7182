/*
 * Returns 1 when the device looks like Xiaomi or MIUI and passes every check: simid in the call
 * log, sim_id in SMS, a declared miui.telephony.SimInfoManager.getSimIdBySlotId(Context, int), and
 * both the phone.0 and phone.1 ITelephony services resolving. Otherwise it returns -1.
 */
package app.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

import java.lang.reflect.Method;
import java.util.Locale;

public class XiaomiSimDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        final String prop = "ro.miui.ui.version.code";

        int result = -1;
        String brand = Build.BRAND.toLowerCase(Locale.ROOT).trim();

        String miuiRom = SystemProperties.get(prop, null);

        // Continues when the brand is "xiaomi" or the MIUI version property is set: brand "redmi"
        // with the property present passes, while brand "redmi" without it returns -1.
        if (!(!TextUtils.isEmpty(brand) && "xiaomi".equals(brand)) && TextUtils.isEmpty(miuiRom)) {
            return result;
        }

        boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simid");
        boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
        if (calls != false && sms != false) {
            {
                try {
                    Class clsSimInfoMgr = Class.forName("miui.telephony.SimInfoManager");
                    Method getSimIdBySlotId = clsSimInfoMgr.getDeclaredMethod("getSimIdBySlotId", Context.class, int.class);
                    if (getSimIdBySlotId == null) {
                        return result;
                    }

                    // Both slots must resolve, so a lone phone.0 service returns -1.
                    Object phone0 = ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.0");
                    Object phone1 = ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.1");
                    if (phone0 != null && phone1 != null) {
                        result = 1;
                    } else {
                        return result;
                    }
                } catch (Throwable ex) {
                    // Throwable also catches linkage errors from loading the MIUI class, so any
                    // failure returns -1.
                    return result;
                }

            }

        } else {
            result = -1;
        }
        return result;
    }
}
