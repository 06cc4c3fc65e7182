package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.util.ArrayList;

/**
 * DualPhoneStateReceiver for the plain "android.intent.action.PHONE_STATE" broadcast: the slot comes
 * from the broadcast's 0-based "slot" extra and is handed on as the 1-based "phoneIdKey" of the dual
 * broadcast, so the stored states, listeners and replay are those of DualPhoneStateReceiver.
 */
public class PhoneStateReceiver extends DualPhoneStateReceiver {

	public PhoneStateReceiver(ArrayList<TorvetraDualPhone> phones) {
		super(phones);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
			int slot = intent.getIntExtra("slot", intent.getIntExtra(SubscriptionManager.EXTRA_SLOT_INDEX, 0));
			Intent dual = new Intent(intent).setAction("android.intent.action.DUAL_PHONE_STATE");
			dual.putExtra("phoneIdKey", slot + 1);
			super.onReceive(context, dual);
		}
	}
}
