/*
 * Replays both slots' recorded call states, with an empty number, to a listener that
 * DualPhoneStateReceiver sends as message 1.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.os.Handler;
import android.os.Message;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;

class PhoneStateHandler extends Handler {
	final DualPhoneStateReceiver receiver;

	PhoneStateHandler(DualPhoneStateReceiver r) {
		// The no-argument Handler constructor binds to the current thread's Looper, so the
		// receiver must be built on a thread that has one.
		super();
		receiver = r;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			TorvetraDualPhoneStateListener listener = (TorvetraDualPhoneStateListener) msg.obj;
			listener.onCallStateChanged(receiver.callStates[0], "", 0);
			listener.onCallStateChanged(receiver.callStates[1], "", 1);
		}
	}
}
