package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * Common W (WCDMA + GSM) phones: the static MSimTelephonyManager.getDefault(), its
 * getSimState(int) taking the slot. The other ways with one telephony object whose getSimState(int)
 * takes the slot extend this one and say where that object comes from.
 */
public class CommonDualSimW1 implements DualSim {

    protected Context context;
    private Object mMSimTelephonyManager;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;
            obj = getMSimTelephonyManager();
            ReflecterHelper.invokeMethod(obj, "getSimState", 0);
            ReflecterHelper.invokeMethod(obj, "getSimState", 1);
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    protected Object getMSimTelephonyManager() throws Exception {
        if (mMSimTelephonyManager == null) {
            mMSimTelephonyManager = createMSimTelephonyManager();
        }
        return mMSimTelephonyManager;
    }

    protected Object createMSimTelephonyManager() throws Exception {
        return ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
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
