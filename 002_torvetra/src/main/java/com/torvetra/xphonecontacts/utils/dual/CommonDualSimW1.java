package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * Common W (WCDMA + GSM) phones: the static MSimTelephonyManager.getDefault(), its
 * getSimState(int) taking the slot; the dialer takes the slot as "subscription".
 */
public class CommonDualSimW1 implements DualSim {

    private Object mMSimTelephonyManager;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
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
            mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                    "getDefault", null, null);
        }
        return mMSimTelephonyManager;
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
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("subscription", slot);
        intent.putExtra("com.android.phone.extra.slot", slot);
        return DualSimUtils.call(context, intent);
    }
}
