/*
 * Copies every service state change into the owning SimPhoneImpl's serviceState field, which that
 * phone's model-specific availability check reads.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class ServiceStateListener extends PhoneStateListener{

	final SimPhoneImpl owner;
	
	ServiceStateListener(SimPhoneImpl owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		owner.serviceState = serviceState.getState();
	}

}
