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

import java.util.ArrayList;

/**
 * SIM helper backed by the default telephony manager, the default SMS manager and the "phone"
 * service.
 */
public class SimPhone2 extends TelephonyHelper {
	protected SmsManager smsManager;
	protected ITelephony telephonyService;
	protected TelephonyManager telephonyManager;
	DualSimRouter owner;

	public SimPhone2(int simIndex, DualSimRouter owner) {
		this.simIndex = simIndex;
		this.owner = owner;
		telephonyService = ITelephony.Stub.asInterface(ServiceManager
				.checkService(Context.TELEPHONY_SERVICE));
		smsManager = SmsManager.getDefault();
		telephonyManager = (TelephonyManager) owner.context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns the phone type. createSmsMessages and canSendSms compare it with PHONE_TYPE_CDMA.
	 */
	@Override
	public int getSimCount() {
		return telephonyManager.getPhoneType();
	}

	@Override
	public void setSmsPackage(Context mContext, String pkName) {
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + pkName));
		try {
			mContext.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int arg1) {
		telephonyManager.listen(listener, arg1);
	}

	@Override
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		// Any exception from the send becomes false, and nothing is rethrown.
		try {
			smsManager.sendTextMessage(destinationAddress, scAddress, text,
					sentIntent, deliveryIntent);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public boolean sendMultipartMessage(String destination, String scAddress,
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

	/**
	 * Each PDU is parsed with the CDMA or GSM parser according to the phone type. Every element
	 * must be a byte[].
	 */
	public SmsMessageBase[] createSmsMessages(Object[] pdus) {
		int simType = getSimCount();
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
	public boolean isRadioOn() {
		// The manager is fetched again if it is null.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) owner.context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Returns true only when the SIM state is READY.
		return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public boolean canSendSms(Context mContext, String phoneNumber) {
		Uri telUri;
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.CALL");
		// DualSimRouter.onIntentReceived reads the "phone" extra set below to pick the slot.
		telUri = Uri.parse(new StringBuilder().append("tel:").append(phoneNumber).toString());
		localIntent.setData(telUri);
		// NEW_TASK is required because mContext may not be an Activity.
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int simType = getSimCount();
		if (simType == TelephonyManager.PHONE_TYPE_CDMA)
			localIntent.putExtra("phone", "CDMA");
		else
			localIntent.putExtra("phone", "GSM");
		DeviceChecks.restrictIntentToPackage(mContext, localIntent);
		try {
			// Returns false when the activity cannot be started.
			mContext.startActivity(localIntent);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public ITelephony getTelephony() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
	}

	@Override
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	@Override
	public String getSubscriberId2() {
		return telephonyManager.getSubscriberId();
	}

	@Override
	public void endCall2() {
		// checkService may find no binder and leave this null, so the lookup is retried on each
		// call.
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		telephonyService.endCall();
	}

	@Override
	public boolean isCallActive() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		boolean isCallActive = telephonyService.endCall();
		return isCallActive;
	}      

	@Override
	public boolean isRinging2() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		return telephonyService.isRinging();
	}

	@Override
	public void answerRingingCall2() {
		if (telephonyService == null) {
			telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
		}
		telephonyService.silenceRinger();
	}

	@Override
	public void enableRadio() {
		telephonyService.answerRingingCall();
		return ;
	}

	@Override
	public boolean isDataEnabled() {
		int dataState = getNetworkType2();
		if(dataState ==TelephonyManager.DATA_DISCONNECTED || dataState ==TelephonyManager.SIM_STATE_ABSENT ){
			return false;
		}
		return true;
	}

	@Override
	public int getNetworkType2() {
		return telephonyManager.getSimState();
	}

	@Override
	public String getNetworkOperator() {
		return telephonyManager.getSimOperator();
	}

	@Override
	public int getSimState2() {
		return telephonyManager.getCallState();
	}

	@Override
	public int getPhoneType2() {
		return telephonyManager.getNetworkType();
	}

	@Override
	public int getCallState2() {
		return telephonyManager.getDataState();
	}

	@Override
	public String getNetworkCountry() {
		return telephonyManager.getNetworkCountryIso();
	}

	@Override
	public String getSimCountry() {
		return telephonyManager.getSimCountryIso();
	}

	@Override
	public String getSimSerial() {
		return telephonyManager.getSimSerialNumber();
	}
}
