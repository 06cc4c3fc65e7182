package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * 联想双卡方式三: one TelephonyManager per slot from the static TelephonyManager.getDefault(int);
 * the dialer takes the slot as "simId"/"slot_id".
 */
public class LenovoDualSim3 implements DualSim {

    private Context context;
    private TelephonyManager[] mMSimTelephonyManager;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;
            TelephonyManager[] tms = getMSimTelephonyManager();
            tms[0].getSimState();
            tms[1].getSimState();
            obj = tms[0];
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    protected TelephonyManager[] getMSimTelephonyManager() throws Exception {
        if (mMSimTelephonyManager == null) {
            TelephonyManager[] tms = new TelephonyManager[2];
            tms[0] = (TelephonyManager) ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", 0);
            tms[1] = (TelephonyManager) ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", 1);
            mMSimTelephonyManager = tms;
        }
        return mMSimTelephonyManager;
    }

    @Override
    public boolean isSimStateIsReady(int slot) {
        try {
            return getMSimTelephonyManager()[slot <= 0 ? 0 : 1].getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean directCall(Context context, String number, int slot) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("simId", slot);
        intent.putExtra("slot_id", slot);
        return DualSimUtils.call(context, intent);
    }
}
