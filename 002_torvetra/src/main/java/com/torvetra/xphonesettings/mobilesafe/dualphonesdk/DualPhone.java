/*
 * Wraps one SIM slot of a dual-SIM device, chosen by index, behind the TorvetraDualPhone
 * interface. The constructor resolves three handles up front: the ITelephony binder for call
 * control, a per-slot TelephonyManager for state queries, and the ISms binder for sending texts.
 * Each getter caches its handle once it is found. Most state queries try the TelephonyManager
 * first and, if that throws, repeat the call of the same name by reflection on the multi-SIM
 * manager. Call control and SMS go through reflection on the binders, and dialing goes through
 * activity intents.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.DeviceChecks;
import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import app.telephony.ReflectUtils2;

public class DualPhone extends TorvetraDualPhone {

	protected ITelephony iTelephony;
	protected final Context context;
	protected ISms sms;
	protected TelephonyManager telephonyManager;
	protected Object msimManager;
	protected Class<?>[] intParamTypes = new Class<?>[] { int.class };
	private final DualTelephonyImpl3 owner;
	private Method sendMultipartTextMethod;
	private Method sendTextMethod;
	/**
	 * Passed as the first argument of both ISms send calls.
	 */
	private final String packageName;


	/**
	 * index must be set before the three getters run, since each one picks its service by slot.
	 */
	public DualPhone(int cardId, DualTelephonyImpl3 owner) {

		index = cardId;
		this.context = owner.appContext;
		this.owner = owner;
		packageName = owner.appContext.getPackageName();

		getTelephony();
		getTelephonyManager();

		getSms();
	}


	protected ITelephony getTelephony() {
		if (iTelephony == null) {

			// Slot 0 falls back to the plain "phone" service when "phone.0" yields nothing, while
			// slot 1 has no fallback. A null result is not cached, so the lookup repeats on the
			// next call.
			if (this.index == 0) {

				iTelephony = (ITelephony) ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.0");
				if (null == iTelephony) {
					iTelephony = (ITelephony) ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone");
				}

			} else {
				iTelephony = iTelephony = (ITelephony) ReflectUtils2
						.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.1");
			}
		}
		return iTelephony;
	}


	@Override
	public void answerRingingCall() throws RemoteException {
		// The reflected result is discarded; hangUpCall is the variant that returns it.
		ReflectUtils2.invokeDeclaredMethod(getTelephony(), "answerRingingCall", null, null);
	}


	protected ISms getSms() {
		// checkService returns null when the service is absent, and asInterface passes that null
		// on. A null handle is looked up again on the next call.
		if (sms == null) {
			if (this.index == 0) {
				sms = ISms.Stub.asInterface(ServiceManager.checkService("isms.0"));
			} else {
				sms = ISms.Stub.asInterface(ServiceManager.checkService("isms.1"));
			}
		}

		return sms;
	}


	protected TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {

			// The multi-SIM manager is preferred: its getTelephonyManager(int) is called by
			// reflection with 0 for slot 0 and 1 for any other index.
			getMsimManager();
			if (msimManager != null) {
				if (this.index == 0) {
					telephonyManager = (TelephonyManager) ReflectUtils2.invokeDeclaredMethod(msimManager, "getTelephonyManager", null,
							new Class[] { int.class }, 0);
				} else {
					telephonyManager = (TelephonyManager) ReflectUtils2.invokeDeclaredMethod(msimManager, "getTelephonyManager", null,
							new Class[] { int.class }, 1);

				}
			} else {
				// Without a multi-SIM manager, the per-slot services phone.0 or phone.1 are tried.
				if (this.index == 0) {
					telephonyManager = (TelephonyManager) this.context.getSystemService("phone.0");
				} else {
					telephonyManager = (TelephonyManager) this.context.getSystemService("phone.1");
				}
			}
		}

		// Failed to find dual system service, get normal.
		if (telephonyManager == null) {
			// If this fallback is taken for both slots, they share one default manager and their
			// queries return the same values.
			telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		}

		return telephonyManager;
	}


	protected Object getMsimManager() {
		if (msimManager == null) {
			// Tries the phone_msim system service first, then MSimTelephonyManager.getDefault() by
			// reflection. If both fail the result is null, and both are tried again on the next
			// call.
			msimManager = this.context.getSystemService("phone_msim");
		}
		if (msimManager == null) {
			try {
				Class<?> msimTelephonyManagerCls = Class.forName("android.telephony.MSimTelephonyManager");
				Method getDefault = msimTelephonyManagerCls.getMethod("getDefault", new Class[0]);
				msimManager = getDefault.invoke(null, new Object[0]);
			} catch (Exception e) {
			}
		}
		return msimManager;
	}


	@Override
	public void dailPhone(Context context, String number) {
		// %23 is turned back into # so encoded service codes reach the dialer as typed. DIAL only
		// opens the dialer with the number; it does not place the call.
		Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number.replaceAll("%23", "#"), null));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void endCall() throws RemoteException {
		ReflectUtils2.invokeDeclaredMethod(getTelephony(), "endCall", null, null);
	}


	@Override
	public int getCallState() throws RemoteException {
		int callState;

		try {
			// The state getters below share this pattern. The TelephonyManager call is tried first
			// and, on any exception, the method of the same name is invoked on the multi-SIM
			// manager with index as its int argument, which selects this slot.
			callState = getTelephonyManager().getCallState();
		} catch (Exception e) {
			callState = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getCallState", Integer.valueOf(0),
					intParamTypes, index)).intValue();
		}

		return callState;
	}


	@Override
	public String getCardOperator() {
		String operator = "";

		try {
			operator = getTelephonyManager().getSimOperator();
		} catch (Exception e) {
			operator = ((String) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimOperator", "", intParamTypes, index));
		}

		return operator;
	}


	@Override
	public int getCardState() {
		int simState;

		try {
			simState = getTelephonyManager().getSimState();
		} catch (Exception e) {
			simState = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimState", Integer.valueOf(0),
					intParamTypes, index)).intValue();
		}

		return simState;
	}


	@Override
	public int getDataState() {
		int dataState;

		try {
			dataState = getTelephonyManager().getDataState();
		} catch (Exception e) {
			// Unlike the other fallbacks, this one passes no parameter types and no index, so it
			// asks the multi-SIM manager for a state that is not tied to a slot.
			dataState = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getDataState", Integer.valueOf(0), null))
					.intValue();
		}

		return dataState;
	}


	@Override
	public String getIMEI() {
		String deviceId = null;

		try {
			deviceId = getTelephonyManager().getDeviceId();
		} catch (Exception e) {
			deviceId = ((String) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getDeviceId", "", intParamTypes, index));
		}

		return deviceId;
	}


	@Override
	public String getIMSI() {
		String imsi;

		try {
			imsi = getTelephonyManager().getSubscriberId();
		} catch (Exception e) {
			imsi = (String) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSubscriberId", "", intParamTypes, index);
		}

		return imsi;
	}


	@Override
	public String getNetworkCountryIso() {
		// There is no reflective fallback here, so an exception from the TelephonyManager reaches
		// the caller; getSimCountryIso behaves the same way.
		return getTelephonyManager().getNetworkCountryIso();
	}


	@Override
	public int getNetworkType() {
		int networkType;

		try {
			networkType = getTelephonyManager().getNetworkType();
		} catch (Exception e) {
			networkType = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getNetworkType", Integer.valueOf(0),
					intParamTypes, index)).intValue();
		}

		return networkType;
	}


	@Override
	public int getPhoneType() {
		int phoneType = 0;
		try {
			phoneType = getTelephonyManager().getPhoneType();
		} catch (Exception e) {
			phoneType = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getPhoneType", Integer.valueOf(0),
					new Class[] { Integer.TYPE }, index)).intValue();
		}

		return phoneType;
	}


	@Override
	public String getSimCountryIso() {
		return getTelephonyManager().getSimCountryIso();
	}


	@Override
	public String getSimSerialNumber() {
		String simSerialNumber;

		try {
			simSerialNumber = getTelephonyManager().getSimSerialNumber();
		} catch (Exception e) {
			simSerialNumber = ((String) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimSerialNumber", "", intParamTypes,
					index));
		}

		return simSerialNumber;
	}


	/**
	 * The parser is chosen by this slot's phone type: CDMA uses the cdma SmsMessage and any other
	 * type the gsm one. Each pdus entry must be a byte[], and an empty array yields an empty
	 * result.
	 */
	public SmsMessageBase[] getSmsMessage(Object pdus[]) {
		SmsMessageBase[] msgs;

		if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			msgs = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		} else {
			msgs = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				msgs[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		}

		return msgs;
	}


	@Override
	public ITelephony getTelephonyService() {
		return getTelephony();
	}


	@Override
	public boolean hangUpCall() throws RemoteException {
		// Uses the same reflected endCall as endCall(), but returns its result as a boolean.
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(getTelephony(), "endCall", false, null);
	}


	@Override
	public boolean hasIccCard() {
		int cardState = getCardState();
		// Any state other than UNKNOWN or ABSENT counts as a card. A locked card, for example
		// PIN_REQUIRED, is present here while isAvailable reports false, because isAvailable
		// accepts only READY.
		boolean hasIccCard = (cardState != TelephonyManager.SIM_STATE_UNKNOWN)
				&& (cardState != TelephonyManager.SIM_STATE_ABSENT);

		return hasIccCard;
	}


	@Override
	public boolean isAvailable() {
		int simState;

		try {
			simState = getTelephonyManager().getSimState();
		} catch (Exception e) {
			simState = ((Integer) ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimState", Integer.valueOf(0),
					intParamTypes, index)).intValue();
		}

		return TelephonyManager.SIM_STATE_READY == simState;
	}


	@Override
	public boolean isRinging() throws RemoteException {
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(getTelephony(), "isRinging", false, null);
	}


	@Override
	public void listen(PhoneStateListener listener, int events) {
		try {
			getTelephonyManager().listen(listener, events);
		} catch (Exception e) {

			// The fallback passes only the listener and event mask, with no slot index.
			ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "listen", null, new Class[] { PhoneStateListener.class, int.class },
					listener, events);
		}

	}


	@Override
	public boolean phoneCall(Context context, String phoneNumber) {
		Intent callIntent = new Intent();
		callIntent.setAction(Intent.ACTION_CALL);
		// %23 is decoded as in dailPhone. NEW_TASK is set because the context may not be an
		// activity. Both extras carry index, so a receiver reading either key sees this slot.
		callIntent.setData(Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.putExtra("callId", index);
		callIntent.putExtra("slot_id", index);
		DeviceChecks.restrictIntentToPackage(context, callIntent);
		try {
			context.startActivity(callIntent);
			// true only means the activity start did not throw, not that a call connected.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}


	@Override
	public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		try {
			// The Method is looked up once and cached. If ISms on the device lacks this exact
			// signature (three Strings, then three Lists), the lookup throws and false is
			// returned.
			if (sendMultipartTextMethod == null) {

				sendMultipartTextMethod = ISms.class.getDeclaredMethod("sendMultipartText", String.class, String.class,
						String.class, List.class, List.class, List.class);
			}

			// If getSms() returned null, invoke throws for this instance method and the result is
			// false.
			sendMultipartTextMethod.invoke(getSms(), packageName, destinationAddress, scAddress, parts, sentIntents,
					deliveryIntents);

		} catch (Exception e) {
			return false;
		}

		return true;
	}


	@Override
	public boolean sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {

		try {
			if (sendTextMethod == null) {
				sendTextMethod = ISms.class.getDeclaredMethod("sendText", String.class, String.class, String.class,
						String.class, PendingIntent.class, PendingIntent.class);
			}

			// Uses the same caching and failure handling as the multipart send: any exception
			// yields false.
			sendTextMethod.invoke(getSms(), packageName, destAddr, scAddr, text, sentIntent, deliveryIntent);
		} catch (Exception e) {
			return false;
		}

		return true;
	}


	@Override
	public void silenceRinger() throws RemoteException {
		ReflectUtils2.invokeDeclaredMethod(getTelephony(), "silenceRinger", null, null);
	}

}
