/*
 * Dual-SIM support through MediaTek's com.mediatek.telephony.TelephonyManagerEx, obtained from its
 * static getDefault by reflection. getInstance stores the context, builds and caches that object
 * with the context written into its mContext field, and calls getSimState for slots 0 and 1 as a
 * probe. isSimStateIsReady reads the slot state from the same object. directCall falls back from
 * an ACTION_CALL intent to a broadcast, and then to DualSimUtils.doOutGoingCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

/**
 * MTK TelephonyManagerEx 双卡方式
 *
 */
public class MTKDualSim2 implements DualSim {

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

    protected Object getMSimTelephonyManager(int slotId) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("com.mediatek.telephony.TelephonyManagerEx",
                        "getDefault", null, null);
                // The mContext field gets whatever context holds at this point, which is null
                // until getInstance has run; the object stays cached even if this write throws.
                ReflecterHelper.setProperty(mMSimTelephonyManager, "mContext", context);
            } catch (Throwable e) {
            }
        }
        return mMSimTelephonyManager;
    }

    private Object mMSimTelephonyManager;

    @Override
    public boolean directCall(Context mContext, String phoneNumber, int simIdx) {
        if (DualSimUtils.isSDKVersionMore4_1()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
            intent.putExtra("simId", simIdx);
            intent.putExtra("com.android.phone.extra.slot", simIdx);
            // Only a true result ends here; otherwise the broadcast route is tried.
            if (DualSimUtils.call(mContext, intent)) {
                return true;
            }
        }
        if (DualSimUtils.isSDKVersionMore4_0()) {
            Intent intent = new Intent("com.android.phone.OutgoingCallReceiver");
            intent.putExtra("com.android.phone.extra.slot", simIdx);
            intent.putExtra("simId", simIdx);
            intent.putExtra("com.android.phone.force.slot", true);
            intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallReceiver");
            intent.setData(Uri.fromParts("tel", phoneNumber, null));
            try {
                // Returns true once the broadcast is sent without an exception, without knowing
                // whether a call started.
                mContext.sendBroadcast(intent);
                return true;
            } catch (Throwable e) {
            }
        }

        return DualSimUtils.doOutGoingCall(mContext, phoneNumber, simIdx);
    }

    @Override
    public boolean isSimStateIsReady(int idx) {
        Object tm = getMSimTelephonyManager(idx);
        if (tm != null) {
            try {
                // A failed call, or a null result that cannot be unboxed, ends in the catch and
                // reports false.
                return (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", new Object[]{idx}) == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable e) {
            }

        }
        return false;
    }
}
