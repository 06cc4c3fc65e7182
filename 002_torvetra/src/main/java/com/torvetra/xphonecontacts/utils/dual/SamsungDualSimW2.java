/*
 * Gets one TelephonyManager per slot from the "phone1" and "phone2" system services, checks
 * readiness with each slot's own getSimState(), and tags calls with a SimCardID enum constant read
 * by reflection. On first use, getMSimTelephonyManager(int) caches the pair. It prefers the
 * checked lookup in the three-argument overload and otherwise takes the raw services. getInstance
 * stores the context that this lookup needs, so it must run first.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class SamsungDualSimW2 implements DualSim {

    private Context context;
    /**
     * Two entries, set once; after a failed lookup the array can hold nulls and is still kept.
     */
    private TelephonyManager[] mMSimTelephonyManager;
    /**
     * Reads getSimState() on both slot managers; a null manager for either slot throws, the
     * exception is printed and null is returned, and otherwise the slot 0 manager is returned.
     */
    @Override
    public Object getInstance(Context context) {
        TelephonyManager telephonyManager = null;
        int simstate = 0;
        try {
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

    protected TelephonyManager getMSimTelephonyManager(int slotId) {

        // Only the first call does the lookup; later calls return from the cached array even when
        // its entries are null.
        if (mMSimTelephonyManager == null) {
            try {
                Object[] twinTelMgrs = getMSimTelephonyManager("phone1", "phone2", "android.telephony.TelephonyManager");
                if (twinTelMgrs != null) {
                    mMSimTelephonyManager = new TelephonyManager[2];
                    mMSimTelephonyManager[0] = (TelephonyManager) twinTelMgrs[0];
                    mMSimTelephonyManager[1] = (TelephonyManager) twinTelMgrs[1];
                } else {
                    mMSimTelephonyManager = new TelephonyManager[2];
                    mMSimTelephonyManager[0] = (TelephonyManager) context.getClass().getMethod("getSystemService", String.class).invoke(context, "phone1");
                    mMSimTelephonyManager[1] = (TelephonyManager) context.getClass().getMethod("getSystemService", String.class).invoke(context, "phone2");
                }
            } catch (Throwable ex) {
            }
        }
        // Any positive slotId maps to entry 1 and zero or negative maps to entry 0, so the index
        // always stays in range.
        return (mMSimTelephonyManager == null) ? null : mMSimTelephonyManager[slotId > 0 ? 1 : 0];
    }

    /**
     * Returns both services only when each non-empty name resolves to an object whose runtime
     * class name equals className exactly and the two objects differ; otherwise it returns null.
     * An empty name leaves its entry null and skips the check, so two empty names give two nulls
     * that compare equal, and the result is null.
     */
    public Object[] getMSimTelephonyManager(String serviceName1, String serviceName2, String className) {
        Object managers[] = new Object[2];
        if (!TextUtils.isEmpty(serviceName1)) {
            managers[0] = context.getSystemService(serviceName1);
            if (managers[0] == null || !managers[0].getClass().getName().equals(className)) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(serviceName2)) {
            managers[1] = context.getSystemService(serviceName2);
            if (managers[1] == null || !managers[1].getClass().getName().equals(className)) {
                return null;
            }
        }
        if (managers[0] == managers[1]) {
            managers = null;
        }
        return managers;
    }

    /**
     * Uses the slot's own manager and its no-argument getSimState; a missing manager or any
     * throwable gives false.
     */
    @Override
    public boolean isSimStateIsReady(int slotId) {
        try {
            TelephonyManager tm = getMSimTelephonyManager(slotId);
            if (tm == null)
                return false;
            int simStateIsReady = TelephonyManager.SIM_STATE_READY;
            int simState = tm.getSimState();
            return simState == simStateIsReady;
        } catch (Throwable ex) {
            return false;
        }
    }

    @Override
    public boolean directCall(Context context, String text, int slot) {
        Uri ring = Uri.fromParts("tel", text, null);
        Intent lIntent = new Intent(Intent.ACTION_CALL, ring);
        // simId carries an enum constant from getSimCardID rather than an int.
        lIntent.putExtra("simId", getSimCardID(slot));
        return DualSimUtils.call(context, lIntent);
    }

    /**
     * A slot of 0 or below reads ID_ZERO from the nested SimCardID enum, and any positive slot
     * reads ID_ONE.
     */
    private Enum getSimCardID(int slot) {
        if(slot <= 0) {
            return (Enum) ReflecterHelper.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ZERO");
        }else {
            return (Enum) ReflecterHelper.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ONE");
        }
    }
}
