/*
 * Adapts single-SIM PhoneStateListener callbacks to a TorvetraDualPhoneStateListener by adding the
 * slot id fixed at construction, so one dual listener can tell which SIM an event came from. Call
 * state, cell location and service state are forwarded. Other PhoneStateListener callbacks keep
 * their inherited behaviour.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;

public class SimPhoneStateListener extends PhoneStateListener{
	private final TorvetraDualPhoneStateListener listener;
	private final int slotId;
	/**
	 * Create one instance per slot and register each for that slot's events, for example through
	 * GeminiPhone.listen.
	 */
	public SimPhoneStateListener(TorvetraDualPhoneStateListener listener,int slotId){
		this.listener = listener;
		this.slotId=slotId;
	}
	public void onCallStateChanged(int state, String incomingNumber) {
		this.listener.onCallStateChanged(state, incomingNumber, this.slotId);
	}

	public void onCellLocationChanged(CellLocation location) {
		this.listener.onCellLocationChanged(location, this.slotId);
	}

	public void onServiceStateChanged(ServiceState serviceState) {
		this.listener.onServiceStateChanged(serviceState, this.slotId);
	}

}
