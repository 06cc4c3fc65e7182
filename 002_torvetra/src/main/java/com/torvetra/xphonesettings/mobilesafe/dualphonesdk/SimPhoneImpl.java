/*
 * Wraps one SIM slot of a dual-SIM phone. It reaches the slot's telephony binder, SMS manager and
 * TelephonyManager through slot-specific service names and hidden overloads, and falls back to the
 * default services when those are missing. Most methods call initServices first, which fills any
 * handle that is still null, then forward to the matching platform call. Messaging and listening
 * first try a hidden slot-aware method by reflection and then retry with the public one. On the
 * listed models a ServiceStateListener keeps serviceState current, and isAvailable reads that
 * field instead of the SIM state.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import app.telephony.DeviceChecks;
import app.telephony.DeviceModelUtils;
import app.telephony.DualSimManager6;
import app.telephony.ReflectUtils2;
import app.telephony.SubscriptionManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SimPhoneImpl extends TorvetraDualPhone {
	
	protected SmsManager smsManager;
	
	private final Context context;
	
	private ITelephony telephony;

	private TelephonyManager telephonyManager;
	
	/**
	 * Starts as in service, so before the first callback the model-specific availability check
	 * reports available.
	 */
	int serviceState = ServiceState.STATE_IN_SERVICE;
	
	public SimPhoneImpl(int index, DualSimManager6 sdk) {
		// Both public constructors only supply the context. index is the slot, and initServices
		// treats 1 as the second SIM and any other value as the first.
		this(index, sdk.appContext);
	}

	public SimPhoneImpl(int index, SubscriptionManager manager) {
		this(index, manager.context);
	}

	private SimPhoneImpl(int index, Context sdkContext) {
		super();
		this.index = index;
		context = sdkContext;
		initServices();
		// Runs after initServices because it needs telephonyManager to register the listener.
		if(DeviceModelUtils.isModelIn("NETPAL A8G3", "Lenovo A278t")){
			listenSelectSimCard();
		}
	}
	
	private void initServices() {
		if(telephony == null){
			// Slot 1 binds the phone1 service and any other index binds phone; a null lookup
			// leaves telephony null, and the next call tries again.
			if(index == 1){
				telephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone1"));
			}
			else{
				telephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
			}
		}
		if(smsManager == null){
			try {
				// The hidden getDefault(int) gives a per-slot manager; if it is missing or throws,
				// every slot shares the default manager.
				Method method = android.telephony.SmsManager.class.getDeclaredMethod("getDefault",int.class);
				method.setAccessible(true);
				smsManager = (SmsManager) method.invoke(android.telephony.SmsManager.class, index);
			} catch (Exception e1) {
				smsManager = SmsManager.getDefault();
			}
		}
		if(telephonyManager == null){
			if(index == 1){
				// Tries the service name with the slot digit appended first, and falls back to the
				// standard telephony service when that returns null.
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE+"1");
			}
			else{
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE+"0");
			}
			if(telephonyManager == null){
				telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			}
		}
	}

	@Override
	public void answerRingingCall() throws RemoteException {
		initServices();
		ReflectUtils2.invokeDeclaredMethod(telephony, "answerRingingCall", null, null);
	}

	@Override
	public void dailPhone(Context context, String str) {
		// ACTION_DIAL only opens the dialer with the number and no slot; a failure is printed and
		// otherwise ignored.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(new StringBuilder(
				"tel:").append(str).toString()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void endCall() throws RemoteException {
		initServices();
		ReflectUtils2.invokeDeclaredMethod(telephony, "endCall", null, null);
	}

	@Override
	public int getCallState() throws RemoteException {
		initServices();
		return telephonyManager.getCallState();
	}

	@Override
	public String getCardOperator() {
		initServices();
		return telephonyManager.getSimOperator();
	}

	@Override
	public int getCardState() {
		initServices();
		return telephonyManager.getSimState();
	}

	@Override
	public int getDataState() {
		initServices();
		return telephonyManager.getDataState();
	}

	@Override
	public String getIMEI() {
		initServices();
		return telephonyManager.getDeviceId();
	}

	@Override
	public String getIMSI() {
		initServices();
		return telephonyManager.getSubscriberId();
	}

	@Override
	public String getNetworkCountryIso() {
		initServices();
		return telephonyManager.getNetworkCountryIso();
	}

	@Override
	public int getNetworkType() {
		
		initServices();
		return telephonyManager.getNetworkType();
	}

	@Override
	public int getPhoneType() {
		initServices();
		return telephonyManager.getPhoneType();
	}

	@Override
	public String getSimCountryIso() {
		initServices();
		return telephonyManager.getSimCountryIso();
	}

	@Override
	public String getSimSerialNumber() {
		return telephonyManager.getSimSerialNumber();
	}

	public SmsMessageBase[] getSmsMessage(Object[] pdus) {
		// PDUs are decoded with the CDMA or GSM parser chosen by this slot's phone type; each
		// element must be a byte array.
		if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			com.android.internal.telephony.cdma.SmsMessage[] message = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				message[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
			return message;
		} else {
			com.android.internal.telephony.gsm.SmsMessage[] message = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				message[i] = com.android.internal.telephony.gsm.SmsMessage
						.createFromPdu((byte[]) pdus[i]);
			}
			return (SmsMessageBase[]) message;
		}
	}

	@Override
	public ITelephony getTelephonyService() {
		initServices();
		return telephony;
	}

	@Override
	public boolean hangUpCall() throws RemoteException {
		initServices();
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(telephony, "endCall", false, null);
	}

	@Override
	public boolean hasIccCard() {
		initServices();
		int cardState = getCardState();
		// SIM states 0 (unknown) and 1 (absent) count as no card; every other state, including
		// locked ones, counts as a card.
		return cardState!= 1 && cardState!= 0;
	}

	@Override
	public boolean isAvailable() {
		initServices();
		if(DeviceModelUtils.isModelIn("NETPAL A8G3", "Lenovo A278t")){
			return isAvailableA8G3();
		}
		else{
			// 5 is the ready SIM state.
			return (telephonyManager.getSimState() == 5);
		}
	}
	
	public boolean isAvailableA8G3() {
		return serviceState == ServiceState.STATE_IN_SERVICE;
	}

	@Override
	public boolean isRinging() throws RemoteException {
		initServices();
		return (Boolean) ReflectUtils2.invokeDeclaredMethod(telephony, "isRinging", false, null);
	}

	@Override
	public void listen(PhoneStateListener listener, int events) {
		try {
			// The hidden internalListen is tried first on this slot's manager; if it is missing or
			// fails, the public listen is called on the same manager.
			Method method = android.telephony.TelephonyManager.class
					.getDeclaredMethod("internalListen",
							PhoneStateListener.class, int.class);
			method.setAccessible(true);
			method.invoke(telephonyManager, listener, events);
		} catch (Exception e) {
			telephonyManager.listen(listener, events);
		}
	}
	
	public void listenSelectSimCard(){
		ServiceStateListener listener = new ServiceStateListener(this);
		// Requests only service state events; each change updates serviceState through the
		// listener.
		telephonyManager.listen(listener,  PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	@Override
	public boolean phoneCall(Context context, String phoneNumber) {
		boolean flag = true;
		Intent localIntent = new Intent();
        localIntent.setAction("android.intent.action.CALL");
        // The slot index goes in phone_id together with a SIM_SELECTED flag. %23 in the number is
        // turned back into #, so 123%23 dials 123#.
        localIntent.putExtra("phone_id", index);
        localIntent.setData(Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        DeviceChecks.restrictIntentToPackage(context, localIntent);
        try {
			// Returns false if startActivity throws.
			context.startActivity(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean sendMultipartTextMessage(String serviceCenter, // destAddr
			String address, // scAddress
			ArrayList<String> texts, // parts
			ArrayList<PendingIntent> sendIntents, // sentIntent
			ArrayList<PendingIntent> receiptIntents // deliveryIntent
	) {
		initServices();
		boolean flag = true;
		try {
			// Looks for an overload with a trailing slot index on the manager's runtime class.
			// getDeclaredMethod sees only methods declared on that exact class, so an inherited
			// one falls through to the public call.
			Class smsManagerClazz = smsManager.getClass();
			Method method = smsManagerClazz.getDeclaredMethod("sendMultipartTextMessage",
					String.class,String.class,ArrayList.class,ArrayList.class,ArrayList.class,int.class);
			// Arguments are passed through in the order received, and the public fallback gets
			// them in the same order.
			method.invoke(smsManager, serviceCenter,address,texts,sendIntents,receiptIntents,index);
		} catch (Exception e) {
			// flag ends true only if the public five-argument send returns without throwing.
			flag = false;
			try {
				smsManager.sendMultipartTextMessage(serviceCenter,address,texts,sendIntents,receiptIntents);
				flag = true;
			} catch (Exception e2) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public boolean sendTextMessage(String destAddr, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		initServices();
		boolean flag = true;
		try {
			Class smsManagerClazz = smsManager.getClass();
			// Same two-step attempt as the multipart send: the slot-indexed overload first, then
			// the public method without a slot.
			Method method = smsManagerClazz.getDeclaredMethod("sendTextMessage",
					String.class,String.class,String.class,PendingIntent.class,PendingIntent.class,int.class);
			method.invoke(smsManager, destAddr,scAddress,text,sentIntent,deliveryIntent,index);
		} catch (Exception e) {
			flag = false;
			try {
				smsManager.sendTextMessage(destAddr, scAddress, text, sentIntent, deliveryIntent);
				flag = true;
			} catch (Exception e2) {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void silenceRinger() throws RemoteException {
		initServices();
		// Like the other call-control methods, this goes through ReflectUtils2 by method name on
		// this slot's binder.
		ReflectUtils2.invokeDeclaredMethod(telephony, "silenceRinger", null, null);
	}


}
