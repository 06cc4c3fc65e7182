package com.torvetra.xphonecontacts.utils.dual;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

/**
 * 联想 W 系列: the MSimTelephonyManager of the "phone_msim" service, its getSimState(int) taking the
 * slot.
 */
public class LenovoDualSimW1 extends CommonDualSimW1 {

    @Override
    protected Object createMSimTelephonyManager() throws Exception {
        return DualSimUtils.getMSimTelephonyManager(context, "phone_msim", null,
                "android.telephony.MSimTelephonyManager")[0];
    }
}
