/*
 * Uses the single "phone" system service for both slots, choosing a slot by passing it to
 * getSimState(int) through reflection, and tags call intents with a simId extra. The context
 * stored by getInstance is what getMSimTelephonyManager uses for its one-time lookup, so
 * getInstance must run before isSimStateIsReady.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class SamsungDualSimW implements DualSim {

    private Context context;
    /**
     * Cached after the first lookup and shared by every slot.
     */
    private TelephonyManager mMSimTelephonyManager;
    /**
     * Returns the shared manager only if getSimState(int) succeeds for slot 0 and slot 1;
     * otherwise the exception is printed and null is returned.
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

        // The slotId argument has no effect; a null context makes the reflective call throw, and
        // the callers catch that.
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
            if (tm == null)
                return false;
            try {
                final int simStateIsReady = TelephonyManager.SIM_STATE_READY;
                // A device whose manager lacks getSimState(int) throws here, and the answer is
                // false.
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


    /**
     * Sends the raw slot index as simId on an ACTION_CALL intent for a tel: URI and returns the
     * result of DualSimUtils.call.
     */
    @Override
    public boolean directCall(Context context, String text, int slot) {
        Uri ring = Uri.fromParts("tel", text, null);
        Intent lIntent = new Intent(Intent.ACTION_CALL, ring);
        lIntent.putExtra("simId", slot);
        return DualSimUtils.call(context, lIntent);
    }
}
