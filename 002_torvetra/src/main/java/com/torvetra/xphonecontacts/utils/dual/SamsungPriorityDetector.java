/*
 * Chooses the DualSim implementation for a Samsung handset by trying candidates until one's
 * getInstance returns non-null. Known model substrings pick a preferred candidate or a short chain
 * first. A fixed fallback chain then runs for every model, and each step is tried only while no
 * instance has been found, so an earlier success is kept. The result is the candidate that
 * succeeded, or null when all attempts failed.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.os.Build;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.util.Locale;

public class SamsungPriorityDetector implements IDualDetector
{
    @Override
    public DualSim getDualSimDetector(Context context)
    {
        Object instance = null;
        // Matching uses the lowercased model string. Only gt-s6352 must match exactly; the others
        // may match anywhere in the string.
        String model = DualSimUtils.getModel().toLowerCase(Locale.ROOT);
        DualSim detector = null;
        if (model.equals("gt-s6352") || (model.indexOf("gt-s6102") > -1))
        {
            detector = new SamsungDualSimW2();
            instance = detector.getInstance(context);
        }
        else if (model.indexOf("i9082") > -1 || model.indexOf("s5282") > -1 || model.indexOf("i9152") > -1)
        {
            detector = new SamsungDualSim2();
            instance = detector.getInstance(context);
        }
        else if (model.indexOf("s7562") > -1 || model.indexOf("s7572") > -1 || model.indexOf("i8262d") > -1
                || model.indexOf("i9192") > -1 || model.indexOf("i8552") > -1)
        {
            // i9192 on 4.4 or later tries SamsungDualSim2 first
            if (model.indexOf("i9192") > -1)
            {
                if (DualSimUtils.isSDKVersionMoreOrEqual4_4())
                {
                    detector = new SamsungDualSim2();
                    instance = detector.getInstance(context);
                }
            }
            // The W and W3 variants run for every model in this group. For i9192 they run only if
            // the earlier attempt gave null.
            if (instance == null)
            {
                detector = new SamsungDualSimW();
                instance = detector.getInstance(context);
            }
            if (instance == null)
            {
                detector = new SamsungDualSimW3();
                instance = detector.getInstance(context);
            }
        }
        else if (model.indexOf("sm-g350") > -1 || model.indexOf("g7106") > -1)
        {
            detector = new SamsungDualSim2();
            instance = detector.getInstance(context);
        }

        // This fallback chain may retry a class already tried above. For example, an i9082 whose
        // SamsungDualSim2 failed tries SamsungDualSim2 again at the second step.
        if (instance == null)
        {
            detector = new SamsungDualSim();
            instance = detector.getInstance(context);
        }
        if (instance == null)
        {
            detector = new SamsungDualSim2();
            instance = detector.getInstance(context);
        }
        if (instance == null)
        {
            detector = new SamsungDualSimW();
            instance = detector.getInstance(context);
        }
        if (instance == null)
        {
            detector = new SamsungDualSimW3();
            instance = detector.getInstance(context);
        }
        if (instance == null)
        {
            detector = new SamsungDualSimW2();
            instance = detector.getInstance(context);
        }
        if (instance == null)
        {
            detector = new SamsungDualSim3();
            instance = detector.getInstance(context);
        }

        // CommonDualSimLL is tried only on API level 22, LOLLIPOP_MR1.
        if (instance == null && DualSimUtils.getSDKVersion() == Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            detector = new CommonDualSimLL();
            instance = detector.getInstance(context);
        }

        if (instance == null)
        {
            detector = new SamsungDualSim4();
            instance = detector.getInstance(context);
        }

        // A candidate whose getInstance gave null is never returned.
        if (instance == null)
        {
            detector = null;
        }

        return detector;
    }
}
