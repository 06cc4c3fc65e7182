package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * 联想 W 系列: the MSimTelephonyManager of the "phone_msim" service, its getSimState(int) taking the
 * slot; the dialer takes the slot as "subscription".
 */
public class LenovoDualSimW1 implements DualSim {

    private Context context;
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
            mMSimTelephonyManager = DualSimUtils.getMSimTelephonyManager(context, "phone_msim", null,
                    "android.telephony.MSimTelephonyManager")[0];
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
        return DualSimUtils.call(context, intent);
    }
}
