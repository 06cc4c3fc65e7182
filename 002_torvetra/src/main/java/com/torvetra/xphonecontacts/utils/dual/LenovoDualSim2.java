package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * 联想双卡方式二 (MTK): a TelephonyManagerEx built on this context, its getSimState(int) taking the
 * slot; the dialer takes the slot as "simId".
 */
public class LenovoDualSim2 implements DualSim {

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
            mMSimTelephonyManager = ReflecterHelper.newInstance("com.mediatek.telephony.TelephonyManagerEx",
                    new Object[]{context}, new Class<?>[]{Context.class});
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
        intent.putExtra("simId", slot);
        intent.putExtra("com.android.phone.extra.slot", slot);
        return DualSimUtils.call(context, intent);
    }
}
