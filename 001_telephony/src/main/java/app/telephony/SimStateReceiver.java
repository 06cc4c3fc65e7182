package app.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

import java.util.Set;

/**
 * Rebuilds the SIM helpers on SIM state changes and moves every registered callback onto the new
 * helpers.
 */
class SimStateReceiver extends BroadcastReceiver {

	final DualSimRouter owner;

	SimStateReceiver(DualSimRouter router) {
		owner = router;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		if (DualSimRouter.sims.size() > 0) {
			String mccMnc = DualSimRouter.sims.get(
					DualSimRouter.SLOT_PRIMARY - 1).getSubscriberId2();
			// A rebuild happens only when the first helper reports a subscriber ID without the
			// "46003" prefix.
			if (mccMnc != null && !mccMnc.startsWith("46003")) {
				Set<PhoneStateCallback> handlers = owner.sessions.keySet();
				// Unregister through the old helpers before clearing, since only they hold these
				// registrations.
				for (PhoneStateCallback handler : handlers) {
					DualSimRouter.SubscriberState state = owner.sessions.get(handler);
					DualSimRouter.sims.get(DualSimRouter.SLOT_PRIMARY - 1)
							.listenPhoneState(state.displayCard,
									PhoneStateListener.LISTEN_NONE);
					DualSimRouter.sims.get(1)
							.listenPhoneState(state.digitalCard,
									PhoneStateListener.LISTEN_NONE);
				}
				DualSimRouter.sims.clear();
				owner.ensureSims();
				// Registers each callback again on the rebuilt helpers with its stored mask.
				for (PhoneStateCallback handler : handlers) {
					DualSimRouter.SubscriberState state = owner.sessions.get(handler);
					DualSimRouter.sims.get(DualSimRouter.SLOT_PRIMARY - 1)
							.listenPhoneState(state.displayCard,
									state.eventMask);
					DualSimRouter.sims.get(1)
							.listenPhoneState(state.digitalCard,
									state.eventMask);
				}
			}
		}
	}
}
