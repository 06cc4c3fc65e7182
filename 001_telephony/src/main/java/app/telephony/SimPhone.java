/*
 * Wraps one SIM slot's telephony objects, an ITelephony binder, an SmsManager and a
 * TelephonyManager, behind the TelephonyHelper methods. ensureInitialized resolves each object
 * lazily with fallbacks, and most public methods call it first, so a lookup that left a field null
 * is retried on the next call. On the listed device models the constructor also registers a
 * ServiceStateListener, and isRadioOn then reads the serviceState it maintains instead of the SIM
 * state. The SMS send methods try a slot-aware overload by reflection and fall back to the plain
 * SmsManager call.
 */
package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SimPhone extends TelephonyHelper {

	private final Context context;
	private TelephonyManager telephonyManager;
	private ITelephony telephony;
    protected SmsManager smsManager;
    /**
     * Default 0 equals ServiceState.STATE_IN_SERVICE, so isServiceInService reports true until a
     * listener delivers a state; only ServiceStateListener writes it.
     */
    int serviceState = 0;

	public SimPhone(int i, DualSimManager6 dualsim) {
		super();
		// simIndex must be set before ensureInitialized, which picks the per-slot services from
		// it.
		simIndex = i;
		context = dualsim.appContext;
		ensureInitialized();
		if (DeviceModelUtils.isModelIn("NETPAL A8G3", "Lenovo A278t")) {
		    registerServiceStateListener();
		}
	}

	private void ensureInitialized() {
		// Slot 1 uses the phone1 service; slot 0 and any other index use the default phone
		// service.
		if (telephony == null) {
			if (simIndex == 1) {
				telephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone1"));
			} else {
				telephony = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
			}
		}
		if (smsManager == null) {
			// Tries a per-slot SmsManager.getDefault(int) by reflection; on any failure it falls
			// back to SmsManager.getDefault(), which takes no slot.
			try {
				Method declaredMethod = SmsManager.class.getDeclaredMethod("getDefault", new Class[] { Integer.TYPE });
				declaredMethod.setAccessible(true);
				smsManager = (SmsManager) declaredMethod.invoke(SmsManager.class, new Object[] { Integer.valueOf(simIndex) });
			} catch (Exception localException) {
				smsManager = SmsManager.getDefault();
			}
		}
		if (telephonyManager == null) {
			if (simIndex == 1) {
				telephonyManager = (TelephonyManager) context.getSystemService("phone1");
			} else {
				telephonyManager = (TelephonyManager) context.getSystemService("phone0");
			}
			// If the per-slot service name yields nothing, the generic phone service is used, so
			// both slots may then share one manager.
			if (telephonyManager == null) {
				telephonyManager = (TelephonyManager) context.getSystemService("phone");
			}
		}
	}

	@Override
	public int getSimCount() {
		ensureInitialized();
        // Returns the TelephonyManager phone type; createSmsMessages compares it with
        // PHONE_TYPE_CDMA to choose the PDU parser.
        int phoneType = telephonyManager.getPhoneType();
		return phoneType;
	}

	@Override
	public void setSmsPackage(Context context, String number) {
		// Opens the dialer pre-filled, turning each URL-encoded %23 back into #; for example
		// 12%2334 becomes 12#34.
		Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number.replaceAll("%23", "#"), null));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void listenPhoneState(PhoneStateListener listener, int what) {
		try {
			// Tries the hidden internalListen first and falls back to the public listen; this
			// skips ensureInitialized and relies on the constructor having set telephonyManager.
			Method method = TelephonyManager.class.getDeclaredMethod("internalListen", new Class[] { PhoneStateListener.class, Integer.TYPE });
			method.setAccessible(true);
			method.invoke(telephonyManager, new Object[] { listener, Integer.valueOf(what) });
		} catch (Exception localException) {
			telephonyManager.listen(listener, what);
		}
	}

	@Override
	public boolean sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		ensureInitialized();
		boolean result = false;
		try {
		    String FUNCTION_NAME = "sendTextMessage";
			// Looks up a six-argument overload on the runtime class that adds the slot index; if
			// it is missing or throws, the standard five-argument call is tried, and false means
			// both failed.
			Method declaredMethod = smsManager.getClass().getDeclaredMethod(FUNCTION_NAME, new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE });
			declaredMethod.invoke(smsManager, new Object[] { destAddr, scAddr, text, sentIntent, deliveryIntent, Integer.valueOf(simIndex) });
			result = true;
		} catch (Exception e0) {
			try {
				smsManager.sendTextMessage(destAddr, scAddr, text, sentIntent, deliveryIntent);
				result = true;
			} catch (Exception e1) {
			}
		}
		return result;
	}

	@Override
	public boolean sendMultipartMessage(String destAddr, String scAddr, ArrayList<String> text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
		ensureInitialized();
		boolean result = false;
		try {
		    String FUNCTION_NAME = "sendMultipartTextMessage";
			// Same two-step attempt as sendTextMessage, using the slot-aware
			// sendMultipartTextMessage overload first.
			Method declaredMethod = smsManager.getClass().getDeclaredMethod(FUNCTION_NAME, new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Integer.TYPE });
			declaredMethod.invoke(smsManager, new Object[] { destAddr, scAddr, text, sentIntents, deliveryIntents, Integer.valueOf(simIndex) });
			result = true;
		} catch (Exception e0) {
			try {
				smsManager.sendMultipartTextMessage(destAddr, scAddr, text, sentIntents, deliveryIntents);
				result = true;
			} catch (Exception e1) {
			}
		}
		return result;
	}


	public SmsMessageBase[] createSmsMessages(Object[] pdus) {
		SmsMessageBase[] messages = null;
		// Each PDU must be a byte array or the cast throws; an empty array gives an empty result.
		// Any phone type other than CDMA, including none, uses the GSM parser.
		if (getSimCount() == TelephonyManager.PHONE_TYPE_CDMA) {
			messages = new com.android.internal.telephony.cdma.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				messages[i] = com.android.internal.telephony.cdma.SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		} else {
			messages = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {
				messages[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[]) pdus[i]);
			}
		}
		return messages;
	}

    @Override
    public boolean isRadioOn() {
        boolean isRadioOn = true;
        ensureInitialized();
        // On the listed models this reads the tracked service state; elsewhere it is true only
        // when the SIM state is SIM_STATE_READY, so a PIN-locked SIM reports false.
        if (DeviceModelUtils.isModelIn("NETPAL A8G3", "Lenovo A278t")) {
            isRadioOn = isServiceInService();
        } else {
        	int simState = telephonyManager.getSimState();
            if (simState != TelephonyManager.SIM_STATE_READY) {
        	    isRadioOn = false;
            }
        }
        return isRadioOn;
    }

    @Override
    public boolean canSendSms(Context context, String phoneNumber) {
    	boolean result = true;
    	
        // Starts a call to the number on this slot; true only means startActivity did not throw,
        // not that the call connected.
        Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_CALL);
		intent.putExtra("phone_id", simIndex);
		intent.setData(Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
		DeviceChecks.restrictIntentToPackage(context, intent);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
    }

	@Override
	public ITelephony getTelephony() {
		ensureInitialized();
		return telephony;
	}

    @Override
    public String getImei() {
        ensureInitialized();
        String id = telephonyManager.getDeviceId();
        return id;
    }

    @Override
    public String getSubscriberId2() {
        ensureInitialized();
        String id = telephonyManager.getSubscriberId();
	    return id;
    }

    @Override
    public void endCall2() {
        ensureInitialized();
        telephony.endCall();
    }

    @Override
    public boolean isCallActive() {
        ensureInitialized();
        boolean isActive = telephony.endCall();
        return isActive;
    }
    
    @Override
    public boolean isRinging2() {
        boolean isRinging = false;
        ensureInitialized();
        isRinging = telephony.isRinging();
        return isRinging;
    }

	@Override
	public void answerRingingCall2() {
		ensureInitialized();
		telephony.silenceRinger();
	}

    @Override
    public void enableRadio() {
        ensureInitialized();
        telephony.answerRingingCall();
    }

    @Override
    public boolean isDataEnabled() {
        ensureInitialized();
    	boolean enabled;
    	int simState = getNetworkType2();
    	// getNetworkType2 returns the SIM state, so this is true for any state other than absent
    	// or unknown; a PIN-locked SIM gives true.
    	if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN) {
    		enabled = true;
    	} else {
    		enabled = false;
    	}
        return enabled;
    }

	@Override
	public int getNetworkType2() {
        ensureInitialized();
		int simState = telephonyManager.getSimState();
		return simState;
	}

	@Override
	public String getNetworkOperator() {
        ensureInitialized();
		String simOperator = telephonyManager.getSimOperator();
		return simOperator;
	}
    
	@Override
	public int getSimState2() {
        ensureInitialized();
		int callState = telephonyManager.getCallState();
		return callState;
	}

	@Override
	public int getPhoneType2() {
        ensureInitialized();
		int networkType = telephonyManager.getNetworkType();
		return networkType;
	}

	@Override
	public int getCallState2() {
        ensureInitialized();
		int dataState = telephonyManager.getDataState();
		return dataState;
	}


	@Override
	public String getNetworkCountry() {
        ensureInitialized();
		String networkCountryIso = telephonyManager.getNetworkCountryIso();
		return networkCountryIso;
	}

	@Override
	public String getSimCountry() {
        ensureInitialized();
        String iso = telephonyManager.getSimCountryIso();
        return iso;
	}


    /**
     * Return the serial number of the SIM.
     *
     * @return the serial number
     */
    @Override
    public String getSimSerial() {
        // No ensureInitialized here; it relies on the constructor having set telephonyManager.
        String serial = telephonyManager.getSimSerialNumber();
        return serial;
    }

    public boolean isServiceInService() {
        boolean validService = serviceState == ServiceState.STATE_IN_SERVICE ? true : false;
        return validService;
    }

    public void registerServiceStateListener() {
        // Each call registers a new listener; all of them write the same serviceState field.
        ServiceStateListener serviceListener = new ServiceStateListener(this);
		int serviceStateChanged = PhoneStateListener.LISTEN_SERVICE_STATE;
		telephonyManager.listen(serviceListener, serviceStateChanged);
    }

}
