/*
 * When a SIM-state broadcast arrives and card 0 has a readable IMSI without a fixed prefix, every
 * listener in the owner's listenerMap is removed from both cards. The shared card list is then
 * rebuilt, and each listener is added back with its saved event mask. Removing listeners from the
 * old card objects before clearing the list keeps the old registrations from staying active.
 * Re-adding them needs at least two cards after initPhoneCards runs.
 */
package app.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephony;

import java.util.Set;

public class SimStateReceiver extends BroadcastReceiver {

	final DualTelephony owner;

	public SimStateReceiver(DualTelephony router) {
		owner = router;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		// An empty list or a null IMSI leaves all listeners as they are.
		if (DualTelephony.phoneCardsList.size() > 0) {
			String mccMnc = DualTelephony.phoneCardsList.get(
					0).getIMSI();
			if (mccMnc != null && !mccMnc.startsWith("46003")) {
				// A live key view of listenerMap, used by both loops so the same handlers are
				// removed and then re-added.
				Set<TorvetraDualPhoneStateListener> handlers = owner.listenerMap.keySet();
				for (TorvetraDualPhoneStateListener handler : handlers) {
					DualTelephony.ListenerEntry state = owner.listenerMap.get(handler);
					DualTelephony.phoneCardsList.get(0)
							.listen(state.slot0Listener,
									PhoneStateListener.LISTEN_NONE);
					DualTelephony.phoneCardsList.get(1)
							.listen(state.slot1Listener,
									PhoneStateListener.LISTEN_NONE);
				}
				// The list is cleared before initPhoneCards so the rebuild starts empty.
				DualTelephony.phoneCardsList.clear();
				owner.initPhoneCards();
				for (TorvetraDualPhoneStateListener handler : handlers) {
					DualTelephony.ListenerEntry state = owner.listenerMap.get(handler);
					DualTelephony.phoneCardsList.get(0)
							.listen(state.slot0Listener,
									state.events);
					DualTelephony.phoneCardsList.get(1)
							.listen(state.slot1Listener,
									state.events);
				}
			}
		}
	}
}
