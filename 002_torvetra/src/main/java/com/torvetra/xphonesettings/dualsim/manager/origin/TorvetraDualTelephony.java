package com.torvetra.xphonesettings.dualsim.manager.origin;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

/**
 * Base of the per-vendor dual-SIM managers: the two cards, the data card, per-SIM listening and the
 * SIM column of call-log, SMS and MMS rows.
 */
public abstract class TorvetraDualTelephony {

	public enum SysIdType {
		CALL, SMS, MMS
	}

	public abstract String[] addSimIdColumnToProjection(SysIdType type, String[] projection);

	public abstract int beginMMSConnectivity(Context context, int simId);

	public abstract void endMMSConnectivity(Context context, int simId);

	public abstract ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners();

	public abstract int getConnectActionCardId(Intent intent);

	public abstract int getCurrentMobileState(Context context);

	public abstract int getCurrentNetCard(Context context);

	public abstract ITelephony getDefaultTelephonyService();

	public abstract ArrayList<TorvetraDualPhone> getPhoneCardsList();

	public abstract int getSimId(SysIdType type, Cursor cursor);

	public abstract int getSimId(SysIdType type, Cursor cursor, int columnIndex);

	public abstract int getSimIdFromIntent(SysIdType type, Intent intent);

	public abstract Object getSmsFragmentText(String text);

	public abstract void listen(TorvetraDualPhoneStateListener listener, int events);

	public abstract boolean setMobileDataState(Context context, boolean enable, boolean openSettingsOnFail);

	public abstract void setSimId(SysIdType type, ContentValues values, int simId);

	/** Runs after an MMS insert; the managers that keep the SIM elsewhere write it there. */
	public void setExpandValues(SysIdType type, Uri uri, ContentValues values, String where) {
	}

	public boolean doIpcallWithSdk14() {
		return false;
	}

	/** A SIM id is 0 or 1; anything else is read as the first SIM. */
	protected int checkSimId(int simId) {
		return simId == 0 || simId == 1 ? simId : 0;
	}
}
