package com.torvetra.xphonesettings.dualsim.manager.origin;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

/**
 * Base of the per-SIM phones: reads one card and places calls and messages on it.
 */
public abstract class TorvetraDualPhone {

	/** The SIM slot, 0 or 1. */
	protected int index;

	public TorvetraDualPhone() {
	}

	public abstract void answerRingingCall() throws RemoteException;

	public abstract void dailPhone(Context context, String number);

	public abstract void endCall() throws RemoteException;

	public abstract int getCallState() throws RemoteException;

	public abstract String getCardOperator();

	public abstract int getCardState();

	public abstract int getDataState();

	public abstract String getIMEI();

	public abstract String getIMSI();

	public abstract int getNetworkType();

	public abstract int getPhoneType();

	public abstract String getSimSerialNumber();

	public abstract ITelephony getTelephonyService();

	public abstract boolean hangUpCall() throws RemoteException;

	public abstract boolean hasIccCard();

	public abstract boolean isAvailable();

	public abstract boolean isRinging() throws RemoteException;

	public abstract void listen(PhoneStateListener listener, int events);

	public abstract boolean phoneCall(Context context, String number);

	public abstract boolean sendMultipartTextMessage(String destinationAddress, String scAddress,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents);

	public abstract boolean sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent);

	public abstract void silenceRinger() throws RemoteException;

	public String getNetworkCountryIso() {
		return "";
	}

	public String getSimCountryIso() {
		return "";
	}
}
