/*
 * Checks for MediaTek Gemini telephony by requiring getDataStateGemini and getSubscriberId on
 * ITelephonyEx, and getNetworkTypeGemini declared on the TelephonyManager runtime class. It then
 * returns 1 or 2 from the gemini support property, and a missing class or method throws and
 * returns -1.
 */
package app.telephony;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

import java.lang.reflect.Method;

public class MtkGeminiDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        int result = -1;
        try {
            Class ext = Class.forName("com.mediatek.common.telephony.ITelephonyEx");
            Method method = ext.getDeclaredMethod("getDataStateGemini", int.class);
            Method subscriberMethod = ext.getDeclaredMethod("getSubscriberId", int.class);
            if (null == method || null == subscriberMethod) {
                return result;

            }

            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> clsTelephonyManager = telephonyMgr.getClass();
            // Only methods declared directly on the runtime class count here, so an inherited
            // method is not found.
            Method m = clsTelephonyManager.getDeclaredMethod("getNetworkTypeGemini",
                    new Class[]{int.class});
            if (null != m) {

                return Boolean.parseBoolean(SystemProperties.get(("ro.mediatek.gemini_support"))) ? 1 : 2;
            }
        } catch (Exception ex) {
        }

        return result;
    }
}
