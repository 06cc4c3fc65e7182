package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.telephony.DeviceChecks;
import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;
import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.util.ArrayList;

/***
 * The card to do things for second sim: PrimaryPhoneCard's sibling on the config's secondary
 * services, "phone2"/"isms2" with the base config, "phone1"/"isms1" with PhoneIdConfig.
 */
public class SecondaryPhoneCard extends TorvetraDualPhone {

    protected ITelephony phoneService;
    protected TelephonyManager telephonyManager;
    private ISms smsService;
    DualPhoneManager manager;
    private final String phoneServiceName;
    private final String smsServiceName;
    private final SimConfig config;

    public SecondaryPhoneCard(int index, DualPhoneManager manager) {
        this.index = index;
        this.manager = manager;
        config = SimConfig.getInstance();
        phoneServiceName = Context.TELEPHONY_SERVICE + config.getSecondarySuffix();
        smsServiceName = "isms" + config.getSecondSmsSuffix();
        phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
    }

    private ITelephony phone() {
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        return phoneService;
    }

    private TelephonyManager manager() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager;
    }

    @Override
    public void answerRingingCall() {
        ReflectUtils2.invokeDeclaredMethod(phone(), "answerRingingCall", null, null);
    }

    @Override
    public void dailPhone(Context context, String number) {
        Intent dailIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        try {
            context.startActivity(dailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endCall() {
        ReflectUtils2.invokeDeclaredMethod(phone(), "endCall", null, null);
    }

    @Override
    public boolean hangUpCall() {
        return (Boolean) ReflectUtils2.invokeDeclaredMethod(phone(), "endCall", false, null);
    }

    @Override
    public boolean isRinging() {
        return (Boolean) ReflectUtils2.invokeDeclaredMethod(phone(), "isRinging", false, null);
    }

    @Override
    public void silenceRinger() {
        ReflectUtils2.invokeDeclaredMethod(phone(), "silenceRinger", null, null);
    }

    @Override
    public int getCallState() {
        return manager().getCallState();
    }

    @Override
    public String getCardOperator() {
        return manager().getSimOperator();
    }

    @Override
    public int getCardState() {
        return manager().getSimState();
    }

    @Override
    public int getDataState() {
        return manager().getDataState();
    }

    @Override
    public String getIMEI() {
        return manager().getDeviceId();
    }

    @Override
    public String getIMSI() {
        return manager().getSubscriberId();
    }

    @Override
    public String getNetworkCountryIso() {
        return manager().getNetworkCountryIso();
    }

    @Override
    public int getNetworkType() {
        return manager().getNetworkType();
    }

    @Override
    public int getPhoneType() {
        return manager().getPhoneType();
    }

    @Override
    public String getSimCountryIso() {
        return manager().getSimCountryIso();
    }

    @Override
    public String getSimSerialNumber() {
        return manager().getSimSerialNumber();
    }

    @Override
    public ITelephony getTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
    }

    @Override
    public boolean hasIccCard() {
        int state = getCardState();
        return (state != TelephonyManager.SIM_STATE_ABSENT) &&
                (state != TelephonyManager.SIM_STATE_UNKNOWN);
    }

    @Override
    public boolean isAvailable() {
        return manager() != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void listen(PhoneStateListener slotListener, int events) {
        manager().listen(slotListener, events);
    }

    /** The slot extras DualPhoneManager.getSimIdFromIntent reads as the second card. */
    @Override
    public boolean phoneCall(Context context, String number) {
        Intent phoneCallIntent = new Intent();
        phoneCallIntent.setAction(Intent.ACTION_CALL);
        if (config.isDualSimEnabled() || DeviceModelUtils.isModelIn("Lenovo A398t", "Coolpad 8079", "Coolpad 8076D", "TCL_J305T", "JX8118", "Coolpad 8089")) {
            phoneCallIntent.putExtra("subscription", 1);
        } else {
            phoneCallIntent.putExtra("android.phone.extra.slot2", true);
        }
        phoneCallIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        phoneCallIntent.putExtra("android.phone.extra.ALREADY_CALLED", false);
        phoneCallIntent.putExtra("android.phone.extra.ORIGINAL_URI", Uri.parse("tel:" + number));
        phoneCallIntent.setData(Uri.parse("tel:" + number));
        phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneCallIntent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        DeviceChecks.restrictIntentToPackage(context, phoneCallIntent);
        try {
            context.startActivity(phoneCallIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean sendMultipartTextMessage(String destAddr, String scAddr, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
                                            ArrayList<PendingIntent> deliveryIntents) {
        try {
            if (null == smsService) {
                smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
            }
            smsService.getClass().getMethod("sendMultipartText", String.class, String.class, java.util.List.class,
                    java.util.List.class, java.util.List.class).invoke(smsService, destAddr, scAddr, parts, sentIntents, deliveryIntents);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        try {
            if (null == smsService) {
                smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
            }
            smsService.getClass().getMethod("sendText", String.class, String.class, String.class,
                    PendingIntent.class, PendingIntent.class).invoke(smsService, destAddr, scAddr, text, sentIntent, deliveryIntent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
