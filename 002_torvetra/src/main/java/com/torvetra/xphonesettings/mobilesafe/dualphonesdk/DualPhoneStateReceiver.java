/*
 * Tracks call state for two SIM slots from a dual-phone broadcast and passes each change to
 * registered listeners. onReceive turns the broadcast's state string and one-based slot number
 * into a zero-based slot, records the state in callStates, then calls every listener.
 * updateListener registers a listener and, through PhoneStateHandler, replays both slots' last
 * recorded states to it 300 ms later. callStates is the state that the receiver and that handler
 * share.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;

import java.util.ArrayList;

public class DualPhoneStateReceiver extends BroadcastReceiver {
	private final ArrayList<TorvetraDualPhone> phones;
	private final ArrayList<TorvetraDualPhoneStateListener> listeners;
	private final Handler handler = new PhoneStateHandler(this);
	/**
	 * Last call state per slot, indexes 0 and 1, both idle until a broadcast arrives;
	 * PhoneStateHandler reads it when replaying to a new listener.
	 */
	final int[] callStates;

	public DualPhoneStateReceiver(final ArrayList<TorvetraDualPhone> phones) {
		super();
		this.phones = phones;
		listeners = new ArrayList<TorvetraDualPhoneStateListener>();
		callStates = new int[] { TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_IDLE };
	}

	/**
	 * Matching ignores case; a missing or unrecognised state string counts as idle.
	 */
	private int parseCallState(final String curState) {
		int state;
		if (TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(curState)) {
			state = TelephonyManager.CALL_STATE_RINGING;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equalsIgnoreCase(curState)) {
			state = TelephonyManager.CALL_STATE_IDLE;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equalsIgnoreCase(curState)) {
			state = TelephonyManager.CALL_STATE_OFFHOOK;
		} else {
			state = TelephonyManager.CALL_STATE_IDLE;
		}
		return state;
	}

	public ArrayList<TorvetraDualPhoneStateListener> getListeners() {
		return listeners;
	}

	public void updateListener(TorvetraDualPhoneStateListener listener, final int events) {
		// An event mask without LISTEN_CALL_STATE unregisters the listener; a listener that is
		// already present is neither added twice nor replayed again.
		if ((events & PhoneStateListener.LISTEN_CALL_STATE) == 0) {
			if (listeners.contains(listener))
				listeners.remove(listener);
		} else if (!listeners.contains(listener)) {
			listeners.add(listener);
			final Message msg = handler.obtainMessage(1, listener);
			handler.sendMessageDelayed(msg, 300L);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.DUAL_PHONE_STATE".equals(intent.getAction())) {
			// 响应数据的处理
			int state = parseCallState(intent.getStringExtra("state"));
			String incomingNumber = intent.getStringExtra("incoming_number");
			// Example: phoneIdKey 2 gives slot 1, while 1 or a missing extra gives 0, and 5 gives
			// 4, which the range check resets to 0. If the first phone is unavailable and the
			// second is available, the extra is ignored and slot 1 is used. phones must hold at
			// least two entries.
			int slot = intent.getIntExtra("phoneIdKey", 1);
			
			boolean isSlot1 = phones.get(0).isAvailable();
			boolean isSlot2 = phones.get(1).isAvailable();
			/*
			 * 卡1不可用而卡2可用时，当作从2卡发出来的广播处理
			 */
			if(!isSlot1 && isSlot2){
				slot = 1;
			} else {
				slot -= 1;
			}
			if ((slot < 0) || (slot > 1)) {
				slot = 0;
			}
			callStates[slot] = state;
			for (TorvetraDualPhoneStateListener listener : this.listeners) {
				listener.onCallStateChanged(state, incomingNumber, slot);
			}
		}
	}
}
