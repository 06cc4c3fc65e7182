/*
 * Dual-SIM support for MediaTek phones using the device's own telephony service object, called by
 * reflection. getInstance caches that object and accepts it if getSimState(int) works for slots 0
 * and 1, or failing that getSimStateGemini(int). isSimStateIsReady prefers getSimStateGemini and
 * falls back to getSimState. directCall tries an ACTION_CALL intent, then a broadcast to the phone
 * app's outgoing-call receiver, then DualSimUtils.doOutGoingCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MTKDualSim implements DualSim {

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
            /* 第二次尝试 */
            try {
                // The second attempt reuses the manager cached by the first, so only the probed
                // method name changes.
                obj = getMSimTelephonyManager(0);
                Class<?> class1 = obj.getClass();
                Method method1 = class1.getMethod("getSimStateGemini", int.class);
                ((Integer) method1.invoke(obj, 0)).intValue();
                ((Integer) method1.invoke(obj, 1)).intValue();
            } catch (Exception e1) {
                e1.printStackTrace();
                obj = null;
            }
        }
        return obj;
    }

    protected Object getMSimTelephonyManager(int slotId) {
        if (mMSimTelephonyManager == null) {
            try {
                // The field is assigned before the getCallStateGemini probe, so a device lacking
                // that method still keeps the cached service object; only a failed
                // getSystemService call leaves the field null.
                mMSimTelephonyManager = context.getClass().getMethod("getSystemService", String.class)
                        .invoke(context, Context.TELEPHONY_SERVICE);

                ReflecterHelper.invokeMethod(mMSimTelephonyManager, "getCallStateGemini", new Object[]{0});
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
                return (Integer) ReflecterHelper.invokeMethod(tm, "getSimStateGemini",
                        new Object[]{idx}) == TelephonyManager.SIM_STATE_READY;
            } catch (NoSuchMethodException e) {
                try {
                    return (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", new Object[]{idx}) == TelephonyManager.SIM_STATE_READY;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } catch (Throwable e) {
            }

        }
        return false;
    }

    @Override
    public boolean directCall(Context mContext, String phoneNumber, int simIdx) {
        if (DualSimUtils.isSDKVersionMore4_1()) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
            intent.putExtra("simId", simIdx);
            intent.putExtra("com.android.phone.extra.slot", simIdx);
            // A false result from DualSimUtils.call falls through to the broadcast route instead
            // of returning.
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
                // True here only means sendBroadcast did not throw; the receiver's outcome is not
                // checked.
                mContext.sendBroadcast(intent);
                return true;
            } catch (Throwable e) {
            }
        }

        // Reached when neither SDK check holds, or when the earlier routes failed or threw.
        return DualSimUtils.doOutGoingCall(mContext, phoneNumber, simIdx);
    }
}
