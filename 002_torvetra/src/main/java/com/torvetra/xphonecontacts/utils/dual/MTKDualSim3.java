/*
 * Dual-SIM support that builds one android.telephony.TelephonyManager per slot through its
 * (Context, int) constructor, called by reflection. getInstance stores the context, creates both
 * managers and checks that the no-argument getSimState works on each; the slot 0 manager is the
 * object it returns. isSimStateIsReady asks the slot's own manager, and directCall sends an
 * ACTION_CALL intent tagged with the slot index.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MTKDualSim3 implements DualSim {

    private Context context;

    @Override
    public Object getInstance(Context context) {
        Object obj = null;
        try {
            this.context = context;

            obj = getMSimTelephonyManager(0);

            /* 第一次尝试 */
            Class<?> class0 = obj.getClass();
            Method method0 = class0.getMethod("getSimState");
            ((Integer) method0.invoke(obj)).intValue();

            // A null slot 1 manager throws here, so a device with only one working manager fails
            // the probe.
            Object obj1 = getMSimTelephonyManager(1);
            Class<?> class1 = obj1.getClass();
            Method method1 = class1.getMethod("getSimState");
            ((Integer) method1.invoke(obj1)).intValue();

        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    protected TelephonyManager getMSimTelephonyManager(int slotId) {
        if (mMSimTelephonyManagers == null) {
            try {
                // The array is created before the constructors run, so if either constructor fails
                // the array stays non-null with null entries and is never rebuilt.
                mMSimTelephonyManagers = new TelephonyManager[2];
                mMSimTelephonyManagers[0] = (TelephonyManager) ReflecterHelper.newInstance("android.telephony.TelephonyManager"
                        , new Object[]{context, 0}, new Class[]{Context.class, int.class});
                mMSimTelephonyManagers[1] = (TelephonyManager) ReflecterHelper.newInstance("android.telephony.TelephonyManager"
                        , new Object[]{context, 1}, new Class[]{Context.class, int.class});
            } catch (Throwable e) {
            }
        }
        // Indexes outside 0 to 1 return null instead of throwing; for example, slotId 2 gives null
        // and isSimStateIsReady reports false.
        return mMSimTelephonyManagers == null || slotId < 0 || slotId > 1 ? null : mMSimTelephonyManagers[slotId];
    }

    private TelephonyManager[] mMSimTelephonyManagers;

    @Override
    public boolean isSimStateIsReady(int idx) {
        TelephonyManager tm = getMSimTelephonyManager(idx);
        if (tm != null) {
            try {
                return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable e) {
            }

        }
        return false;
    }

    @Override
    public boolean directCall(Context mContext, String phoneNumber, int simIdx) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        intent.putExtra("simId", simIdx);
        intent.putExtra("slot_id", simIdx);
        intent.putExtra("com.android.phone.extra.slot", simIdx);

        return DualSimUtils.call(mContext, intent);
    }
}
