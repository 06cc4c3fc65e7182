package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * K-Touch: one TelephonyManager per slot, the "phone" service for slot 0 and "phone1" for slot 1.
 */
public class KTouchDualSim extends LenovoDualSim1 {

    @Override
    protected Object[] createMSimTelephonyManager() throws Exception {
        return DualSimUtils.getMSimTelephonyManager(context, Context.TELEPHONY_SERVICE, "phone1",
                "android.telephony.TelephonyManager");
    }
}
