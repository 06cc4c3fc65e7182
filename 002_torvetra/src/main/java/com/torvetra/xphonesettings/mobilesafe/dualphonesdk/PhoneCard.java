package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceChecks;
import app.telephony.SubscriptionUtil;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.util.ArrayList;

/**
 * One SIM slot of the subscription-based managers (DualPhoneTelephony, DualSimTelephonyImpl): every
 * read and send goes through the subscription that sits in slot index; a slot with no active
 * subscription reads as an absent card.
 */
public class PhoneCard extends TorvetraDualPhone {

	protected final Context context;

	public PhoneCard(int index, DualPhoneTelephony owner) {
		this(index, owner.context);
	}

	public PhoneCard(int index, DualSimTelephonyImpl owner) {
		this(index, owner.appContext);
	}

	protected PhoneCard(int index, Context context) {
		this.index = index;
		this.context = context;
	}

	/** The subscription id of this slot, or INVALID_SUBSCRIPTION_ID when the slot is empty. */
	protected int getSubId() {
		return SubscriptionUtil.getSubIdForSlot(index);
	}

	/** The slot's own TelephonyManager; null when the slot holds no subscription. */
	protected TelephonyManager getTelephonyManager() {
		int subId = getSubId();
		if (!SubscriptionManager.isValidSubscriptionId(subId)) {
			return null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.createForSubscriptionId(subId);
	}

	private TelecomManager getTelecomManager() {
		return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	}

	@Override
	public void answerRingingCall() {
		getTelecomManager().acceptRingingCall();
	}

	@Override
	public void dailPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.replaceAll("%23", "#"), null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endCall() {
		getTelecomManager().endCall();
	}

	@Override
	public boolean hangUpCall() {
		return getTelecomManager().endCall();
	}

	@Override
	public boolean isRinging() {
		return getTelecomManager().isRinging();
	}

	@Override
	public void silenceRinger() {
		getTelecomManager().silenceRinger();
	}

	@Override
	public int getCallState() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
	}

	@Override
	public String getCardOperator() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getSimOperator();
	}

	/** The SIM state of the slot itself, so an empty or locked slot reads as such. */
	@Override
	public int getCardState() {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState(index);
	}

	@Override
	public int getDataState() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? TelephonyManager.DATA_DISCONNECTED : tm.getDataState();
	}

	@Override
	public String getIMEI() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getImei(index);
	}

	@Override
	public String getIMSI() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getSubscriberId();
	}

	@Override
	public int getNetworkType() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
	}

	@Override
	public int getPhoneType() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
	}

	@Override
	public String getSimSerialNumber() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getSimSerialNumber();
	}

	@Override
	public String getNetworkCountryIso() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getNetworkCountryIso();
	}

	@Override
	public String getSimCountryIso() {
		TelephonyManager tm = getTelephonyManager();
		return tm == null ? "" : tm.getSimCountryIso();
	}

	@Override
	public ITelephony getTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
	}

	/** ICC present: any state but ABSENT and UNKNOWN; isAvailable needs READY. */
	@Override
	public boolean hasIccCard() {
		int state = getCardState();
		return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
	}

	@Override
	public boolean isAvailable() {
		return getCardState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public void listen(PhoneStateListener listener, int events) {
		TelephonyManager tm = getTelephonyManager();
		if (tm != null) {
			tm.listen(listener, events);
		}
	}

	/** ACTION_CALL carrying this slot and its subscription; false when the call can't be started. */
	@Override
	public boolean phoneCall(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number.replaceAll("%23", "#"), null));
		intent.putExtra("com.android.phone.extra.slot", index);
		intent.putExtra("slot", index);
		intent.putExtra("subscription", getSubId());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DeviceChecks.restrictIntentToPackage(context, intent);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent) {
		try {
			SmsManager.getSmsManagerForSubscriptionId(getSubId()).sendTextMessage(destinationAddress, scAddress,
					text, sentIntent, deliveryIntent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		try {
			SmsManager.getSmsManagerForSubscriptionId(getSubId()).sendMultipartTextMessage(destinationAddress,
					scAddress, parts, sentIntents, deliveryIntents);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
