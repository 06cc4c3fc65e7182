/*
 * Implements one SIM slot of a dual-SIM phone by calling vendor "Dual" methods on hidden
 * telephony, SMS and subscriber-info binder services, mostly through reflection. The slot index is
 * zero-based, while every reflective dual call passes getSlotIndex()+1. On the listed device
 * models each slot has its own service set under names ending in 2, and the getters pick a set by
 * index; on other models both slots share one set. Phone and subscriber-info handles are
 * re-fetched lazily when null, and getIMSI and hasIccCard re-bind and retry once when the first
 * call reports an error. The constructor also probes the SMS proxy to choose which sendDualText
 * signature textApiMode selects.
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
import android.text.TextUtils;

import app.telephony.DeviceModelUtils;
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

public class DualSimPhone extends TorvetraDualPhone{

	protected ITelephony phoneService;
	protected ISms smsService;
	protected TelephonyManager telephonyManager;
	/**
	 * Held as Object and reached only through reflection and ReflectUtils2.
	 */
	private Object subInfo;

	/**
	 * Second-slot handles, bound only on the listed models and left null on others.
	 */
	protected ITelephony phoneService2;
	protected ISms smsService2;
	protected TelephonyManager telephonyManager2;
	private Object subInfo2;
	private final Context appContext;
	/*
	 * 0 ->
	 * sendDualText(String destAddr, String scAddr, String text,
	 * PendingIntent sentIntent, PendingIntent deliveryIntent, int simSlot); 1 ->
	 * sendDualText(String pkgName, String destAddr, String scAddr, String text,
	 * PendingIntent sentIntent, PendingIntent deliveryIntent, int simSlot);
	 */
	private int textApiMode = 0;

	public DualSimPhone(int value, Context context) {
		super();
		this.index = value;
		this.appContext = context.getApplicationContext();
		// A null binder here can be repaired later, because getPhoneService and getSubInfo re-bind
		// on demand; the SMS handles are bound only in this constructor.
		this.phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		this.smsService = ISms.Stub.asInterface(ServiceManager.getService("isms"));
		if (this.appContext != null)
		{
			this.telephonyManager = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		
		try {
			this.subInfo = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
					.getMethod("asInterface", android.os.IBinder.class)
					.invoke(null, ServiceManager.getService("iphonesubinfo"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On these models the per-slot services have names ending in 2; elsewhere the second
		// fields stay null and both slots use the first set.
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T"))
		{
			this.phoneService2 = ITelephony.Stub.asInterface(ServiceManager.checkService("phone2"));
			this.telephonyManager2 = (TelephonyManager) this.appContext.getSystemService("phone2");
			this.smsService2 = ISms.Stub.asInterface(ServiceManager.getService("isms2"));
			try {
				this.subInfo2 = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
						.getMethod("asInterface", android.os.IBinder.class)
						.invoke(null, ServiceManager.getService("iphonesubinfo2"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 根据sendDualText的参数个数判断调用方式
		Method[] declaredMethods = smsService.getClass().getDeclaredMethods();
		for (int i = 0; i < declaredMethods.length; i++) {
			if ("sendDualText".equals(declaredMethods[i].getName())) {
				if (declaredMethods[i].getParameterTypes().length == 6)
					textApiMode = 0;
				else
					textApiMode = 1;
				break;
			}
		}
	}

	/**
	 * On the listed models slot 0 gets the default manager and every other index gets the phone2
	 * manager; elsewhere every slot shares the default manager.
	 */
	private TelephonyManager getTelephonyManager() {
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			return this.index == 0 ? telephonyManager : telephonyManager2;
		}
		return telephonyManager;
	}

	private ITelephony getPhoneService() {
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			// If either handle is null, both are re-bound before one is chosen, so a lost
			// first-slot binder is refreshed even when the second slot is asked for.
			if (this.phoneService == null || this.phoneService2 == null)
				initPhoneServices();
			return index == 0 ? phoneService : phoneService2;
		} else {
			if (this.phoneService == null)
				initPhoneServices();
			return phoneService;
		}
	}

	private ISms getSmsService() {
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			return index == 0 ? smsService : smsService2;
		} else {
			return smsService;
		}
	}

	private Object getSubInfo() {
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			if (this.subInfo == null || this.subInfo2 == null)
				initSubInfo();
			return index == 0 ? subInfo : subInfo2;
		} else {
			if (this.subInfo == null)
				initSubInfo();
			return subInfo;
		}
	}

	/**
	 * A failed lookup is printed, and the field keeps its previous value because the assignment
	 * never happens.
	 */
	private void initSubInfo() {
		try {
			this.subInfo = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
					.getMethod("asInterface", android.os.IBinder.class)
					.invoke(null, ServiceManager.getService("iphonesubinfo"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			try {
				this.subInfo2 = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub")
						.getMethod("asInterface", android.os.IBinder.class)
						.invoke(null, ServiceManager.getService("iphonesubinfo2"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initPhoneServices() {
		phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
		if (DeviceModelUtils.isModelIn("Coolpad 7269","Coolpad8198T")) {
			phoneService2 = ITelephony.Stub.asInterface(ServiceManager.checkService("phone2"));
		}
	}

	protected int getSlotIndex() {
		return index;
	}

	@Override
	public void answerRingingCall() throws RemoteException {
		try{
			// Looks the method up on the proxy's runtime class; any failure, including a missing
			// method, becomes a RemoteException without the original cause.
			getPhoneService().getClass().getMethod("answerDualRingingCall", int.class)
			.invoke(getPhoneService(), getSlotIndex()+1);
		}catch(Exception e){
			throw new RemoteException();
		}
		
	}

	protected String getNetTypeProperty() {
        // Slot 0 maps to nettype2 and every other index to nettype1; phoneCall sends this value as
        // the netmode extra.
        return index == 0 ? "nettype2" : "nettype1";
	}

	@Override
	public void dailPhone(Context context,String no) {
		// %23 is the URL-encoded form of #, so encoded codes are dialled with the literal
		// character; the Subscription extra is 0 whatever this instance's slot is.
		Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", no.replaceAll("%23", "#"), null));
		intent.putExtra("Subscription", 0);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endCall() throws RemoteException {
		try{
			// Unlike answerRingingCall, this uses getDeclaredMethod with setAccessible, so only
			// methods declared on the proxy class itself are found.
			Method m = getPhoneService().getClass().getDeclaredMethod("endDualCall", int.class);
			m.setAccessible(true);
			m.invoke(getPhoneService(), getSlotIndex()+1);
		}catch(Exception e){
			throw new RemoteException();
		}
	}

	@Override
	public int getCallState() {
		// Stays 0 when the reflective call throws.
		int result = 0;
		try {
			result = ((Integer) ReflectUtils2.invokeDeclaredMethod(getPhoneService(), "getDualCallState", 0,
					new Class[] { int.class }, getSlotIndex()+1)).intValue();
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public String getCardOperator() {
		String imsi = getIMSI();
		// Example: an IMSI of 460030123456789 yields 46003; an IMSI that is null or six characters
		// or shorter gives an empty string.
		if ((imsi != null) && (imsi.length() > 6))
			return imsi.substring(0, 5);
		return "";
	}

	@Override
	public int getCardState() {
		if (hasIccCard()) {
			return 5;
		} else {
			return 1;
		}
	}

	@Override
	public int getDataState() {
		int res = 0;
		try {
			res = ((Integer) ReflectUtils2.invokeDeclaredMethod(getPhoneService(), "getDualDataState", Integer.valueOf(0),
					new Class[] { int.class }, getSlotIndex()+1)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public String getIMEI() {
		String imei = "";
		try {
			imei = (String) ReflectUtils2.invokeDeclaredMethod(getSubInfo(), "getDualDeviceId", "", new Class[] { int.class },
					getSlotIndex()+1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}

	@Override
	public String getIMSI() {
		String imsi = "";
		try {
			// errorCode is a one-element out-parameter for invokeMethodWithStatus. A nonzero value
			// re-binds the subscriber-info proxies and retries once without a status check, and
			// the retry's result is returned as it is.
			int errorCode[] = { 0 };
			imsi = (String) ReflectUtils2.invokeMethodWithStatus(getSubInfo(), "getDualSubscriberId", "", errorCode,
					new Class[] { int.class }, getSlotIndex()+1);
			if(errorCode[0] == 0) {
				return imsi;
			} else {
				// 重试
				this.initSubInfo();
				return (String) ReflectUtils2.invokeDeclaredMethod(getSubInfo(), "getDualSubscriberId", "",
						new Class[] { int.class }, getSlotIndex()+1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			imsi = "";
		}
		return imsi;
	}

	// SIM 卡网络运营商国家代码
	@Override
	public String getNetworkCountryIso() {
		// The vendor per-slot method is asked first; only slot 0 falls back to the single-SIM
		// getNetworkCountryIso when the answer is empty, so slot 1 can return an empty value.
		String countryCode = (String) ReflectUtils2.invokeDeclaredMethod(getTelephonyManager(), "getNetworkCountryIsoDs", "",
				new Class[] { int.class }, getSlotIndex()+1);
		// 第一张卡为空,调用默认的API
		if (getSlotIndex() == 0 && TextUtils.isEmpty(countryCode)) {
			countryCode = (String) ReflectUtils2.invokeDeclaredMethod(getTelephonyManager(), "getNetworkCountryIso", "", null);
		}
		return countryCode;
	}

	// 网络类型
	@Override
	public int getNetworkType() {
		int result = 0;
		try {
			result = ((Integer) ReflectUtils2.invokeDeclaredMethod(getPhoneService(), "getDualNetworkType", Integer.valueOf(0),
					new Class[] { int.class }, getSlotIndex()+1)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public int getPhoneType() {
		String imsi = getIMSI();
		// A null IMSI, or one that does not start with 46003, counts as GSM; each call reads the
		// IMSI again over binder.
		return ((imsi != null) && (imsi.startsWith("46003"))) ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM;
	}

	// SIM卡的国家代码
	@Override
	public String getSimCountryIso() {
		// Same slot-0 fallback as getNetworkCountryIso, using the SIM country methods.
		String countryCode = (String) ReflectUtils2.invokeDeclaredMethod(getTelephonyManager(), "getSimCountryIsoDs", "",
				new Class[] { int.class }, getSlotIndex()+1);
		// 第一张卡为空,调用默认的API
		if (getSlotIndex() == 0 && TextUtils.isEmpty(countryCode)) {
			countryCode = (String) ReflectUtils2.invokeDeclaredMethod(getTelephonyManager(), "getSimCountryIso", "", null);
		}
		return countryCode;
	}

	@Override
	public String getSimSerialNumber() {
		String serialNumber = "";
		try {
			serialNumber = (String) ReflectUtils2.invokeDeclaredMethod(getSubInfo(), "getDualIccSerialNumber", "",
					new Class[] { int.class }, getSlotIndex()+1);
		} catch (Exception e) {
			e.printStackTrace();
			serialNumber = "";
		}
		return serialNumber;
	}
	
	public SmsMessageBase[] getSmsMessage(Object[] pdus) {
		SmsMessageBase[] msg;
		// The parser follows getPhoneType, so the PDUs are read with this slot's card type; each
		// element of pdus must be a byte[] or the cast throws.
		if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			msg = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; ++i) {
				msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		} else {
			msg = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; ++i) {
				msg[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		}
		return msg;
	}

	@Override
	public ITelephony getTelephonyService() {
		// Binds the default phone service on every call, regardless of this slot and of the cached
		// handles.
		return ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
	}

	@Override
	public boolean hangUpCall() throws RemoteException {
		try{
			Method m = getPhoneService().getClass().getDeclaredMethod("endDualCall", int.class);
			m.setAccessible(true);
			Object obj = m.invoke(getPhoneService(), getSlotIndex()+1);
			// Calls the same endDualCall as endCall but returns its result; a null result counts
			// as false.
			return obj != null?(boolean) obj:false;
		} catch (Exception e){
			throw new RemoteException();
		}
	}

	@Override
	public boolean hasIccCard() {
		boolean result = false;
		Object retObj;
		int[] errorCode = {0};
		// Coolpad 7620L 通过IMSI是否为空判断SIM卡状态
		if (DeviceModelUtils.isModelIn("Coolpad 7620L")) {
			result = !TextUtils.isEmpty(getIMSI());
		} else {
			// 检测hasIccCard
			retObj = ReflectUtils2.invokeMethodWithStatus(getPhoneService(), "hasDualIccCard", Boolean.valueOf(false), errorCode,
					new Class[] { int.class }, getSlotIndex()+1);
			// A nonzero status re-binds the phone services and retries once without a status
			// check; a null result from either attempt gives false.
			if(errorCode[0] != 0 ) {
				// 重试
				this.initPhoneServices();
				retObj = ReflectUtils2.invokeDeclaredMethod(getPhoneService(), "hasDualIccCard", Boolean.valueOf(false),  new Class[] { int.class }, getSlotIndex()+1);
			}
			result = retObj != null ? (boolean) retObj : false;
		}
		return result;
	}

	@Override
	public boolean isAvailable() {
		// 检测是否有SIM卡
		String imsi = getIMSI();
		// A non-empty IMSI is enough to count the slot as available; only an empty IMSI falls
		// through to hasIccCard, which on the IMSI-based model reads the IMSI again.
		if (TextUtils.isEmpty(imsi)) {
			return hasIccCard();
		}
		return true;
	}

	@Override
	public boolean isRinging() throws RemoteException {
		try{
			Method m = getPhoneService().getClass().getDeclaredMethod("isDualRinging", int.class);
			m.setAccessible(true);
			Object obj = m.invoke(getPhoneService(), getSlotIndex()+1);
			return obj != null?(boolean) obj:false;
		}catch(Exception e){
			throw new RemoteException();
		}
	}

	@Override
	public void listen(PhoneStateListener listener, int events) {
		// Registers on this slot's manager.
		getTelephonyManager().listen(listener, events);
	}
	
	@Override
	public boolean phoneCall(Context context, String number) {
		boolean result = false;
		// number must be non-null; encoded %23 becomes #.
		String phoneNumber = number.replaceAll("%23", "#");
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
			// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the call; the intent goes
			// through DeviceChecks.restrictIntentToPackage before it is started.
			callIntent.putExtra("netmode", getNetTypeProperty());
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			callIntent.putExtra("com.android.phone.extra.video", false);
			DeviceChecks.restrictIntentToPackage(context, callIntent);

			context.startActivity(callIntent);

			// true means only that startActivity returned; any exception is printed and false is
			// returned.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent) {
		boolean result = false;
		// Mode 1 adds the caller's package name as the first argument, and both branches pass the
		// zero-based slot plus one. result becomes true whenever invokeDeclaredMethod returns
		// without throwing, not when delivery is confirmed.
		if (textApiMode == 1) {
			try {
				ReflectUtils2.invokeDeclaredMethod(getSmsService(), "sendDualMultipartText", null,
						new Class[] { String.class, String.class, String.class, List.class, List.class, List.class,
								int.class },
						appContext.getPackageName(), destinationAddress, scAddress, parts, sentIntent, deliveryIntent,
						getSlotIndex()+1);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				ReflectUtils2.invokeDeclaredMethod(getSmsService(), "sendDualMultipartText", null,
						new Class[] { String.class, String.class, List.class, List.class, List.class, int.class },
						destinationAddress, scAddress, parts, sentIntent, deliveryIntent, getSlotIndex()+1);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public boolean sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		boolean result = false;
		// Uses the same two signatures as the multipart path, but exceptions here are discarded
		// without printing.
		if (textApiMode == 1) {
			try {
				ReflectUtils2.invokeDeclaredMethod(getSmsService(), "sendDualText", null,
						new Class[] { String.class, String.class, String.class, String.class, PendingIntent.class,
								PendingIntent.class, int.class },
						appContext.getPackageName(), destinationAddress, scAddress, text, sentIntent, deliveryIntent,
						getSlotIndex()+1);
				result = true;
			} catch (Exception e) {
			}
		} else {
			try {
				ReflectUtils2.invokeDeclaredMethod(getSmsService(), "sendDualText", null,
						new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class,
								int.class },
						destinationAddress, scAddress, text, sentIntent, deliveryIntent, getSlotIndex()+1);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	@Override
	public void silenceRinger() throws RemoteException {
		try{
			// As with the other call-control methods, any reflection failure surfaces as a
			// RemoteException.
			Method m = getPhoneService().getClass().getDeclaredMethod("silenceDualRinger", int.class);
			m.setAccessible(true);
			m.invoke(getPhoneService(), getSlotIndex()+1);
		}catch(Exception e){
			throw new RemoteException();
		}
	}

}
