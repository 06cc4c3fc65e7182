package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * Android 5 (Lollipop) and later: the framework itself knows both slots. The "phone" service
 * reports two phones and the state of each slot; calls go out with the slot's phone account.
 */
public class CommonDualSimLL implements DualSim {

    private Context context;
    private Object mTelephonyManager;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;
            obj = getMSimTelephonyManager();
            // A single-slot phone is not a dual-SIM device.
            if ((Integer) ReflecterHelper.invokeMethod(obj, "getPhoneCount") < 2) {
                obj = null;
            }
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    protected Object getMSimTelephonyManager() {
        if (mTelephonyManager == null) {
            mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    @Override
    public boolean isSimStateIsReady(int slot) {
        try {
            return (Integer) ReflecterHelper.invokeMethod(getMSimTelephonyManager(), "getSimState", slot) == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean directCall(Context context, String number, int slot) {
        return DualSimUtils.CommonDirectCall(context, number, slot);
    }
}
