package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

/**
 * Android 5 (Lollipop) and later: the framework itself knows both slots. The "phone" service
 * reports two phones and the state of each slot; calls go out with the slot's phone account.
 */
public class CommonDualSimLL extends CommonDualSimW1 {

    @Override
    public Object getInstance(Context context) {
        Object obj = super.getInstance(context);
        try {
            // A single-slot phone is not a dual-SIM device.
            if (obj != null && (Integer) ReflecterHelper.invokeMethod(obj, "getPhoneCount") < 2) {
                obj = null;
            }
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    @Override
    protected Object createMSimTelephonyManager() {
        return context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
