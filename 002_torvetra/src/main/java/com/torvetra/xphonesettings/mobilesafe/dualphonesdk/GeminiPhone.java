/*
 * Drives one SIM slot of a dual-SIM phone whose framework offers per-slot variants of
 * TelephonyManager and ITelephony calls, with a Gemini suffix and an extra int slot argument. The
 * slot index set in the constructor is the only per-instance selector: getSlotId returns it, and
 * every reflective call, SMS send and call intent passes it along. Read-only queries go through
 * the cached TelephonyManager. Call control goes through the ITelephony binder, which is looked up
 * again when the cached reference is null. SMS sends use the static GeminiSmsManager methods and
 * report success as the absence of an exception.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gemini.GeminiSmsManager;

import app.telephony.DeviceChecks;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.util.ArrayList;
import app.telephony.ReflectUtils2;

public class GeminiPhone extends TorvetraDualPhone {
	protected SmsManager smsManager;
	/**
	 * Binder proxy to the phone service; it is null when the lookup finds no service, so the
	 * call-control methods resolve it again before use.
	 */
	protected ITelephony telephony;
	protected TelephonyManager telephonyManager;
	DualSimTelephony4 dualSim;

	public GeminiPhone(int i, DualSimTelephony4 paramDualSimTelephony) {
		this.index = i;
		this.dualSim = paramDualSimTelephony;
		this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		this.smsManager = SmsManager.getDefault();
		this.telephonyManager = (TelephonyManager)paramDualSimTelephony.context.getSystemService("phone");
	}

	/** The same card for the SIMInfo-based Gemini manager, which also offers its context. */
	public GeminiPhone(int i, DualSimTelephony5 owner) {
		this.index = i;
		this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		this.smsManager = SmsManager.getDefault();
		this.telephonyManager = (TelephonyManager) owner.context.getSystemService("phone");
	}

	/**
	 * Every Gemini call below takes this value as its slot argument; because the method is
	 * protected, a subclass can remap slots by overriding it.
	 */
	protected int getSlotId() {
		return this.index;
	}

	public void answerRingingCall() throws RemoteException {

        if(telephony==null){
            telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));;
        }
		// Calls answerRingingCallGemini by name on the binder, with the slot as the only int
		// argument.
		ReflectUtils2.invokeDeclaredMethod(telephony, "answerRingingCallGemini", null, new Class[] { int.class }, getSlotId());
	}

	/**
	 * Only opens the dialer with the number filled in; it does not place the call. %23 is turned
	 * back into #, e.g. "12%2334" becomes "12#34". A failure to start the activity is printed and
	 * ignored.
	 */
	public void dailPhone(Context paramContext, String paramString) {
		Intent localIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", paramString.replaceAll("%23", "#"), null));
		try {
			paramContext.startActivity(localIntent);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public void endCall() throws RemoteException {
        if(telephony==null){
            telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));;
        }
		// Makes the same endCallGemini call as hangUpCall but discards its result.
		ReflectUtils2.invokeDeclaredMethod(telephony, "endCallGemini", false, new Class[] { int.class }, getSlotId());
	}

	public int getCallState() throws RemoteException {
		// Looks up getCallStateGemini on the TelephonyManager by name and unboxes the Integer
		// result; the other single-value getters below follow the same pattern with a different
		// method name.
		return ((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getCallStateGemini", 0, new Class[] { int.class }, getSlotId()));
	}

	public String getCardOperator() {
		return ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSimOperatorGemini", "", new Class[] { int.class }, getSlotId()));
	}

	public int getCardState() {
		return ((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, getSlotId()));
	}

	public int getDataState() {
		return ((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getDataStateGemini", 0, new Class[] { int.class }, getSlotId()));
	}

	/**
	 * Unlike the plain getters, the identifier getters catch any Throwable from the reflective
	 * call and return "" in that case.
	 */
	public String getIMEI() {
		String str1 = "";
		try {
			String str2 = ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getDeviceIdGemini", "", new Class[] { int.class }, getSlotId()));
			str1 = str2;

		} catch (Throwable localThrowable) {
		}

		return str1;
	}

	public String getIMSI() {
		String str1 = "";
		try {
			String str2 = ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSubscriberIdGemini", "", new Class[] { int.class }, getSlotId()));
			str1 = str2;
		} catch (Throwable localThrowable) {
		}
		return str1;
	}

	public String getNetworkCountryIso() {
		return ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getNetworkCountryIsoGemini", "", new Class[] { int.class }, getSlotId()));
	}

	public int getNetworkType() {
		return ((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getNetworkTypeGemini", 0, new Class[] { int.class }, getSlotId()));
	}

	public int getPhoneType() {
		return ((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getPhoneTypeGemini", 0, new Class[] { int.class }, getSlotId()));
	}

	public String getSimCountryIso() {
		return ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSimCountryIsoGemini", "", new Class[] { int.class }, getSlotId()));
	}

	public String getSimSerialNumber() {
		String str1 = "";
		try {
			String str2 = ((String) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSimSerialNumberGemini", "", new Class[] { int.class }, getSlotId()));
			str1 = str2;
		} catch (Throwable localThrowable) {
		}
		return str1;
	}

	/**
	 * Each element of paramArrayOfObject must be a byte[] PDU. The output holds one parsed message
	 * per PDU in the same order, and an empty input yields an empty array. getPhoneType is queried
	 * on every call, so the parser follows the slot's current radio type.
	 */
	public SmsMessageBase[] getSmsMessage(Object[] paramArrayOfObject) {
		Object localObject2;
		// phone type 2 is CDMA; everything else is parsed as GSM
		if (getPhoneType() == 2) {
			SmsMessage[] arrayOfSmsMessage = new SmsMessage[paramArrayOfObject.length];
			int k = paramArrayOfObject.length;
			for (int m = 0; m < k; m++) {
				arrayOfSmsMessage[m] = SmsMessage.createFromPdu((byte[]) paramArrayOfObject[m]);
			}
			localObject2 = arrayOfSmsMessage;
		} else {
			com.android.internal.telephony.gsm.SmsMessage[] arrayOfSmsMessage2 = new com.android.internal.telephony.gsm.SmsMessage[paramArrayOfObject.length];
			int n = paramArrayOfObject.length;
			for (int i1 = 0; i1 < n; i1++){
				arrayOfSmsMessage2[i1] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[]) paramArrayOfObject[i1]);
			}
			localObject2 = arrayOfSmsMessage2;
		}
		// The cast holds because the CDMA and GSM SmsMessage classes both extend SmsMessageBase
		// and Java arrays are covariant.
		return (SmsMessageBase[])localObject2;
	}

	/**
	 * Performs a new lookup on each call and leaves the telephony field unchanged.
	 */
	public ITelephony getTelephonyService() {
		return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
	}

	public boolean hangUpCall() throws RemoteException {
		if(telephony==null){
			telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));;
		}
		// Unboxes the Boolean that endCallGemini returns, so the caller learns whether the
		// framework reported that a call ended.
		return ((Boolean) ReflectUtils2.invokeDeclaredMethod(telephony, "endCallGemini", false, new Class[] { int.class }, getSlotId()));
	}

	/**
	 * Any state except UNKNOWN or ABSENT counts as a card. A locked card (PIN_REQUIRED) is
	 * therefore present here, while isAvailable, which requires READY, reports false for it.
	 */
	public boolean hasIccCard() {
		int i = getCardState();
		if((i== TelephonyManager.SIM_STATE_UNKNOWN) || (i== TelephonyManager.SIM_STATE_ABSENT)){
			return false;
		}
		return true;
	}


	public boolean isAvailable() {
		if(((Integer) ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, getSlotId())) == TelephonyManager.SIM_STATE_READY){
			return true;
		}
		return false;
	}

	public boolean isRinging() throws RemoteException {
		if(telephony==null){
			telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		}
		return ((Boolean) ReflectUtils2.invokeDeclaredMethod(telephony, "isRingingGemini", false, new Class[] { int.class }, getSlotId()));
	}

	/**
	 * Registers the listener for the event mask paramInt on this slot; only Error is caught here,
	 * and an Exception from the call is not.
	 */
	public void listen(PhoneStateListener paramPhoneStateListener, int paramInt) {
		try {
			ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "listenGemini", null, new Class[] { PhoneStateListener.class, int.class, int.class }, paramPhoneStateListener, paramInt, getSlotId());
		} catch (Error localError) {
		}
	}

	/**
	 * Both paths pass the intent through DeviceChecks.restrictIntentToPackage. Below API 15 the
	 * method sends an out_going_call_to_phone_app broadcast with the slot as simId; from 15 on it
	 * starts a CALL activity with the slot in com.android.phone.extra.slot. It returns true once
	 * that hand-off returns without throwing, which does not mean the call connected.
	 */
	public boolean phoneCall(Context paramContext, String paramString) {
		boolean bool2 = true;
		String str = paramString.replaceAll("%23", "#");
		boolean bool1 = false;
		if(Build.VERSION.SDK_INT<15){
			try{
				Intent i = new Intent();
				i.setAction("out_going_call_to_phone_app")	;
				i.putExtra("number",str);
				i.putExtra("simId",getSlotId());
				i.putExtra("launch_from_dialer",true);
				i.putExtra("is_sip_call",false);
				DeviceChecks.restrictIntentToPackage(paramContext,i);
				paramContext.sendBroadcast(i);
				bool1 = bool2;
			}catch (Exception localException) {
				localException.printStackTrace();
			}
		}else{
			try{
				Intent i = new Intent("android.intent.action.CALL", Uri.fromParts("tel", str, null));
				i.putExtra("com.android.phone.extra.slot", getSlotId());
				// NEW_TASK is needed because paramContext need not be an Activity; CLEAR_TOP
				// reuses an existing instance of the target activity instead of stacking another.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("com.android.phone.extra.video", false);
				DeviceChecks.restrictIntentToPackage(paramContext,i);
				paramContext.startActivity(i);
				bool1 = bool2;
			}catch(Exception localException){
				localException.printStackTrace();
			}

		}
		return bool1;
	}

	public boolean sendMultipartTextMessage(String paramString1, String paramString2,
			ArrayList<String> paramArrayList, ArrayList<PendingIntent> paramArrayList1, ArrayList<PendingIntent> paramArrayList2) {
		boolean bool = false;
		try {
			// Any Exception from the Gemini send makes the result false; true only means the
			// framework accepted the parts, and sent and delivery results arrive later through the
			// PendingIntent lists.
			GeminiSmsManager.sendMultipartTextMessageGemini(paramString1, paramString2, paramArrayList,	getSlotId(), paramArrayList1, paramArrayList2);
			bool = true;
		} catch (Exception localException) {
		}
		return bool;
	}

	public boolean sendTextMessage(String paramString1, String paramString2,
			 String paramString3,
			 PendingIntent paramPendingIntent1, PendingIntent paramPendingIntent2) {
		boolean bool = false;
		try {
			GeminiSmsManager.sendTextMessageGemini(paramString1, paramString2, paramString3, getSlotId(), paramPendingIntent1, paramPendingIntent2);
			bool = true;
		} catch (Exception localException) {
		}
		return bool;
	}

	/**
	 * Silences the ringtone for this slot's incoming call through silenceRingerGemini, without
	 * answering or rejecting the call.
	 */
	public void silenceRinger() throws RemoteException {
		if(telephony==null){
			telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		}
		ReflectUtils2.invokeDeclaredMethod(telephony, "silenceRingerGemini", null, new Class[] { int.class }, getSlotId());
	}
}
