/*
 * Chooses the first dual-SIM strategy whose getInstance returns non-null. It tries CommonDualSimLL
 * when DualSimUtils.isSDKVersionMoreOrEqual5 holds, then the W, W2, plain and W1 variants in that
 * order.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

public class HisensePriorityDetector implements IDualDetector {

	@Override
	public DualSim getDualSimDetector(Context context) {

		Object instance = null;
		DualSim sim = null;
		if (DualSimUtils.isSDKVersionMoreOrEqual5()) {
			DualSim dualSimLL = new CommonDualSimLL();
			instance = dualSimLL.getInstance(context);
			// sim is set before the result is checked, but a null instance sends control into the
			// fallbacks, which overwrite it.
			sim = dualSimLL;
		}
		if (instance == null) {

			DualSim dualSimW = new HisenseDualSimW();
			instance = dualSimW.getInstance(context);
			if (instance != null) {
				sim = dualSimW;

			} else {

				DualSim dualSimW2 = new HisenseDualSimW2();
				instance = dualSimW2.getInstance(context);
				if (instance != null) {
					sim = dualSimW2;

				} else {

					DualSim dualHisense = new HisenseDualSim();
					instance = dualHisense.getInstance(context);
					if (instance != null) {
						sim = dualHisense;
					} else {
						DualSim dualSimW1 = new HisenseDualSimW1();
						instance = dualSimW1.getInstance(context);
						if (instance != null) {
							sim = dualSimW1;
						} else
							sim = null;
					}
				}

			}
		}
		// Null when every candidate failed its probe.
		return sim;
	}

}
