/*
 * Forwards call-state, cell-location and service-state events from one card to a shared callback,
 * tagging each with the slot index given when the relay was built.
 */
package app.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class PhoneStateRelay extends PhoneStateListener {

	private final PhoneStateCallback callback;
	private final int slot;

	public PhoneStateRelay(PhoneStateCallback callback, int targetIndex) {
		this.callback = callback;
		this.slot = targetIndex;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		callback.onCallStateChanged(state, incomingNumber, slot);
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		callback.onCellLocationChanged(location, slot);
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		callback.onServiceStateChanged(serviceState, slot);
	}

}
