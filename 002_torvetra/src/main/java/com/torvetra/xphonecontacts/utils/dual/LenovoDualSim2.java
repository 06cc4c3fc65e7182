package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

/**
 * 联想双卡方式二 (MTK): a TelephonyManagerEx built on this context, its getSimState(int) taking the
 * slot.
 */
public class LenovoDualSim2 extends CommonDualSimW1 {

    @Override
    protected Object createMSimTelephonyManager() throws Exception {
        return ReflecterHelper.newInstance("com.mediatek.telephony.TelephonyManagerEx",
                new Object[]{context}, new Class<?>[]{Context.class});
    }
}
