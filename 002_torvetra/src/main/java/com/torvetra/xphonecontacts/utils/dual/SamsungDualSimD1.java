/*
 * Finds one TelephonyManager per SIM slot by trying several reflective sources in turn, and keeps
 * a pair only if it passes isValidTelephoneMgr. getMSimTelephonyManager tries the "phone" and
 * "phone2" system services, then MultiSimTelephonyManager.getDefault, then TelephonyManager
 * getFirst or getDefault and getSecondary, and caches the resulting array. The context it uses is
 * stored by getInstance, so getInstance must run first. Readiness is always read through the slot
 * 0 manager's getSimState(int), and calls go through DualSimUtils.CommonDirectCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class SamsungDualSimD1 implements DualSim {

    private final String TAG = "SamsungDualSim";
    /**
     * Per-slot managers; isValidTelephoneMgr replaces this array with a fresh all-null one
     * whenever it rejects the current pair.
     */
    private TelephonyManager[] mMSimTelephonyManager;
    private TelephonyManager[] telephonyManagerArr;
    private Context context;

    /**
     * Stores the context and reads getSimState(int) for slots 0 and 1 on the slot 0 manager; a
     * null manager or a missing method is printed and gives null.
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

        // Rebuilt when absent or when both entries are null, so a total failure is retried on the
        // next call; a pair with only one entry set is kept as it is.
        if (mMSimTelephonyManager == null
                || (mMSimTelephonyManager[0] == null && mMSimTelephonyManager[1] == null)) {
            mMSimTelephonyManager = new TelephonyManager[2];
            // With a null context this throws; the error is only logged, and the validity check
            // below then treats the pair as invalid.
            try {
                Method method = context.getClass().getMethod("getSystemService", String.class);
                mMSimTelephonyManager[0] = (TelephonyManager) method.invoke(context, "phone");
                mMSimTelephonyManager[1] = (TelephonyManager) method.invoke(context, "phone2");
            } catch (Throwable ex) {
                Log.d(TAG, "error");
            }
            // Each failed check swaps in an all-null array, so every fallback starts from empty
            // entries.
            if (!isValidTelephoneMgr()) {
                try {
                    Class cx = Class.forName("android.telephony.MultiSimTelephonyManager");
                    Method method = null;
                    try {
                        // Looks for getDefault(Integer) on the class, then on its direct
                        // superclass; if neither has it, method stays null and the resulting
                        // NullPointerException is caught below.
                        method = cx.getDeclaredMethod("getDefault", Integer.class);
                    } catch (Exception ex1) {
                        if (cx.getSuperclass() != null) {
                            method = cx.getSuperclass().getDeclaredMethod("getDefault", Integer.class);
                        }
                    }

                    method.setAccessible(true);
                    // Reflection ignores the receiver of a static method, so passing the context
                    // here has no effect on the lookup.
                    mMSimTelephonyManager[0] = (TelephonyManager) method.invoke(context, 0);
                    mMSimTelephonyManager[1] = (TelephonyManager) method.invoke(context, 1);
                } catch (Throwable ex) {
                    // Only slot 0 is cleared here; the next isValidTelephoneMgr call clears both
                    // entries anyway.
                    mMSimTelephonyManager[0] = null;
                }
            }
            // The last fallback is not validated again, so whatever it finds, even with one slot
            // null, is what gets cached.
            if (!isValidTelephoneMgr()) {
                // If Class.forName fails, cx stays null, and the getDefault and getSecondary
                // lookups below throw and are caught, leaving those entries null.
                Class cx = null;
                try {
                    cx = Class.forName("android.telephony.TelephonyManager");
                    Method method = null;
                    try {
                        method = cx.getDeclaredMethod("getFirst");
                    } catch (Exception ex1) {
                        if (cx.getSuperclass() != null) {
                            method = cx.getSuperclass().getDeclaredMethod("getFirst");
                        }
                    }
                    mMSimTelephonyManager[0] = (TelephonyManager) method.invoke(context);
                } catch (Throwable ex) {
                    mMSimTelephonyManager[0] = null;
                }
                if (mMSimTelephonyManager[0] == null) {
                    try {
                        Method method = null;
                        try {
                            method = cx.getDeclaredMethod("getDefault");
                        } catch (Exception ex1) {
                            if (cx.getSuperclass() != null) {
                                method = cx.getSuperclass().getDeclaredMethod("getDefault");
                            }
                        }
                        mMSimTelephonyManager[0] = (TelephonyManager) method.invoke(context);
                    } catch (Throwable ex) {
                        mMSimTelephonyManager[0] = null;
                    }
                }
                try {
                    Method method = null;
                    try {
                        method = cx.getDeclaredMethod("getSecondary");
                    } catch (Exception ex1) {
                        if (cx.getSuperclass() != null) {
                            method = cx.getSuperclass().getDeclaredMethod("getSecondary");
                        }
                    }
                    mMSimTelephonyManager[1] = (TelephonyManager) method.invoke(context);
                } catch (Throwable ex) {
                    mMSimTelephonyManager[1] = null;
                }
            }
        }
        // A slotId of 2 or more returns null.
        if (mMSimTelephonyManager == null
                || mMSimTelephonyManager.length <= slotId) {
            return null;
        }
        return mMSimTelephonyManager[slotId];
    }

    /**
     * Accepts the pair only when both entries are non-null, are distinct objects and report
     * different device ids. On any rejection it installs a fresh all-null array, so callers must
     * read the field again. Example: two managers whose getDeviceId both fail give "" and "" from
     * getIMEI, which compare equal, so the pair is rejected.
     */
    private boolean isValidTelephoneMgr() throws Exception {
        if (mMSimTelephonyManager[0] == null || mMSimTelephonyManager[1] == null) {
            mMSimTelephonyManager = new TelephonyManager[2];
            mMSimTelephonyManager[0] = null;
            mMSimTelephonyManager[1] = null;
            return false;
        }
        if (mMSimTelephonyManager[0] == mMSimTelephonyManager[1]) {
            mMSimTelephonyManager = new TelephonyManager[2];
            mMSimTelephonyManager[0] = null;
            mMSimTelephonyManager[1] = null;
            return false;
        }
        String imei1 = getIMEI(mMSimTelephonyManager[0]);
        String imei2 = getIMEI(mMSimTelephonyManager[1]);
        if (imei1.equals(imei2)) {
            mMSimTelephonyManager = new TelephonyManager[2];
            mMSimTelephonyManager[0] = null;
            mMSimTelephonyManager[1] = null;
            return false;
        }
        return true;
    }

    /**
     * Returns the device id, or an empty string when the call throws or yields null, so the equals
     * check in isValidTelephoneMgr never meets null.
     */
    private String getIMEI(TelephonyManager mTelephonyManager)
            throws Exception {
        String result = null;
        try {
            result = (String) mTelephonyManager.getDeviceId();
        } catch (Throwable ex) {

        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Always queries the slot 0 manager with getSimState(int slot). Slot 0 or 1 is true only when
     * the returned state equals 5; any other slot id or any exception gives false.
     */
    @Override
    public boolean isSimStateIsReady(int slotId) {
        try {
            TelephonyManager tm1 = getMSimTelephonyManager(0);
            Method method = tm1.getClass().getMethod("getSimState", int.class);
            if (slotId == 0) {
                Object retObj = method.invoke(tm1, 0);
                int state = (Integer) retObj;
                return state == 5;
            }

            if (slotId == 1) {
                Object retObj = method.invoke(tm1, 1);
                int state = (Integer) retObj;
                if (state != 5) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hands the number and slot unchanged to DualSimUtils.CommonDirectCall.
     */
    @Override
    public boolean directCall(Context context, String text, int slot) {

        return DualSimUtils.CommonDirectCall(context, text, slot);
    }
}
