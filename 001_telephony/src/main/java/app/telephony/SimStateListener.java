/*
 * Listens to phone events for one slot and forwards them to a dual-phone callback, adding a slot
 * index to each. Cell-location and service-state events are tagged with this listener's own slot.
 * For call-state events, the code reads both phones' current call states from the dual-SIM
 * registry to find the slot. Ringing and off-hook go to the slot in that state. Idle goes to the
 * slot that last rang, or to both slots when none rang.
 */
package app.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualSimTelephony;

/**
 * 处理双卡变化
 */
public class SimStateListener extends PhoneStateListener {

    private TorvetraDualPhoneStateListener callback = null;
    /**
     * Source of the two per-slot phones whose call states decide which slot a call event belongs
     * to.
     */
    private DualSimTelephony simRegistry=null;
    /**
     * Added to cell-location and service-state events only; call events get the slot found from
     * the registry.
     */
    private final int slot;

    /**
     * Slot that rang for the current call, or -1 if none has. Once set, the next idle event goes
     * only to that slot and clears it; otherwise both slots get idle events.
     */
    private  int defaultSlot=-1;

    public SimStateListener(TorvetraDualPhoneStateListener callback, int slot, DualSimTelephony gemini) {
        this.callback = callback;
        this.slot = slot;
        this.simRegistry=gemini;
    }

    @Override
    public void onCallStateChanged(int callState, String number) {
        //当有电话接入时把状态提醒给对应的卡
        int state1;
        int state2;
        try {
            TorvetraDualPhone h1 = (TorvetraDualPhone) simRegistry.getPhoneCardsList().get(0);
            state1 =h1.getCallState();
            TorvetraDualPhone h2 = (TorvetraDualPhone) simRegistry.getPhoneCardsList().get(1);
            state2 =h2.getCallState();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        //callState =0空闲，1响铃，2通话中
        if (callState == 0) {
            if (defaultSlot==-1) {//说明没有打电话
                callback.onCallStateChanged(callState, number, 0);
                callback.onCallStateChanged(callState, number, 1);
            } else {
                callback.onCallStateChanged(callState, number, defaultSlot);
                defaultSlot=-1;
            }
        } else if (callState == 1) {
            // Slot 0 is checked first, so if both slots ring, slot 0 wins. If neither rings, no
            // callback is made and defaultSlot keeps its value.
            if (state1 == TelephonyManager.CALL_STATE_RINGING) {
                defaultSlot=0;
                callback.onCallStateChanged(callState, number, 0);
            }else if (state2 == TelephonyManager.CALL_STATE_RINGING) {
                defaultSlot=1;
                callback.onCallStateChanged(callState, number, 1);
            }
        } else if (callState == 2) {
            // Off-hook does not change defaultSlot. Example: slot 1 rings (defaultSlot=1), is
            // answered (callback with slot 1), then goes idle. Only slot 1 gets the idle event,
            // and defaultSlot resets to -1.
            if (state1 == TelephonyManager.CALL_STATE_OFFHOOK) {
                callback.onCallStateChanged(callState, number, 0);
            } else if (state2 == TelephonyManager.CALL_STATE_OFFHOOK) {
                callback.onCallStateChanged(callState, number, 1);
            }
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        callback.onCellLocationChanged(cellLocation,slot);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        callback.onServiceStateChanged(serviceState,slot);
    }
}
