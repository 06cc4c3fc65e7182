package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

/**
 * Picks the DualSim that works on this device, or null.
 */
public interface IDualDetector {

    DualSim getDualSimDetector(Context context);
}
