package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

/**
 * One vendor's way to reach both SIM slots.
 */
public interface DualSim {

    /**
     * Probes the device: the vendor telephony object when this way works here, else null.
     */
    Object getInstance(Context context);

    /**
     * Whether the SIM in slot 0/1 is ready.
     */
    boolean isSimStateIsReady(int slot);

    /**
     * Dials the number on the slot; true when the call was started.
     */
    boolean directCall(Context context, String number, int slot);
}
