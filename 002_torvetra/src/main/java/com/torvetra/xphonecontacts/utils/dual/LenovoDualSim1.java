package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * 联想双卡方式一: one TelephonyManager per slot, the "phone" and "phone2" services. The other ways
 * with one TelephonyManager per slot extend this one and say where the two come from.
 */
public class LenovoDualSim1 implements DualSim {

    protected Context context;
    private Object[] mMSimTelephonyManager;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;
            Object[] tms = getMSimTelephonyManager();
            ((TelephonyManager) tms[0]).getSimState();
            ((TelephonyManager) tms[1]).getSimState();
            obj = tms[0];
        } catch (Throwable e) {
            obj = null;
        }
        return obj;
    }

    protected Object[] getMSimTelephonyManager() throws Exception {
        if (mMSimTelephonyManager == null) {
            mMSimTelephonyManager = createMSimTelephonyManager();
        }
        return mMSimTelephonyManager;
    }

    protected Object[] createMSimTelephonyManager() throws Exception {
        return DualSimUtils.getMSimTelephonyManager(context, Context.TELEPHONY_SERVICE, "phone2",
                "android.telephony.TelephonyManager");
    }

    @Override
    public boolean isSimStateIsReady(int slot) {
        try {
            return ((TelephonyManager) getMSimTelephonyManager()[slot <= 0 ? 0 : 1]).getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public boolean directCall(Context context, String number, int slot) {
        return DualSimUtils.CommonDirectCall(context, number, slot);
    }
}
