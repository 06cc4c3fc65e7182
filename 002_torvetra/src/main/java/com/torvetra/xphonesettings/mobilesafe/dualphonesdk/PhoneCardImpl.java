package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import app.telephony.SimSlotProvider;

/**
 * A card of DualTelephonyImpl2 (Samsung dual-SIM models): the card of the subscription that sits in
 * slot index. DualTelephonyImpl2 decides which slot each list position gets (ril.MSIMM swap).
 */
public class PhoneCardImpl extends PhoneCard {

	public PhoneCardImpl(int index, DualTelephonyImpl2 owner) {
		super(index, owner.appContext);
	}

	public PhoneCardImpl(int index, SimSlotProvider owner) {
		super(index, owner.appContext);
	}
}
