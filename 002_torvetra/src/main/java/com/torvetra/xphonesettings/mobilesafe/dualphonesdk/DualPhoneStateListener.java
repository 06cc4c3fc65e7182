/*
 * Adapts platform phone-state callbacks for one slot into TorvetraDualPhoneStateListener calls
 * that carry the slot index.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.os.RemoteException;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

public class DualPhoneStateListener extends PhoneStateListener {

	private final TorvetraDualPhoneStateListener listener;
	private final int slotIndex;

	/**
	 * -1 is never a real call state, so the first confirmed state is always forwarded.
	 */
	private int lastCallState = -1;
	private TorvetraDualTelephony owner = null;


	public DualPhoneStateListener(TorvetraDualTelephony owner, TorvetraDualPhoneStateListener stateListener, int slotId) {
		listener = stateListener;
		slotIndex = slotId;
		this.owner = owner;
	}


	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		int curState = TelephonyManager.CALL_STATE_IDLE;
		try {
			// A failed poll leaves curState at IDLE, so only IDLE callbacks can pass.
			curState = owner.getPhoneCardsList().get(slotIndex).getCallState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Forwards only when the callback agrees with the slot's polled state and differs from the
		// last forwarded state. For example, RINGING with a polled RINGING and a last state of -1
		// is forwarded and sets the last state to 1; a repeated RINGING is then dropped.
		if ((state == curState) && (state != lastCallState)) {
			lastCallState = state;
			listener.onCallStateChanged(state, incomingNumber, slotIndex);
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
