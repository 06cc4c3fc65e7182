package com.torvetra.xphonecontacts.utils.dual;

/**
 * 联想双卡方式三: one TelephonyManager per slot from the static TelephonyManager.getDefault(int).
 */
public class LenovoDualSim3 extends LenovoDualSim1 {

    @Override
    protected Object[] createMSimTelephonyManager() throws Exception {
        return new Object[]{
                ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", 0),
                ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", 1)};
    }
}
