/*
 * Yields 1 or 2 only when the TelephonyManager instance has all three Gemini-style methods,
 * choosing between 1 and 2 from a system property; otherwise it returns -1.
 */
package app.telephony;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

public class GeminiMethodDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        int result = -1;
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean hasListenGemini = ReflectUtils2.hasMethodInHierarchy(telephonyMgr,
                    "listenGemini", new Class[]{PhoneStateListener.class, int.class, int.class});

            boolean hasDeviceIdGemini = ReflectUtils2.hasMethodInHierarchy(telephonyMgr,
                    "getDeviceIdGemini", new Class[]{int.class});

            boolean hasDataStateGemini = ReflectUtils2.hasMethodInHierarchy(telephonyMgr,
                    "getDataStateGemini", new Class[]{int.class});

            // All three signatures must match, so a device with only listenGemini still falls
            // through to -1.
            if (hasListenGemini && hasDeviceIdGemini && hasDataStateGemini) {
                // parseBoolean ignores case, so "TRUE" gives 1, while an absent or different value
                // gives 2.
                return Boolean.parseBoolean(SystemProperties.get(("ro.mediatek.gemini_support"))) ? 1 : 2;
            }
        } catch (Exception ex) {
        }
        return result;
    }
}
