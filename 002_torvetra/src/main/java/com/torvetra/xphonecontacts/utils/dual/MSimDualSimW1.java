/*
 * Dual-SIM support through the static android.telephony.MSimTelephonyManager.getDefault, reached
 * by reflection. getInstance fetches and caches that manager, then calls getSimState for slots 0
 * and 1 as a probe, and returns null if the lookup or either call fails. isSimStateIsReady
 * compares the slot's state with SIM_STATE_READY, and directCall sends an ACTION_CALL intent
 * carrying the slot index.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

/**
 * MSimTelephonyManager.getDefault 双卡方式
 *
 */
public class MSimDualSimW1 implements DualSim {

    private Context context;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;

            obj = getMSimTelephonyManager(0);

            /* 第一次尝试 */
            Class<?> class0 = obj.getClass();
            Method method0 = class0.getMethod("getSimState", int.class);
            ((Integer) method0.invoke(obj, 0)).intValue();
            ((Integer) method0.invoke(obj, 1)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    /**
     * No context is needed for this lookup; slotId is ignored, and a failed lookup leaves the
     * field null so the next call retries.
     */
    protected Object getMSimTelephonyManager(int slotId) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            } catch (Throwable e) {
            }
        }
        return mMSimTelephonyManager;
    }

    private Object mMSimTelephonyManager;

    @Override
    public boolean isSimStateIsReady(int idx) {
        Object tm = getMSimTelephonyManager(idx);
        if (tm != null) {
            try {
                return (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", new Object[]{idx}) == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable e) {
            }

        }
        return false;
    }

    @Override
    public boolean directCall(Context mContext, String phoneNumber, int simIdx) {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));

        intent.putExtra("subscription", simIdx);

        // Unlike on some other implementations, the Bluetooth extra is added for every call here.
        intent.putExtra("Bluetooth", "true");

        // Slot 0 maps to "nettype2" and slot 1 to "nettype1"; other indexes add no netmode extra.
        if (simIdx == 0) {
            intent.putExtra("netmode", "nettype2");
        } else if (simIdx == 1) {
            intent.putExtra("netmode", "nettype1");
        }

        intent.putExtra("com.android.phone.extra.slot", simIdx);

        return DualSimUtils.call(mContext, intent);
    }
}
