/*
 * Forwards platform phone-state callbacks to a dual-SIM listener tagged with one slot index,
 * filtering call-state changes through that slot's own SimPhone call state.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;

public class SimStateListener extends PhoneStateListener {
    private int lastCallState;
    private final SimPhone phone;
    private final TorvetraDualPhoneStateListener listener;
    private final int slotIndex;

    public SimStateListener(TorvetraDualPhoneStateListener listener,
                            int slotIndex, SimPhone phone) {
        this.listener = listener;
        this.slotIndex = slotIndex;
        this.phone = phone;
        // Starts at -1 so the first accepted state always differs and is forwarded.
        this.lastCallState = -1;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // A slot state of 3 counts only right after ringing and is treated as OFFHOOK, e.g. last 1
        // then 3 forwards 2. Slot 0 forwards the platform state only when it equals the slot's
        // state and has changed; slot 1 forwards its own state whenever it changed.
        int phoneCallState = phone.getCallState();
        // 卡槽状态 3 只在上一次为响铃(1)时处理，并当作通话中
        if (phoneCallState == 3
                && lastCallState != 1) {
            return;
        }
        if (phoneCallState == 3) {
            phoneCallState = TelephonyManager.CALL_STATE_OFFHOOK;
        }

        if (slotIndex == 0 && state == phoneCallState
                && state != lastCallState) {
            lastCallState = state;
            listener.onCallStateChanged(state, incomingNumber, slotIndex);
            return;
        }
        if (slotIndex == 1) {
            if (phoneCallState != lastCallState) {
                lastCallState = phoneCallState;
                listener.onCallStateChanged(phoneCallState, incomingNumber,
                        slotIndex);
                return;
            }
        }

    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        listener.onCellLocationChanged(location, slotIndex);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        listener.onServiceStateChanged(serviceState, slotIndex);
    }

}
