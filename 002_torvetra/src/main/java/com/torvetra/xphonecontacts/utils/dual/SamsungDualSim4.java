/*
 * Treats the one "phone" system service as serving both slots, selecting a slot by passing it to
 * getSimState(int) through reflection. Call intents are tagged with subscription, simId and
 * simSlot extras. getInstance stores the context that getMSimTelephonyManager needs for its
 * one-time lookup, so getInstance must run before isSimStateIsReady.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SamsungDualSim4 implements DualSim {

    private Context context;
    /**
     * A single manager, cached after the first lookup and shared by every slot.
     */
    private TelephonyManager mMSimTelephonyManager;

    /**
     * Reads getSimState(int) for slot 0 and slot 1 on the shared manager; if that method is
     * missing or either call throws, the exception is printed and null is returned.
     */
    @Override
    public Object getInstance(Context context) {
        TelephonyManager telephonyManager = null;
        int simstate = 0;
        try {
            this.context = context;
            TelephonyManager mTelephonyManager = getMSimTelephonyManager(0);
            Class<? extends TelephonyManager> tc = mTelephonyManager.getClass();
            Method mGetSimState = tc.getMethod("getSimState", int.class);
            Object retObj = mGetSimState.invoke(mTelephonyManager, 0);
            simstate = (Integer) retObj;
            Object retObj1 = mGetSimState.invoke(mTelephonyManager, 1);
            simstate = (Integer) retObj1;
            telephonyManager = mTelephonyManager;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return telephonyManager;
    }


    /**
     * 获取支持双卡的 TelephoneManager
     *
     * @param slotId 卡槽 ID （0，1）
     * @throws Exception
     */
    protected TelephonyManager getMSimTelephonyManager(int slotId) throws Exception {

        // The slotId argument has no effect here. getSystemService("phone") is called by
        // reflection, and a null context throws NullPointerException, which each caller catches.
        if (mMSimTelephonyManager == null) {
            Method method = context.getClass().getMethod("getSystemService", String.class);
            mMSimTelephonyManager = (TelephonyManager) method.invoke(context, "phone");
        }
        return mMSimTelephonyManager;
    }


    @Override
    @SuppressWarnings("static-access")
    public boolean isSimStateIsReady(int slotId) {
        try {
            TelephonyManager tm = getMSimTelephonyManager(slotId);
            if (tm == null) {
                return false;
            }
            try {
                final int simStateIsReady = TelephonyManager.SIM_STATE_READY;
                // The slot is chosen here by passing slotId to the int-argument getSimState; a
                // manager without that method throws and the answer is false.
                final int simState = (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", slotId);
                return simState == simStateIsReady;
            } catch (Throwable ex) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean directCall(Context context, String text, int slot) {
        Uri ring = Uri.fromParts("tel", text, null);
        Intent lIntent = new Intent(Intent.ACTION_CALL, ring);
        // subscription carries the id from getSubId, while simId and simSlot both carry the raw
        // slot index.
        lIntent.putExtra("subscription", getSubId(slot));
        lIntent.putExtra("simId", slot);
        lIntent.putExtra("simSlot", slot);
        return DualSimUtils.call(context, lIntent);
    }

    /**
     * Takes the first element of the array from SubscriptionManager.getSubId, boxed as a Long or
     * an Integer to match the array type; any other result or any exception gives Integer 0.
     */
    private Serializable getSubId(int slot) {
        try {
            Object subId = ReflecterHelper.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", slot);
            if (subId instanceof long[]) {
                return ((long[]) subId)[0];
            }
            if (subId instanceof int[]) {
                return ((int[]) subId)[0];
            }
        } catch (Exception e) {
            // ignore
        }
        return 0;
    }
}
