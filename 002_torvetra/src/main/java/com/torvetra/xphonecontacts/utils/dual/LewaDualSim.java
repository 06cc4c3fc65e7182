/*
 * Dual-SIM support through an android.telephony.MSimTelephonyManager object reached by reflection.
 * getInstance stores the context, fetches and caches the manager, and calls getSimState for slots
 * 0 and 1 as a probe; a non-null result means both calls worked. The manager comes from the
 * telephony system service when its class name matches, and otherwise from the static getDefault.
 * getInstance should run first, because the service lookup reads the stored context.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

/**
 * LEWA双卡信息
 *
 */
public class LewaDualSim implements DualSim {
    private Context context;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;

            // If no manager is found this is null and obj.getClass() throws, which the catch turns
            // into a null result.
            obj = getMSimTelephonyManager(0);

            /* 第一次尝试 */
            Class class0 = obj.getClass();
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
     * slotId is not used: both slots share one cached manager, and the slot is passed to its
     * methods instead. A null result is not cached, so the lookup is retried on the next call.
     */
    protected Object getMSimTelephonyManager(int slotId) {
        if (mMSimTelephonyManager == null) {
            mMSimTelephonyManager = getTelephonyManagerMSim();
        }
        return mMSimTelephonyManager;
    }

    private Object mMSimTelephonyManager;

    public Object getTelephonyManagerMSim() {
        Object tm = null;
        try {
            Object[] tms = getMSimTelephonyManager(Context.TELEPHONY_SERVICE, null,
                    "android.telephony.MSimTelephonyManager");
            if (tms != null) {
                tm = tms[0];
            } else {
                tm = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            }
        } catch (Throwable e) {
        }
        return tm;
    }

    public Object[] getMSimTelephonyManager(String service1, String service2, String type) {
        Object tms[] = new Object[2];
        if (!TextUtils.isEmpty(service1)) {
            tms[0] = context.getSystemService(service1);
            if (tms[0] == null || !tms[0].getClass().getName().equals(type)) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(service2)) {
            tms[1] = context.getSystemService(service2);
            if (tms[1] == null || !tms[1].getClass().getName().equals(type)) {
                return null;
            }
        }

        // With service2 null, tms[1] stays null while tms[0] holds the matched service, so the
        // pair differs and the array is returned; two empty service names leave both entries null
        // and give null.
        if (tms[0] == tms[1]) {
            return null;
        }

        return tms;
    }

    @Override
    public boolean isSimStateIsReady(int idx) {
        Object tm = getMSimTelephonyManager(idx);
        if (tm != null) {
            try {
                // Any exception, including a null result that cannot be unboxed, lands in the
                // catch and reports not ready.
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
        intent.putExtra("SPECIFIED_SUB", simIdx);
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("com.android.phone.extra.slot", simIdx);
        intent.putExtra("Bluetooth", "true");

        return DualSimUtils.call(mContext, intent);
    }
}
