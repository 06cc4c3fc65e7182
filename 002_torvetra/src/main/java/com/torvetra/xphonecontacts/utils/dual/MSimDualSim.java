/*
 * Dual-SIM support through a reflected android.telephony.MSimTelephonyManager. getInstance keeps
 * the context, looks up and caches the manager (the telephony system service if its class name
 * matches, else the static getDefault) and calls getSimState for slots 0 and 1 as a probe.
 * isSimStateIsReady reuses the cached manager. directCall builds an ACTION_CALL intent that
 * carries the slot under many extra keys, and adds a Bluetooth extra only for the makers and
 * models listed in isIntentFromBluetooth.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * MSimTelephonyManager 双卡方式
 *
 */
public class MSimDualSim implements DualSim {

    private Context context;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;

            // getInstance must set context before this call, since the service lookup reads it.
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
     * One manager serves both slots; slotId is ignored, and a null lookup is retried on each call.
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
            // A service whose runtime class is not exactly the named type rejects the whole
            // lookup, which sends getTelephonyManagerMSim to the static getDefault fallback.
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
                return (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", new Object[]{idx}) == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable e) {
            }

        }
        return false;
    }

    @Override
    public boolean directCall(Context mContext, String phoneNumber, int simIdx) {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));

        // The slot index goes under several extra keys here and below; a dialer ignores the extras
        // it does not read.
        intent.putExtra("subscription", simIdx);
        intent.putExtra("Subscription", simIdx);

        if (isIntentFromBluetooth()) {
            intent.putExtra("Bluetooth", "true");
        }

        // Slot 0 maps to "nettype2" and slot 1 to "nettype1"; any other index gets no netmode
        // extra.
        if (simIdx == 0) {
            intent.putExtra("netmode", "nettype2");
        } else if (simIdx == 1) {
            intent.putExtra("netmode", "nettype1");
        }

        intent.putExtra("redial", "true");

        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start the call activity
        // from a non-activity context; setFlags also replaces any flags already set.
        intent.setFlags(0x10000000);
        intent.putExtra("Cdma_Supp", true);

        intent.putExtra("SPECIFIED_SUB", simIdx);
        intent.putExtra("extra_asus_dial_use_dualsim", simIdx);

        intent.putExtra("com.android.phone.extra.slot", simIdx);

        return DualSimUtils.call(mContext, intent);
    }

    // 这些厂商/机型拨号时需要带上 Bluetooth 参数
    private boolean isIntentFromBluetooth() {
        String manu = DualSimUtils.getManufaturer().toLowerCase(Locale.ROOT);
        String model = DualSimUtils.getModel().toLowerCase(Locale.ROOT);

        // Manufacturer names must match exactly after lowercasing, while the model only has to
        // contain "la-"; for example, manufacturer "Sony" gives true.
        return manu.equals("k-touch") || manu.equals("sony") || model.indexOf("la-") >= 0
                || manu.equals("nokia");
    }
}
