/*
 * Picks a dual-SIM implementation for Lenovo phones by trying candidates in a fixed order and
 * keeping the first one whose getInstance returns a non-null object. On newer SDK versions
 * CommonDualSimLL is tried first, and if it succeeds nothing else runs. Otherwise the lowercased
 * device model selects a preferred set of Lenovo implementations, and then a generic chain of
 * MediaTek and Lenovo implementations runs while nothing has succeeded. The caller gets the chosen
 * DualSim, or null when every candidate failed.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.util.Locale;

/**
 * 联想双卡手机检测入口
 *
 */
public class LenovoPriorityDetector implements IDualDetector {

    public LenovoPriorityDetector() {
    }

    @Override
    public DualSim getDualSimDetector(Context context) {
        String model = DualSimUtils.getModel();
        // A missing model becomes the empty string, so the substring checks below match nothing
        // and detection falls through to the generic chain.
        if (model == null) {
            model = "";
        }
        model = model.toLowerCase(Locale.ROOT);
        // 默认方式
        Object obj = null;
        // obj is the probe result and dualSim is the candidate that produced it; only a non-null
        // obj marks success.
        DualSim dualSim = null;

        if (DualSimUtils.isSDKVersionMoreOrEqual5()) {
            dualSim = new CommonDualSimLL();
            obj = dualSim.getInstance(context);
        }

        // Reached when the SDK check failed or CommonDualSimLL's probe returned null. The model
        // tests use indexOf, so a match anywhere in the name counts: "Lenovo S680" lowercases to
        // "lenovo s680" and selects LenovoDualSim2, then LenovoDualSim1 if that probe is null.
        if (obj == null) {
            if ((model.indexOf("a278t") > -1) || // 乐联想A278T
                    (model.indexOf("a390t") > -1) || // 乐联想A390T
                    (model.indexOf("a376") > -1) // 乐联想A376
            ) {
                /* 优先判断 */
                dualSim = new CommonDualSimW1();
                obj = dualSim.getInstance(context);
            }

            if (model.indexOf("s868t") > -1) {
                dualSim = new LenovoDualSimW1();
                obj = dualSim.getInstance(context);
            } else if ((model.indexOf("s680") > -1) || (model.indexOf("s850e") > -1)
                    || (model.indexOf("a600e") > -1) || (model.indexOf("a765e") > -1)
                    || (model.indexOf("a820e") > -1) || (model.indexOf("a580") > -1)
                    || (model.indexOf("s870e") > -1) || (model.indexOf("a706") > -1)
                    || (model.indexOf("s686") > -1) || (model.indexOf("a630e") > -1)) {
                dualSim = new LenovoDualSim2();
                obj = dualSim.getInstance(context);

                if (obj == null) {
                    dualSim = new LenovoDualSim1();
                    obj = dualSim.getInstance(context);
                }
            } else if ((model.indexOf("a780") > -1)) // 乐联想A780
            {
                dualSim = new LenovoDualSim2();
                obj = dualSim.getInstance(context);
                if (obj == null) {
                    dualSim = new LenovoDualSim3();
                    obj = dualSim.getInstance(context);
                }
            }

            // From here each step runs only while every earlier probe returned null, so the first
            // success wins and later candidates are never constructed.
            if (obj == null && DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
                dualSim = new MTKDualSim2();
                obj = dualSim.getInstance(context);
            }

            if (obj == null) {
                dualSim = new MTKDualSim();
                obj = dualSim.getInstance(context);
            }

            if (obj == null) {
                dualSim = new LenovoDualSim2();
                obj = dualSim.getInstance(context);
            }
            if (obj == null) {
                dualSim = new LenovoDualSim1();
                obj = dualSim.getInstance(context);
            }
            if (obj == null) {
                dualSim = new LenovoDualSimW1();
                obj = dualSim.getInstance(context);
            }
            if (obj == null) {
                dualSim = new LenovoDualSim3();
                obj = dualSim.getInstance(context);
            }
            if (obj == null) {
                dualSim = new CommonDualSimW1();
                obj = dualSim.getInstance(context);
            }

            // Clears the last failed candidate so the caller never receives an implementation
            // whose probe returned null.
            if (obj == null) {
                dualSim = null;
            }
        }

        return dualSim;
    }

}
