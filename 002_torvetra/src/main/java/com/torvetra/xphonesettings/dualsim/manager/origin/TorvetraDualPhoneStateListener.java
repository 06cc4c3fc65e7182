package com.torvetra.xphonesettings.dualsim.manager.origin;

import android.telephony.CellLocation;
import android.telephony.ServiceState;

/**
 * A host's per-SIM phone-state listener: each callback carries the slot it came from.
 */
public abstract class TorvetraDualPhoneStateListener {

	public void onCallStateChanged(int state, String incomingNumber, int slot) {
	}

	public void onCellLocationChanged(CellLocation location, int slot) {
	}

	public void onServiceStateChanged(ServiceState serviceState, int slot) {
	}
}
