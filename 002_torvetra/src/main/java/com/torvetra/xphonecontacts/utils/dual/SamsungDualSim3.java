/*
 * Gives the dual-SIM interface a pair of per-slot TelephonyManager objects found by reflection,
 * and a call intent tagged with a slot number. getMSimTelephonyManager fills a two-entry array
 * once. It tries MultiSimTelephonyManager.getDefault(0) and getDefault(1) first, then
 * TelephonyManager getFirst or getDefault and getSecondary, and every later caller reuses that
 * array. getInstance must run before directCall, because only getInstance calls init, which sets
 * the two strings that directCall parses; without it, Integer.parseInt receives null and throws.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class SamsungDualSim3 implements DualSim {

    /**
     * Set to "1" and "2" by init; directCall parses one of them into the simnum extra, so slot 0
     * sends 1 and every other slot sends 2.
     */
    private String mCallNetwork1;
    private String mCallNetwork2;
    /**
     * Per-slot managers at index 0 and 1, built lazily by getMSimTelephonyManager; entries can
     * stay null when no lookup succeeds.
     */
    private TelephonyManager[] mMSimTelephonyManager;
    private Context context;
    
    /**
     * Sets the network strings, stores the context, then reads getSimState() on the slot 0 and
     * slot 1 managers by reflection. Any exception, including a null manager for either slot, is
     * printed and leaves the result null, so a non-null return means both calls went through.
     */
    @Override
    public Object getInstance(Context context) {
        TelephonyManager telephonyManager = null;
        int simstate = 0;
        try {
            init();
            this.context = context;
            TelephonyManager mTelephonyManager = getMSimTelephonyManager(0);
            Class<? extends TelephonyManager> tc = mTelephonyManager.getClass();
            Method mGetSimState = tc.getMethod("getSimState");
            Object retObj = mGetSimState.invoke(mTelephonyManager);
            simstate = (Integer) retObj;
            TelephonyManager mTelephonyManager1 = getMSimTelephonyManager(1);
            Class<? extends TelephonyManager> tc1 = mTelephonyManager1.getClass();
            Method mGetSimState1 = tc1.getMethod("getSimState");
            Object retObj1 = mGetSimState1.invoke(mTelephonyManager1);
            simstate = (Integer) retObj1;
            telephonyManager = mTelephonyManager;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return telephonyManager;
    }

    /**
     * Must run before directCall, since it supplies the simnum values for slot 0 and slot 1.
     */
    private void init(){
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
    }

    /**
     * 获取支持双卡的 TelephoneManager
     *
     * @param slotId 卡槽 ID （0，1）
     */
    protected TelephonyManager getMSimTelephonyManager(int slotId) {

        // Built only once: after the first lookup the array is non-null even when both entries are
        // null, so failed lookups are not retried on later calls.
        if (mMSimTelephonyManager == null) {
            mMSimTelephonyManager = new TelephonyManager[2];
            // A missing class or method here is swallowed, and the checks below decide whether the
            // entries are kept.
            try {
                mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                        .invokeStaticMethod(
                                "android.telephony.MultiSimTelephonyManager",
                                "getDefault", 0);
                mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
                        .invokeStaticMethod(
                                "android.telephony.MultiSimTelephonyManager",
                                "getDefault", 1);
            } catch (Throwable ex) {
            }
            // Rejects the pair if either slot is missing or both slots got the same object,
            // because one manager for both slots cannot tell the cards apart; the fresh all-null
            // array sends control to the fallback below.
            if (mMSimTelephonyManager[0] == null || mMSimTelephonyManager[1] == null) {
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = null;
                mMSimTelephonyManager[1] = null;
            } else if (mMSimTelephonyManager[0] == mMSimTelephonyManager[1]) {
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = null;
                mMSimTelephonyManager[1] = null;
            }

            // Fallback: slot 0 tries getFirst, then getDefault, while slot 1 only tries
            // getSecondary, so slot 1 may stay null while slot 0 is set.
            if (mMSimTelephonyManager[0] == null) {
                try {
                    mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                            .invokeStaticMethod(
                                    "android.telephony.TelephonyManager",
                                    "getFirst");
                } catch (Throwable ex) {
                    mMSimTelephonyManager[0] = null;
                }
                if (mMSimTelephonyManager[0] == null) {
                    try {
                        mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                                .invokeStaticMethod(
                                        "android.telephony.TelephonyManager",
                                        "getDefault");
                    } catch (Throwable ex) {
                        mMSimTelephonyManager[0] = null;
                    }
                }
                try {
                    mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
                            .invokeStaticMethod(
                                    "android.telephony.TelephonyManager",
                                    "getSecondary");
                } catch (Throwable ex) {
                    mMSimTelephonyManager[1] = null;
                }
            }
        }
        // A slotId of 2 or more returns null instead of indexing past the two-entry array.
        if (mMSimTelephonyManager == null
                || mMSimTelephonyManager.length <= slotId) {
            return null;
        }
        return mMSimTelephonyManager[slotId];
    }

    /**
     * True only when the slot's own manager reports SIM_STATE_READY; a missing manager or any
     * throwable gives false. The constant is read through the instance, which is why static-access
     * warnings are suppressed.
     */
    @Override
    @SuppressWarnings("static-access")
    public boolean isSimStateIsReady(int slotId) {
        try {
            TelephonyManager tm = getMSimTelephonyManager(slotId);
            if (tm == null)
                return false;

            int simStateIsReady = tm.SIM_STATE_READY;
            int simState = tm.getSimState();

            return simState == simStateIsReady;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Builds an ACTION_CALL intent for a tel: URI of the given text, adds simnum 1 for slot 0 or 2
     * for any other slot, and returns whatever DualSimUtils.call returns.
     */
    @Override
    public boolean directCall(Context context, String text, int slot) {
        Uri ring = Uri.fromParts("tel", text, null);
        Intent lIntent = new Intent(Intent.ACTION_CALL, ring);
        lIntent.putExtra("simnum", Integer.parseInt(slot == 0? mCallNetwork1 : mCallNetwork2));
        return DualSimUtils.call(context, lIntent);
    }
}
