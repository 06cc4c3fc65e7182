/*
 * Probes for an HTC dual-phone API when the manufacturer property reads htc after lowercasing and
 * trimming. It requires three methods declared on the TelephonyManager's runtime class, then calls
 * dualPhoneEnable on the service instance and returns 1 for true and 2 for false. Every other
 * path, including any reflection failure, returns -1.
 */
package app.telephony;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class HtcDualSimDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        int result = -1;
        String brand = SystemProperties.get("ro.product.manufacturer");
        if (TextUtils.isEmpty(brand)) {
            return result;
        }

        // Lowercasing with Locale.ROOT makes the comparison independent of the device locale, so "
        // HTC " becomes "htc".
        brand = brand.toLowerCase(Locale.ROOT).trim();
        if ("htc".equals(brand)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                Class<TelephonyManager> clsTelephonyManager = (Class<TelephonyManager>) tm.getClass();
                // getDeclaredMethod looks only at the exact runtime class, not its superclasses,
                // and throws NoSuchMethodException when the method is absent, which lands in the
                // handlers below.
                Method currentMethod = clsTelephonyManager.getDeclaredMethod("dualGSMPhoneEnable");
                if (null == currentMethod) {
                    return result;
                }

                /** check existence of the extended device id method */
                currentMethod = clsTelephonyManager.getDeclaredMethod("getDeviceIdExt",
                        int.class);
                if (null == currentMethod) {
                    return result;

                }

                currentMethod = clsTelephonyManager.getDeclaredMethod("dualPhoneEnable");
                if (null == currentMethod) {
                    return result;
                }
                // A null result would fail on unboxing and be caught by the final Exception
                // handler, which yields -1.
                boolean isDual = (Boolean) currentMethod.invoke(tm);
                return isDual ? 1 : 2;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
