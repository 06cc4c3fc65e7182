/*
 * Represents one SIM slot. Most methods call a hidden per-slot variant of a TelephonyManager,
 * ITelephony or SmsManager method by reflection and pass the slot number stored in index, so the
 * same code serves slot 0 and slot 1. The three service handles are fetched once in the
 * constructor and reused by the methods. Text sending reports failure by returning false, and the
 * call-control methods turn any failure into RemoteException.
 */
package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephonyImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SmsSimSlot extends TorvetraDualPhone {

    DualTelephonyImpl manager;
    protected SmsManager smsManager;
    protected TelephonyManager telephonyManager;
    protected ITelephony telephonyService;
    /**
     * Parameter list shared by the hidden per-slot getters that take only the slot index.
     */
    private final Class<?>[] intParamTypes = new Class[]{int.class};

    public SmsSimSlot(int simIndex, DualTelephonyImpl manager) {
        this.index = simIndex;
        this.manager = manager;
        this.smsManager = SmsManager.getDefault();
        // Gets TelephonyManager through the context held by the manager passed in; for example,
        // DualSimManager4 passes itself when it builds its two slots.
        this.telephonyManager = (TelephonyManager) manager.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // checkService can return null. In that case the reflective call-control methods below
        // fail inside their try blocks and report it through their catch blocks.
        this.telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public int getPhoneType() {
        // Returns the phone type of this slot. toSmsMessages treats 2
        // (TelephonyManager.PHONE_TYPE_CDMA) as CDMA.
        return (int) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getPhoneTypeFromProperty", 0, intParamTypes, index);
    }

    @Override
    public void dailPhone(Context context, String packageName) {
        // Passes the packageName argument to dialOnSubscription as its String parameter, together
        // with this slot's index.
        ReflectUtils2.invokeDeclaredMethod(telephonyService, "dialOnSubscription", (Void) null, new Class[]{String.class, int.class}, packageName, index);
    }

    @Override
    public void listen(PhoneStateListener stateListener, int flags) {
        // Calls listen(PhoneStateListener, int) without adding a slot index; the flags pass
        // through unchanged.
        ReflectUtils2.invokeDeclaredMethod(telephonyManager, "listen", (Void) null, new Class[]{PhoneStateListener.class, int.class}, stateListener, flags);
    }

    /**
     * Calls the hidden six-argument sendTextMessage, whose last parameter is the slot. Any
     * failure, including a missing method, is logged and returns false; getDeclaredMethod only
     * searches the runtime class of smsManager itself.
     */
    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        boolean success = true;
        try {
            Method m = smsManager.getClass().getDeclaredMethod("sendTextMessage", String.class, String.class,
                    String.class, PendingIntent.class, PendingIntent.class, int.class);
            m.invoke(smsManager, destinationAddress, scAddress, text, sentIntent, deliveryIntent, index);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Follows the same pattern for multipart messages, taking the parts and the per-part intents
     * as lists, such as those from divideSmsMessage. Returns false only if the reflective call
     * throws.
     */
    @Override
    public boolean sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> text,
                                        ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent) {
        boolean success = true;
        try {
            ReflectUtils2.invokeDeclaredMethod(smsManager, "sendMultipartTextMessage",
                    (Void) null,
                    new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class},
                    destinationAddress, scAddress, text, sentIntent, deliveryIntent, index);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Parses raw PDUs by this slot's phone type: type 2 (CDMA) uses the CDMA parser and every
     * other type uses the GSM one. The result has one entry per input, and an element that is not
     * a byte[] makes the cast throw ClassCastException.
     */
    public SmsMessageBase[] toSmsMessages(Object[] msgs) {
        if (getPhoneType() == 2) {
            SmsMessage[] pdu = new SmsMessage[msgs.length];
            for (int i = 0; i < msgs.length; i++) {
                pdu[i] = SmsMessage.createFromPdu((byte[]) msgs[i]);
            }
            return pdu;

        } else {
            com.android.internal.telephony.gsm.SmsMessage[] pdu = new com.android.internal.telephony.gsm.SmsMessage[msgs.length];
            for (int i = 0; i < msgs.length; i++) {
                pdu[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[]) msgs[i]);
            }
            return pdu;
        }
    }

    @Override

    public boolean isAvailable() {
        // Only SIM_STATE_READY counts as available; absent, locked or unknown cards make the slot
        // unavailable.
        int state = (int) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimState", 0, intParamTypes, index);
        return state == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean phoneCall(Context context, String phone) {
        boolean callSucess;
        // On the two listed models the call goes through the hidden callOnSubscription. Elsewhere
        // a CALL intent carries the slot in the Subscription extra, the same key
        // SubscriptionColumnHelper uses by default.
        if (DeviceModelUtils.isModelIn("HUAWEI Y210-0010", "Coolpad 7019")) {
            try {
                Method mm = telephonyService.getClass().getDeclaredMethod("callOnSubscription", String.class, int.class);
                mm.setAccessible(true);
                mm.invoke(telephonyService, phone, index);
                callSucess = true;
            } catch (Exception e2) {
                callSucess = false;
            }
        } else {
            Intent phoneIntent = new Intent();
            phoneIntent.setAction("android.intent.action.CALL");
            phoneIntent.putExtra("Subscription", index);
            // %23 is the percent-encoded form of '#', so it is turned back into '#' to keep
            // service codes intact; Uri.fromParts then encodes the number itself.
            phoneIntent.setData(Uri.fromParts("tel", phone.replaceAll("%23", "#"), null));
            // Needed because the context can be a non-activity context, which cannot start an
            // activity without a new task.
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DeviceChecks.restrictIntentToPackage(context, phoneIntent);
            try {
                // If the activity cannot start, for example because nothing handles the intent or
                // the call permission is missing, the error is logged and the method returns
                // false.
                context.startActivity(phoneIntent);
                callSucess = true;
            } catch (Exception e2) {
                e2.printStackTrace();
                callSucess = false;
            }
        }
        return callSucess;
    }

    @Override
    public ITelephony getTelephonyService() {
        // Fetches the service again on each call instead of returning the telephonyService field.
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public String getIMEI() {
        // Device and subscriber IDs are read per slot; the hidden getters take the slot index.
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getDeviceId", "", intParamTypes, index);
    }

    @Override
    public String getIMSI() {
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSubscriberId", "", intParamTypes, index);
    }

    @Override
    public void endCall() throws RemoteException {
        try {
            // Any reflective failure, including a null telephonyService, is rethrown as a
            // RemoteException that carries no cause.
            Method m = telephonyService.getClass().getDeclaredMethod("endCallOnSubscription", intParamTypes);
            m.setAccessible(true);
            m.invoke(telephonyService, index);
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean hangUpCall() throws RemoteException {
        try {

            // Uses the same hidden endCallOnSubscription as endCall but keeps its result,
            // returning true only for a non-null true.
            Method m = telephonyService.getClass().getDeclaredMethod("endCallOnSubscription", intParamTypes);
            m.setAccessible(true);
            Object object = m.invoke(telephonyService, index);
            return object != null && (boolean) object;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean isRinging() throws RemoteException {
        try {

            // A null result counts as not ringing.
            Method m = telephonyService.getClass().getDeclaredMethod("isRingingOnSubscription", intParamTypes);
            m.setAccessible(true);
            Object object = m.invoke(telephonyService, index);
            return object != null && (boolean) object;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public void silenceRinger() {
        ReflectUtils2.invokeDeclaredMethod(telephonyService, "silenceRinger", null, null);
    }

    @Override
    public void answerRingingCall() throws RemoteException {
        try {
            // Looks up answerRingingCallOnSubscription with int.class written out instead of
            // reusing intParamTypes; the lookup is the same.
            Method m = telephonyService.getClass().getDeclaredMethod("answerRingingCallOnSubscription", int.class);
            m.setAccessible(true);
            m.invoke(telephonyService, index);
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean hasIccCard() {
        return (boolean) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "hasIccCard", false, intParamTypes, index);
    }

    @Override
    public int getCardState() {
        return (int) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimState", 0, intParamTypes, index);
    }

    @Override
    public String getCardOperator() {
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimOperator", "", intParamTypes, index);
    }

    @Override
    public int getCallState() {
        return (int) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getCallState", 0, intParamTypes, index);
    }

    @Override
    public int getNetworkType() {
        return (int) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getNetworkType", 0, intParamTypes, index);
    }

    @Override
    public int getDataState() {
        // Queries the default TelephonyManager with no slot index, so both slot objects report the
        // same data state.
        return telephonyManager.getDataState();
    }

    @Override
    public String getNetworkCountryIso() {
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getNetworkCountryIso", "", intParamTypes, index);
    }

    @Override
    public String getSimCountryIso() {
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimCountryIso", "", intParamTypes, index);
    }

    @Override
    public String getSimSerialNumber() {
        return (String) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimSerialNumber", "", intParamTypes, index);
    }
}
