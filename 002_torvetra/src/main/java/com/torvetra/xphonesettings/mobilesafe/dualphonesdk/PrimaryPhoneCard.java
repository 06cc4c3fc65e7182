/*
 * Drives one SIM slot through three handles found by suffixed service names: the hidden ITelephony
 * binder, the slot's TelephonyManager and the hidden ISms binder. Read-only queries go to the
 * TelephonyManager, call control goes to ITelephony methods invoked by name, and text sending goes
 * to ISms methods looked up by reflection. Each handle is fetched in the constructor and fetched
 * again on use if it is still null. Calls and dialing use activity intents whose slot extras
 * mirror what DualPhoneManager reads back.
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

import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;
import app.telephony.DeviceChecks;
import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;

import java.util.ArrayList;

/***
 * The card to do things for first sim
 */
public class PrimaryPhoneCard extends TorvetraDualPhone {

    /**
     * Cached binder, fetched again by the call-control methods when null; getTelephonyService does
     * its own lookup each time instead of using it.
     */
    protected ITelephony phoneService;
    protected TelephonyManager telephonyManager;
    private ISms smsService;
    /**
     * Owner whose application context supplies the slot's TelephonyManager.
     */
    DualPhoneManager manager;
    /**
     * Full service names: "phone" and "isms" under the base config, or "phone0" and "isms0" under
     * the phone-id config, for slot 0.
     */
    private final String phoneServiceName;
    private final String smsServiceName;
    private final SimConfig config;

    public PrimaryPhoneCard(int index, DualPhoneManager manager) {
        // Slot 0 uses the config's primary phone suffix and its SMS suffix.
        this(index, manager, SimConfig.getInstance().getPrimarySuffix(), SimConfig.getInstance().getSmsSuffix());
    }

    /** The card on the given service suffixes; SecondaryPhoneCard passes the secondary ones. */
    protected PrimaryPhoneCard(int index, DualPhoneManager manager, String phoneSuffix, String smsSuffix) {
        // index is inherited from TorvetraDualPhone and is the slot number that phoneCall writes
        // into its extras.
        this.index = index;
        this.manager = manager;
        config = SimConfig.getInstance();
        phoneServiceName = Context.TELEPHONY_SERVICE + phoneSuffix;
        smsServiceName = "isms" + smsSuffix;
        phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
    }

    @Override
    public void answerRingingCall() throws RemoteException {
        // The call goes by reflection; a missing service or method does nothing.
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        ReflectUtils2.invokeDeclaredMethod(phoneService, "answerRingingCall", null, null);
    }

    @Override
    public void dailPhone(Context context, String number) {
        // ACTION_DIAL only fills in the dialer without calling. The percent-encoded %23 is turned
        // back into # so it reaches the tel URI as a literal character.
        Intent dailIntent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", number.replaceAll("%23", "#"), null));
        try {
            context.startActivity(dailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks this slot's ITelephony to end the call by reflection and ignores any result, like
     * answerRingingCall.
     */
    @Override
    public void endCall() throws RemoteException {
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        ReflectUtils2.invokeDeclaredMethod(phoneService, "endCall", null, null);
    }

    /**
     * This getter and the ones below fetch the slot manager again when null and then delegate, so
     * they read this slot's service rather than the default one.
     */
    @Override
    public int getCallState() throws RemoteException {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getCallState();
    }

    @Override
    public String getCardOperator() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getSimOperator();
    }

    @Override
    public int getCardState() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getSimState();
    }

    @Override
    public int getDataState() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getDataState();
    }

    @Override
    public String getIMEI() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getDeviceId();
    }

    @Override
    public String getIMSI() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getSubscriberId();
    }

    @Override
    public String getNetworkCountryIso() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getNetworkCountryIso();
    }

    @Override
    public int getNetworkType() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getNetworkType();
    }

    @Override
    public int getPhoneType() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getPhoneType();
    }

    @Override
    public String getSimCountryIso() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getSimCountryIso();
    }

    @Override
    public String getSimSerialNumber() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager.getSimSerialNumber();
    }

    /**
     * Parses raw PDUs with the CDMA parser when this slot reports PHONE_TYPE_CDMA, and with the
     * GSM parser for every other type. Each element must be a byte array, and the result holds one
     * message per PDU.
     */
    public SmsMessageBase[] getSmsMessage(Object[] pdusObj) {
        SmsMessageBase[] messages = null;
        if (getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            messages = new SmsMessage[pdusObj.length];

            for (int i = 0; i < pdusObj.length; i++) {
                byte[] pdu = (byte[]) pdusObj[i];
                messages[i] = SmsMessage.createFromPdu(pdu);
            }
        } else {
            messages = new com.android.internal.telephony.gsm.SmsMessage[pdusObj.length];

            for (int i = 0; i < pdusObj.length; i++) {
                byte[] pdu = (byte[]) pdusObj[i];
                messages[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu(pdu);
            }
        }

        return messages;
    }

    @Override
    public ITelephony getTelephonyService() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
    }

    /**
     * Calls the same endCall method as endCall, but returns its boolean result.
     */
    @Override
    public boolean hangUpCall() throws RemoteException {
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        return (Boolean) ReflectUtils2.invokeDeclaredMethod(phoneService, "endCall", false, null);
    }

    /**
     * Treats any state other than ABSENT and UNKNOWN as a card present, so a PIN-locked card
     * counts here even though isAvailable needs READY.
     */
    @Override
    public boolean hasIccCard() {
        int state = getCardState();
        return (state != TelephonyManager.SIM_STATE_ABSENT) &&
                (state != TelephonyManager.SIM_STATE_UNKNOWN);
    }

    /**
     * Unlike the other getters, a manager that stays null gives false here instead of an
     * exception.
     */
    @Override
    public boolean isAvailable() {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        return telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean isRinging() throws RemoteException {
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        return (Boolean) ReflectUtils2.invokeDeclaredMethod(phoneService, "isRinging", false, null);
    }

    /**
     * Registers the slot wrapper with this slot's own TelephonyManager, so the events it receives
     * belong to this SIM.
     */
    @Override
    public void listen(PhoneStateListener slotListener, int events) {
        if (null == telephonyManager) {
            telephonyManager = (TelephonyManager) manager.appContext.getSystemService(phoneServiceName);
        }
        telephonyManager.listen(slotListener, events);
    }

    /**
     * Starts the call through an ACTION_CALL activity tagged with this card's slot. Returns false
     * only when startActivity throws; true means the intent was delivered, not that the call
     * connected.
     */
    @Override
    public boolean phoneCall(Context context, String number) {
        Intent phoneCallIntent = new Intent();
        phoneCallIntent.setAction(Intent.ACTION_CALL);
        // These slot extras match what getSimIdFromIntent reads. On dual-SIM or listed models it
        // is int "subscription" index; otherwise it is boolean slot2, true only for the second card.
        if (config.isDualSimEnabled() || DeviceModelUtils.isModelIn("Lenovo A398t", "Coolpad 8079", "Coolpad 8076D", "TCL_J305T", "JX8118", "Coolpad 8089")) {
            phoneCallIntent.putExtra("subscription", index);
        } else {
            phoneCallIntent.putExtra("android.phone.extra.slot2", index == 1);
        }
        phoneCallIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        phoneCallIntent.putExtra("android.phone.extra.ALREADY_CALLED", false);
        // The number goes into both the data URI and the ORIGINAL_URI extra, with %23 restored to
        // #.
        Uri numberUri = Uri.fromParts("tel", number.replaceAll("%23", "#"), null);
        phoneCallIntent.putExtra("android.phone.extra.ORIGINAL_URI", numberUri);
        phoneCallIntent.setData(numberUri);
        // NEW_TASK allows starting from a context that is not an Activity, such as the application
        // context.
        phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        phoneCallIntent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        DeviceChecks.restrictIntentToPackage(context, phoneCallIntent);
        boolean phoneCallable = true;
        try {
            context.startActivity(phoneCallIntent);
        } catch (Exception e) {
            phoneCallable = false;
            e.printStackTrace();
        }
        return phoneCallable;
    }

    /**
     * Sends through this slot's ISms by looking up sendMultipartText with List parameters by
     * reflection. Any failure, including a missing service or a signature mismatch, is swallowed
     * and reported as false; true only means the call returned.
     */
    @Override
    public boolean sendMultipartTextMessage(String destAddr, String scAddr, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
                                            ArrayList<PendingIntent> deliveryIntents) {
        boolean hasSend = false;
        try {
            if (null == smsService) {
                smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
            }
            smsService.getClass().getMethod("sendMultipartText", String.class, String.class, java.util.List.class, java.util.List.class, java.util.List.class).invoke(smsService, destAddr, scAddr, parts, sentIntents, deliveryIntents);
            hasSend = true;
        } catch (Exception e) {
        }
        return hasSend;
    }

    /**
     * Single-part form of the method above, through sendText, with the same failure handling.
     */
    @Override
    public boolean sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
        boolean hasSend = false;
        try {
            if (null == smsService) {
                smsService = ISms.Stub.asInterface(ServiceManager.checkService(smsServiceName));
            }
            smsService.getClass().getMethod("sendText", String.class, String.class, String.class, PendingIntent.class, PendingIntent.class).invoke(smsService, destAddr, scAddr, text, sentIntent, deliveryIntent);
            hasSend = true;
        } catch (Exception e) {
        }
        return hasSend;
    }

    /**
     * Silences ringing on this slot's ITelephony, fetching the binder again first when it is null.
     */
    @Override
    public void silenceRinger() throws RemoteException {
        if (null == phoneService) {
            phoneService = ITelephony.Stub.asInterface(ServiceManager.checkService(phoneServiceName));
        }
        ReflectUtils2.invokeDeclaredMethod(phoneService, "silenceRinger", null, null);
    }
}
