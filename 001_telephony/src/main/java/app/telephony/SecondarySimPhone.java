/*
 * Wraps the second card: it uses the "phone2" TelephonyManager, the "phone2" telephony binder and
 * a second-SIM SmsManager found by reflection. It overrides every SimPhone2 operation to use these
 * handles. Several methods look the manager or binder up again when the field is null, while the
 * simple getters use the field as it stands. Its phone type is derived from the primary manager
 * and is the opposite of it. That inverted type decides the SMS parser and the "phone" extra on
 * call intents.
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
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class SecondarySimPhone extends SimPhone2 {
	/**
	 * The "phone2" telephony service, looked up in the constructor and again by the lazily
	 * checking methods.
	 */
	private TelephonyManager telephonyManager4;
	private SmsManager smsManager3;
	private ITelephony telephonyService2;

	public SecondarySimPhone(int simId, DualTelephony controller) {
		super(simId, controller);
		telephonyManager4 = (TelephonyManager) controller.context
				.getSystemService("phone2");
		Object object = null;
		// SmsManager for the second SIM, obtained through the hidden getDefault(boolean)
		try {
			Method method = SmsManager.class.getMethod("getDefault", Boolean.TYPE);
			object = method.invoke(null, new Object[] { false });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InvocationTargetException e4) {
			e4.printStackTrace();
		}
		if (object == null)
			smsManager3 = null;
		else
			smsManager3 = (SmsManager) object;

		telephonyService2 = ITelephony.Stub.asInterface(ServiceManager
				.getService("phone2"));
	}

	@Override
	public int getPhoneType() {
		// Reads the inherited primary manager and inverts it: a GSM primary gives 2, matching
		// PHONE_TYPE_CDMA, and any other primary gives 1.
		return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM ? 2
				: 1;
	}

	@Override
	public void listen(PhoneStateListener listener, int arg1) {
		if (telephonyManager4 == null) {
			telephonyManager4 = (TelephonyManager) owner.context
					.getSystemService("phone2");
		}
		telephonyManager4.listen(listener, arg1);
	}

	@Override
	public boolean sendTextMessage(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		try {
			smsManager3.sendTextMessage(destinationAddress, scAddress, text,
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
			smsManager3.sendMultipartTextMessage(destination, scAddress, text,
					sentIntents, deliveryIntents);
			return true;
		} catch (Exception ex) {
		}
		return false;
	}

	@Override
	public SmsMessageBase[] createSmsMessages(Object[] objects) {
		int simType = getPhoneType();
		if (simType == TelephonyManager.PHONE_TYPE_CDMA) {
			SmsMessage[] messages = new SmsMessage[objects.length];
			for (int i = 0; i < objects.length; i++) {
				messages[i] = SmsMessage.createFromPdu((byte[]) objects[i]);
			}
			return messages;
		} else {
			com.android.internal.telephony.gsm.SmsMessage[] messages = new com.android.internal.telephony.gsm.SmsMessage[objects.length];
			for (int i = 0; i < objects.length; i++) {
				messages[i] = com.android.internal.telephony.gsm.SmsMessage
						.createFromPdu((byte[]) objects[i]);
			}
			return messages;
		}
	}

	@Override
	public boolean isAvailable() {
		if (telephonyManager4 == null) {
			telephonyManager4 = (TelephonyManager) owner.context
					.getSystemService("phone2");
		}
		return telephonyManager4.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	@Override
	public boolean phoneCall(Context c, String phoneNumber) {
		Uri telUri;
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.CALL");
		telUri = Uri.parse(new StringBuilder().append("tel:")
				.append(phoneNumber).toString());
		localIntent.setData(telUri);
		localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The "phone" extra is what DualSimRouter.onIntentReceived reads: anything other than
		// "CDMA" routes the call to the primary slot.
		int simType = getPhoneType();
		if (simType == TelephonyManager.PHONE_TYPE_CDMA)
			localIntent.putExtra("phone", "CDMA");
		else
			localIntent.putExtra("phone", "GSM");
		DeviceChecks.restrictIntentToPackage(c, localIntent);
		try {
			c.startActivity(localIntent);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	@Override
	public ITelephony getTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager
				.getService("phone2"));
	}

	@Override
	public String getIMEI() {
		if (telephonyManager4 == null) {
			telephonyManager4 = (TelephonyManager) owner.context
					.getSystemService("phone2");
		}
		return telephonyManager4.getDeviceId();
	}

	@Override
	public String getIMSI() {
		if (telephonyManager4 == null) {
			telephonyManager4 = (TelephonyManager) owner.context
					.getSystemService("phone2");
		}
		return telephonyManager4.getSubscriberId();
	}

	@Override
	public void endCall() {
		if (telephonyService2 == null) {
			telephonyService2 = ITelephony.Stub.asInterface(ServiceManager
					.getService("phone2"));
		}
		ReflectUtils2.invokeDeclaredMethod(telephonyService2, "endCall", null, null);
	}

	@Override
	public boolean hangUpCall() {
		if (telephonyService2 == null) {
			telephonyService2 = ITelephony.Stub.asInterface(ServiceManager
					.getService("phone2"));
		}
		// This calls the same "endCall" method as endCall, but passes false and returns the
		// Boolean result.
		boolean isCallActive = (Boolean) ReflectUtils2.invokeDeclaredMethod(telephonyService2, "endCall", false, null);
		return isCallActive;
	}

	@Override
	public boolean isRinging() {
		if (telephonyService2 == null) {
			telephonyService2 = ITelephony.Stub.asInterface(ServiceManager
					.getService("phone2"));
		}
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(telephonyService2, "isRinging", false, null);
	}

	@Override
	public void silenceRinger() {
		if (telephonyService2 == null) {
			telephonyService2 = ITelephony.Stub.asInterface(ServiceManager
					.getService("phone2"));
		}
		ReflectUtils2.invokeDeclaredMethod(telephonyService2, "silenceRinger", null, null);
	}
	
	@Override
	public void answerRingingCall() {
		// Unlike the other call controls, this does not look the binder up again when
		// telephonyService2 is null.
		ReflectUtils2.invokeDeclaredMethod(telephonyService2, "answerRingingCall", null, null);
		return ;
	}

	@Override
	public boolean hasIccCard() {
		// Only UNKNOWN and ABSENT count as no card, so PIN-locked or not-ready cards still report
		// true.
		int simState = getCardState();
		if(simState ==TelephonyManager.SIM_STATE_UNKNOWN || simState ==TelephonyManager.SIM_STATE_ABSENT ){
			return false;
		}
		return true;
	}

	@Override
	public int getCardState() {
		// This getter and the ones after it skip the lazy lookup and use telephonyManager4 as the
		// constructor or an earlier lazy call left it.
		return telephonyManager4.getSimState();
	}

	@Override
	public String getCardOperator() {
		return telephonyManager4.getSimOperator();
	}

	@Override
	public int getCallState() {
		return telephonyManager4.getCallState();
	}

	@Override
	public int getNetworkType() {
		return telephonyManager4.getNetworkType();
	}

	@Override
	public int getDataState() {
		return telephonyManager4.getDataState();
	}

	@Override
	public String getNetworkCountryIso() {
		return telephonyManager4.getNetworkCountryIso();
	}

	@Override
	public String getSimCountryIso() {
		return telephonyManager4.getSimCountryIso();
	}

	@Override
	public String getSimSerialNumber() {
		if (telephonyManager4 == null) {
			telephonyManager4 = (TelephonyManager) owner.context
					.getSystemService("phone2");
		}
		return telephonyManager4.getSimSerialNumber();
	}
}
