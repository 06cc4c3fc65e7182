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

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * There is one instance per SIM index. Each per-slot call passes simIndex as the trailing int
 * argument.
 */
public class SmsSimSlot extends SimInfo {

    DualSimManager4 manager;
    protected SmsManager smsManager;
    protected TelephonyManager telephonyManager;
    protected ITelephony telephonyService;
    /**
     * Parameter types shared by every hidden method that takes one int.
     */
    private final Class<?>[] intParamTypes = new Class[]{int.class};

    public SmsSimSlot(int simIndex, DualSimManager4 manager) {
        this.simIndex = simIndex;
        this.manager = manager;
        this.smsManager = SmsManager.getDefault();
        // manager.context must already be assigned when this runs.
        this.telephonyManager = (TelephonyManager) manager.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.telephonyService = ITelephony.Stub.asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public int getSimCount() {
        // The result is cast to int, so the call must yield an Integer. toSmsMessages treats a
        // value of 2 as CDMA.
        return (int) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getPhoneTypeFromProperty", 0, intParamTypes, simIndex);
    }

    @Override
    public void setSmsPackage(Context context, String packageName) {
        ReflectUtil.invokeDeclaredMethod(telephonyService, "dialOnSubscription", (Void) null, new Class[]{String.class, int.class}, packageName, simIndex);
    }

    @Override
    public void listenPhoneState(PhoneStateListener stateListener, int flags) {
        ReflectUtil.invokeDeclaredMethod(telephonyManager, "listen", (Void) null, new Class[]{PhoneStateListener.class, int.class}, stateListener, flags);
    }

    @Override
    public boolean sendTextMessage(String destinationAddress, String scAddress, String text, PendingIntent sentIntent,
                                   PendingIntent deliveryIntent) {
        boolean success = true;
        try {
            Method m = smsManager.getClass().getDeclaredMethod("sendTextMessage", String.class, String.class,
                    String.class, PendingIntent.class, PendingIntent.class, int.class);
            // The hidden overload takes the slot index as its last parameter. A missing overload
            // or any invoke failure returns false instead of throwing.
            m.invoke(smsManager, destinationAddress, scAddress, text, sentIntent, deliveryIntent, simIndex);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public boolean sendMultipartMessage(String destinationAddress, String scAddress, ArrayList<String> text,
                                        ArrayList<PendingIntent> sentIntent, ArrayList<PendingIntent> deliveryIntent) {
        boolean success = true;
        try {
            // This returns false only when the helper call throws.
            ReflectUtil.invokeDeclaredMethod(smsManager, "sendMultipartTextMessage",
                    (Void) null,
                    new Class[]{String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, int.class},
                    destinationAddress, scAddress, text, sentIntent, deliveryIntent, simIndex);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Each element must be a byte[] PDU, or the cast throws ClassCastException. Empty input gives
     * an empty array of the chosen type.
     */
    public SmsMessageBase[] toSmsMessages(Object[] msgs) {
        if (getSimCount() == 2) {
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

    public boolean isRadioOn() {
        int state = (int) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSimState", 0, intParamTypes, simIndex);
        // Only SIM_STATE_READY counts as on. Absent, locked or unknown states all read as off.
        return state == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public boolean canSendSms(Context context, String phone) {
        boolean callSucess;
        // On the listed models the hidden callOnSubscription is invoked directly, and any failure
        // returns false. Other models send an ACTION_CALL intent with the slot in a "Subscription"
        // extra.
        if (DeviceCheck.isModelIn("HUAWEI Y210-0010", "Coolpad 7019")) {
            try {
                Method mm = telephonyService.getClass().getDeclaredMethod("callOnSubscription", String.class, int.class);
                mm.setAccessible(true);
                mm.invoke(telephonyService, phone, simIndex);
                callSucess = true;
            } catch (Exception e2) {
                callSucess = false;
            }
        } else {
            Intent phoneIntent = new Intent();
            phoneIntent.setAction("android.intent.action.CALL");
            phoneIntent.putExtra("Subscription", simIndex);
            phoneIntent.setData(Uri.parse("tel:" + phone));
            // Android requires FLAG_ACTIVITY_NEW_TASK when the context passed in is not an
            // Activity.
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentUtil.restrictIntentToPackage(context, phoneIntent);
            try {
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
    public ITelephony getTelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }

    @Override
    public String getImei() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getDeviceId", "", intParamTypes, simIndex);
    }

    @Override
    public String getSubscriberId2() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSubscriberId", "", intParamTypes, simIndex);
    }

    @Override
    public void endCall2() throws RemoteException {
        try {
            Method m = telephonyService.getClass().getDeclaredMethod("endCallOnSubscription", intParamTypes);
            m.setAccessible(true);
            m.invoke(telephonyService, simIndex);
        } catch (Exception e) {
            // Reflection failures surface as RemoteException, so callers handle them the same way
            // as binder errors.
            throw new RemoteException();
        }
    }

    @Override
    public boolean isCallActive() throws RemoteException {
        try {

            Method m = telephonyService.getClass().getDeclaredMethod("endCallOnSubscription", intParamTypes);
            m.setAccessible(true);
            Object object = m.invoke(telephonyService, simIndex);
            // A null result reads as false.
            return object != null && (boolean) object;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean isRinging2() throws RemoteException {
        try {

            Method m = telephonyService.getClass().getDeclaredMethod("isRingingOnSubscription", intParamTypes);
            m.setAccessible(true);
            Object object = m.invoke(telephonyService, simIndex);
            // A null result reads as false.
            return object != null && (boolean) object;
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public void answerRingingCall2() {
        telephonyService.silenceRinger();
    }

    @Override
    public void enableRadio() throws RemoteException {
        try {
            Method m = telephonyService.getClass().getDeclaredMethod("answerRingingCallOnSubscription", int.class);
            m.setAccessible(true);
            m.invoke(telephonyService, simIndex);
        } catch (Exception e) {
            throw new RemoteException();
        }
    }

    @Override
    public boolean isDataEnabled() {
        // The cast needs a Boolean result.
        return (boolean) ReflectUtil.invokeDeclaredMethod(telephonyManager, "hasIccCard", false, intParamTypes, simIndex);
    }

    @Override
    public int getNetworkType2() {
        return (int) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSimState", 0, intParamTypes, simIndex);
    }

    @Override
    public String getNetworkOperator() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSimOperator", "", intParamTypes, simIndex);
    }

    @Override
    public int getSimState2() {
        return (int) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getCallState", 0, intParamTypes, simIndex);
    }

    @Override
    public int getPhoneType2() {
        return (int) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getNetworkType", 0, intParamTypes, simIndex);
    }

    @Override
    public int getCallState2() {
        return telephonyManager.getDataState();
    }

    @Override
    public String getNetworkCountry() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getNetworkCountryIso", "", intParamTypes, simIndex);
    }

    @Override
    public String getSimCountry() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSimCountryIso", "", intParamTypes, simIndex);
    }

    @Override
    public String getSimSerial() {
        return (String) ReflectUtil.invokeDeclaredMethod(telephonyManager, "getSimSerialNumber", "", intParamTypes, simIndex);
    }
}
