/*
 * Adapts a platform PhoneStateListener to one SIM slot. It forwards call state, cell location and
 * service state callbacks to a dual-SIM listener with the slot number added, so one listener can
 * serve both slots. Only these three callbacks are forwarded; every other callback keeps the
 * platform's default handling.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;

public class SlotPhoneStateListener2 extends PhoneStateListener {
	
	
    private final TorvetraDualPhoneStateListener listener;
    private final int slot;
    
	public SlotPhoneStateListener2(TorvetraDualPhoneStateListener paramSdk, int slot) {
		super();
		this.listener = paramSdk;
		this.slot = slot;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
        this.listener.onCallStateChanged(state, incomingNumber, this.slot);
    }
    
    @Override
    public void onCellLocationChanged(CellLocation location) {
        this.listener.onCellLocationChanged(location, this.slot);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        this.listener.onServiceStateChanged(serviceState, this.slot);
    }
	
	
}
