/*
 * Implements one card on the default telephony services: the standard SmsManager, the "phone"
 * TelephonyManager and the "phone" ITelephony binder. State queries go straight to the
 * TelephonyManager. Call control goes through ReflectUtils2 on the binder, and calls and dialing
 * are started with intents. SecondarySimPhone extends it and reuses the inherited telephonyManager
 * to derive its own phone type.
 */
package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephony;

import java.util.ArrayList;

public class SimPhone2 extends TorvetraDualPhone {
	protected SmsManager smsManager;
	protected ITelephony telephonyService;
	protected TelephonyManager telephonyManager;
	/**
	 * The controller that created this card; its context is used to look up system services again.
	 */
	DualTelephony owner;

	public SimPhone2(int index, DualTelephony owner) {
		this.index = index;
		this.owner = owner;
		telephonyService = ITelephony.Stub.asInterface(ServiceManager
				.checkService(Context.TELEPHONY_SERVICE));
		smsManager = SmsManager.getDefault();
		telephonyManager = (TelephonyManager) owner.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public int getPhoneType() {
		return telephonyManager.getPhoneType();
	}

	@Override
	public void dailPhone(Context mContext, String pkName) {
		// "%23" is turned back into "#", so "*%2306%23" dials "*#06#". ACTION_DIAL only opens the
		// dialer, and a failure to start it is printed, not returned.
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.fromParts("tel", pkName.replaceAll("%23", "#"), null));
		try {
			mContext.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void listen(PhoneStateListener listener, int arg1) {
		telephonyManager.listen(listener, arg1);
	}

	@Override
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		try {
			smsManager.sendTextMessage(destinationAddress, scAddress, text,
					sentIntent, deliveryIntent);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public boolean sendMultipartTextMessage(String destination, String scAddress,
			ArrayList<String> text, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents) {
		try {
			smsManager.sendMultipartTextMessage(destination, scAddress, text,
					sentIntents, deliveryIntents);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	public SmsMessageBase[] createSmsMessages(Object[] pdus) {
		// CDMA phones parse with the CDMA SmsMessage; every other type falls to the GSM parser.
		// Each element must be a byte[].
		int simType = getPhoneType();
		if (simType == TelephonyManager.PHONE_TYPE_CDMA) {
			SmsMessage[] messages = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			return messages;
		} else {
			com.android.internal.telephony.gsm.SmsMessage[] messages = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				messages[i] = com.android.internal.telephony.gsm.SmsMessage
						.createFromPdu((byte[]) pdus[i]);
			}
			return messages;
		}
	}

	@Override
	public boolean isAvailable() {
		// The manager is looked up again if it is null, so availability can still be checked.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) owner.context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public boolean phoneCall(Context mContext, String phoneNumber) {
		Uri telUri;
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.CALL");
		telUri = Uri.parse(new StringBuilder().append("tel:").append(phoneNumber).toString());
		localIntent.setData(telUri);
		// FLAG_ACTIVITY_NEW_TASK lets the call start from a non-activity context, such as the
		// application context the router keeps.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int simType = getPhoneType();
		if (simType == TelephonyManager.PHONE_TYPE_CDMA)
			localIntent.putExtra("phone", "CDMA");
		else
			localIntent.putExtra("phone", "GSM");
		DeviceChecks.restrictIntentToPackage(mContext, localIntent);
		try {
			mContext.startActivity(localIntent);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public ITelephony getTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
	}

	@Override
	public String getIMEI() {
		return telephonyManager.getDeviceId();
	}

	@Override
	public String getIMSI() {
		return telephonyManager.getSubscriberId();
	}

	@Override
	public void endCall() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		ReflectUtils2.invokeDeclaredMethod(telephonyService, "endCall", null, null);
	}

	@Override
	public boolean hangUpCall() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		// The same "endCall" method as endCall, but the Boolean result is returned; false is
		// passed where endCall passes null.
		boolean isCallActive = (Boolean) ReflectUtils2.invokeDeclaredMethod(telephonyService, "endCall", false, null);
		return isCallActive;
	}      

	@Override
	public boolean isRinging() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(telephonyService, "isRinging", false, null);
	}

	@Override
	public void silenceRinger() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		ReflectUtils2.invokeDeclaredMethod(telephonyService, "silenceRinger", null, null);
	}

	@Override
	public void answerRingingCall() {
		ReflectUtils2.invokeDeclaredMethod(telephonyService, "answerRingingCall", null, null);
		return ;
	}

	@Override
	public boolean hasIccCard() {
		// Cards that are PIN-locked, not ready or READY count as present; only UNKNOWN and ABSENT
		// give false.
		int simState = getCardState();
		if(simState ==TelephonyManager.SIM_STATE_UNKNOWN || simState ==TelephonyManager.SIM_STATE_ABSENT ){
			return false;
		}
		return true;
	}

	@Override
	public int getCardState() {
		return telephonyManager.getSimState();
	}

	@Override
	public String getCardOperator() {
		return telephonyManager.getSimOperator();
	}

	@Override
	public int getCallState() {
		return telephonyManager.getCallState();
	}

	@Override
	public int getNetworkType() {
		return telephonyManager.getNetworkType();
	}

	@Override
	public int getDataState() {
		return telephonyManager.getDataState();
	}

	@Override
	public String getNetworkCountryIso() {
		return telephonyManager.getNetworkCountryIso();
	}

	@Override
	public String getSimCountryIso() {
		return telephonyManager.getSimCountryIso();
	}

	@Override
	public String getSimSerialNumber() {
		return telephonyManager.getSimSerialNumber();
	}
}
