/*
 * Returns 1 only for a device that reports brand "samsung" on API 15 or later and passes every
 * probe. The probes are the ITelephonyExt class, a phonetype or sim_slot SMS column, a simnum call
 * log column, a TELEPHONY_SERVICE_1 or TELEPHONY_SERVICE_2 field on Context, and
 * TelephonyManager.isSingleChinaSim. The first failing check returns -1.
 */
package app.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

public class SamsungSimDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        int result = -1;
        // Below ICE_CREAM_SANDWICH_MR1 no probe runs, and the else branch returns -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand)) {
                return result;
            }
            // The brand is compared as-is, without lowercasing, so "Samsung" or "SAMSUNG" returns
            // -1.
            if (!"samsung".equals(brand)) {
                return result;
            }
            if (!ReflectUtils2.classExists("com.android.internal.telephony.ITelephonyExt")) {
                return result;
            }
            {
                boolean phoneType = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "phonetype");
                boolean sim_slot = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_slot");
                // Either SMS column is enough; the check stops here only when both are absent.
                if (phoneType == false && sim_slot == false) {
                    return result;
                }

                boolean currentPhone = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simnum");
                if (currentPhone == false) {
                    return result;
                }
            }

            {
                // at least one per-slot telephony service field and the single China SIM method are required
                boolean isSgl1 = ReflectUtils2.hasDeclaredField("android.content.Context", "TELEPHONY_SERVICE_1");
                boolean isSgl2 = ReflectUtils2.hasDeclaredField("android.content.Context", "TELEPHONY_SERVICE_2");
                if (isSgl1 == false && isSgl2 == false) {
                    return result;
                }

                boolean hasMethod = ReflectUtils2.hasDeclaredMethod("android.telephony.TelephonyManager", "isSingleChinaSim", null);
                if (hasMethod == false) {
                    return result;
                }
            }

            // This is reached only after all five checks pass.
            result = 1;

            return result;
        } else {
            return result;
        }
    }
}
