/*
 * Drives one SIM slot by calling dual-slot methods on hidden telephony, SMS and subscriber-info
 * services, reached through ServiceManager and mostly through reflection. Each such call passes
 * the slot as index + 1, so slot 0 is sent as 1. The service handles are fetched in the
 * constructor and refetched by ensureServices when null, and the service-backed methods run
 * ensureServices first. Operator prefix, phone type and availability are derived from the IMSI
 * read through the subscriber-info service, while dialing and calling go through activity intents.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.telephony.DeviceChecks;
import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import app.telephony.ReflectUtils2;

public class SimPhone extends TorvetraDualPhone {

    protected ITelephony telephony;
    protected ISms smsService;
    protected TelephonyManager telephonyManager;

    /**
     * Subscriber-info proxy built by reflectively calling IPhoneSubInfo$Stub.asInterface; typed
     * Object because its methods are only invoked reflectively.
     */
    private Object subInfo;// iPhoneSubInfo.aidl 和 iPhoneSubInfoProxy.aidl 产生的

    private final Context context;

    /**
     * Refetches each handle that is still null, so a service missing at construction can be picked
     * up later; handles already set are kept.
     */
    private void ensureServices() {
        if (telephony == null) {
            telephony = ITelephony.Stub.asInterface(ServiceManager
                    .checkService("phone"));

        }
        if (smsService == null) {
            smsService = ISms.Stub.asInterface(ServiceManager
                    .getService("isms"));

        }

        if (context != null) {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
        }

        if (subInfo == null) {
            try {
                Class stubClass = Class
                        .forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
                Method asInterface = stubClass.getMethod("asInterface",
                        IBinder.class);
                subInfo = asInterface.invoke(null, ServiceManager
                        .getService("iphonesubinfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回卡槽索引
     */
    protected int getSlotIndex() {
        return index;
    }

    /**
     * Acquires the same handles as ensureServices, up front; a failure to build subInfo is only
     * logged and leaves it null for ensureServices to retry.
     */
    public SimPhone(int id, Context context) {
        this.index = id;
        this.context = context.getApplicationContext();
        telephony = ITelephony.Stub.asInterface(ServiceManager
                .checkService("phone"));
        smsService = ISms.Stub.asInterface(ServiceManager.getService("isms"));


        if (this.context != null) {
            telephonyManager = (TelephonyManager) this.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        try {
            Class stubClass = Class
                    .forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = stubClass.getMethod("asInterface",
                    IBinder.class);
            subInfo = asInterface.invoke(null,
                    ServiceManager.getService("iphonesubinfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the telephony service to answer on this slot; any reflection or service failure
     * surfaces as a plain RemoteException.
     */
    @Override
    public void answerRingingCall() throws RemoteException {
        ensureServices();
        try {
            Method m = telephony.getClass().getMethod("answerDualRingingCall",
                    int.class);
            m.invoke(telephony, getSlotIndex() + 1);
        } catch (Exception e) {
            throw new RemoteException();
        }

    }

    /**
     * Maps slot 0 to nettype2 and slot 1 to nettype1 for the netmode extra in phoneCall.
     */
    protected String getNetModeExtra() {
        return index == 0 ? "nettype2" : "nettype1";
    }

    /**
     * Opens the dialer rather than calling, with %23 turned back into #; the Subscription extra is
     * always 0 whatever this slot is, and launch failures are only logged.
     */
    @Override
    public void dailPhone(Context context, String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
        callIntent.putExtra("Subscription", 0);
        try {
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends this slot's call through the declared endDualCall method; unlike hangUpCall it discards
     * the returned value.
     */
    @Override
    public void endCall() throws RemoteException {
        ensureServices();
        try {
            Method m = telephony.getClass().getDeclaredMethod("endDualCall",
                    int.class);
            m.setAccessible(true);
            m.invoke(telephony, getSlotIndex() + 1);
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    /**
     * Returns the slot's call state from getDualCallState, or 0 when the call throws;
     * SimStateListener also handles a value of 3 from here.
     */
    @Override
    public int getCallState() {
        ensureServices();
        int state = 0;
        try {
            state = (Integer) ReflectUtils2.invokeDeclaredMethod(telephony, "getDualCallState", 0,
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
        }
        return state;
    }

    /**
     * Uses the first five characters of the IMSI when it is longer than six characters, e.g.
     * 123456789 gives 12345; a shorter, empty or null IMSI gives an empty string.
     */
    @Override
    public String getCardOperator() {
        String operatorName = getIMSI();
        if (operatorName != null && operatorName.length() > 6) {
            operatorName = operatorName.substring(0, 5);
        } else {
            operatorName = "";
        }
        return operatorName;
    }

    /**
     * Reports only READY or ABSENT, based solely on whether the slot has a card.
     */
    @Override
    public int getCardState() {
        if (hasIccCard()) {
            return TelephonyManager.SIM_STATE_READY;
        }
        return TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * Falls back to 0, the DATA_DISCONNECTED value in DualSimTelephony2, when the reflective call
     * throws.
     */
    @Override
    public int getDataState() {
        ensureServices();
        int state = 0;
        try {
            state = (Integer) ReflectUtils2.invokeDeclaredMethod(telephony, "getDualDataState", 0,
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Reads the slot's device id through subInfo; any exception yields an empty string.
     */
    @Override
    public String getIMEI() {
        ensureServices();
        String deviceId = "";
        try {
            deviceId = (String) ReflectUtils2.invokeDeclaredMethod(subInfo, "getDualDeviceId", "",
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Reads the slot's subscriber id, on which getCardOperator, getPhoneType and isAvailable
     * depend; any exception yields an empty string.
     */
    @Override
    public String getIMSI() {
        ensureServices();
        String subscriberId = "";
        try {
            subscriberId = (String) ReflectUtils2.invokeDeclaredMethod(subInfo, "getDualSubscriberId", "",
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            subscriberId = "";
        }
        return subscriberId;
    }

    @Override
    public int getNetworkType() {
        ensureServices();
        int networkType = 0;
        try {
            networkType = (Integer) ReflectUtils2.invokeDeclaredMethod(telephony, "getDualNetworkType", 0,
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkType;
    }

    /**
     * Returns 2 for an IMSI starting with 46003 and 1 for any other, null or empty IMSI, matching
     * PHONE_TYPE_CDMA and PHONE_TYPE_GSM in DualSimTelephony2.
     */
    @Override
    public int getPhoneType() {
        String imsi = getIMSI();
        if (imsi != null && imsi.startsWith("46003")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public String getSimSerialNumber() {
        ensureServices();
        String simSerialNumber = "";
        try {
            simSerialNumber = (String) ReflectUtils2.invokeDeclaredMethod(subInfo, "getDualIccSerialNumber", "",
                    new Class<?>[]{int.class}, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            simSerialNumber = "";
        }
        return simSerialNumber;
    }

    /**
     * Parses each raw PDU with the CDMA parser when getPhoneType is 2 and with the GSM parser
     * otherwise; every element must be a byte array or the cast throws.
     */
    public SmsMessageBase[] getSmsMessage(Object[] messages) {
        // 通过判断手机，来判断怎么分割，cdma 和 gsm 的手机在处理短信上面是不一样的
        // TODO 同一卡槽，会不会可能有不同的 phonetyep
        int type = getPhoneType();
        if (type == 2) {
            SmsMessage[] cdmaMessages = new SmsMessage[messages.length];
            for (int i = 0; i < messages.length; i++) {
                cdmaMessages[i] = SmsMessage
                        .createFromPdu((byte[]) messages[i]);
            }
            return cdmaMessages;
        } else {
            com.android.internal.telephony.gsm.SmsMessage[] gsmMessages = new com.android.internal.telephony.gsm.SmsMessage[messages.length];
            for (int i = 0; i < messages.length; i++) {
                gsmMessages[i] = com.android.internal.telephony.gsm.SmsMessage
                        .createFromPdu((byte[]) messages[i]);
            }
            return gsmMessages;
        }
    }

    /**
     * Looks the phone service up anew on every call and leaves the telephony field unchanged.
     */
    @Override
    public ITelephony getTelephonyService() {
        ITelephony telephony = ITelephony.Stub.asInterface(ServiceManager
                .checkService("phone"));
        return telephony;
    }

    /**
     * Same service call as endCall, but returns its boolean, treating a null result as false.
     */
    @Override
    public boolean hangUpCall() throws RemoteException {
        ensureServices();
        try {
            Method m = telephony.getClass().getDeclaredMethod("endDualCall",
                    int.class);
            m.setAccessible(true);
            Object obj = m.invoke(telephony, getSlotIndex() + 1);
            return obj != null ? (Boolean) obj : false;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean hasIccCard() {
        ensureServices();
        Object obj = ReflectUtils2.invokeDeclaredMethod(telephony, "hasDualIccCard", false,
                new Class<?>[]{int.class}, getSlotIndex() + 1);
        // A null result from the reflective helper counts as no card.
        return obj != null ? (Boolean) obj : false;
    }

    @Override
    public boolean isAvailable() {// 当前卡槽卡用户是否可以联通网络
        // True only when the IMSI is non-empty and a vendor mode manager, reached by reflection,
        // describes this slot with mActive equal to 1. It passes index itself rather than index +
        // 1, and any failure gives false.
        boolean isActive = false;
        if (!TextUtils.isEmpty(getIMSI())) {
            try {
                Class cls = Class
                        .forName("com.yulong.android.internal.telephony.PhoneModeManager");
                Method method = cls.getDeclaredMethod("getDefault");
                Object obj = method.invoke(null);
                method = obj.getClass().getDeclaredMethod("getCardInfoBySlotId",
                        int.class);
                obj = method.invoke(obj, index);
                Field field = obj.getClass().getDeclaredField("mActive");
                field.setAccessible(true);
                int state = field.getInt(obj);
                if (state == 1) {
                    isActive = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isActive;
    }

    @Override
    public boolean isRinging() throws RemoteException {
        ensureServices();
        try {
            Method m = telephony.getClass().getDeclaredMethod("isDualRinging",
                    int.class);
            m.setAccessible(true);
            Object obj = m.invoke(telephony, getSlotIndex() + 1);
            return obj != null ? (Boolean) obj : false;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    /**
     * Registers directly on this slot's TelephonyManager without running ensureServices first.
     */
    @Override
    public void listen(PhoneStateListener listener, int eventMask) {
        telephonyManager.listen(listener, eventMask);
    }

    /**
     * Restores # from %23, then starts a direct call tagged with this slot's netmode extra and
     * video off, passed to DeviceChecks.restrictIntentToPackage before launch. Returns true once
     * startActivity returns, so it reports a launch, not a connected call.
     */
    @Override
    public boolean phoneCall(Context context, String phoneNumber) {
        // #号是特殊字符
        phoneNumber = phoneNumber.replaceAll("%23", "#");
        boolean isCallSuccess = false;
        try {

            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
                    "tel", phoneNumber, null));
            callIntent.putExtra("netmode", getNetModeExtra());
            callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            callIntent.putExtra("com.android.phone.extra.video", false);

            DeviceChecks.restrictIntentToPackage(context, callIntent);
            context.startActivity(callIntent);
            isCallSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCallSuccess;
    }

    // 给初分的长短信发送用
    @Override
    public boolean sendMultipartTextMessage(String destinationAddress,
                                            String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents,
                                            ArrayList<PendingIntent> deliveryIntents) {
        ensureServices();
        // Stays true unless an exception reaches this method, so it reports a submitted request,
        // not delivery.
        boolean result = true;
        try {
            ReflectUtils2.invokeDeclaredMethod(
                    smsService,
                    "sendDualMultipartText",
                    null,
                    new Class<?>[]{String.class, String.class, List.class,
                            List.class,
                            List.class,
                            int.class},
                    destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents, getSlotIndex() + 1);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;

    }

    /**
     * Sends one text through sendDualText on this slot; returns false only when an exception
     * propagates out of the reflective helper.
     */
    @Override
    public boolean sendTextMessage(String destinationAddress,
                                   String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        ensureServices();
        try {
            ReflectUtils2.invokeDeclaredMethod(
                    smsService,

                    "sendDualText",
                    null,
                    new Class<?>[]{String.class, String.class, String.class,
                            PendingIntent.class,
                            PendingIntent.class,
                            int.class},
                    destinationAddress, scAddress, text, sentIntent,
                    deliveryIntent, getSlotIndex() + 1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Silences the ringer for this slot only; failures surface as RemoteException.
     */
    @Override
    public void silenceRinger() throws RemoteException {
        ensureServices();
        try {
            Method m = telephony.getClass().getDeclaredMethod(
                    "silenceDualRinger", int.class);
            m.setAccessible(true);
            m.invoke(telephony, getSlotIndex() + 1);
        } catch (Exception e) {
            throw new RemoteException();
        }

    }

}
