/*
 * Resolves APN (access point) data for a two-slot phone by picking a content provider URI for each
 * SIM slot: slot 0 uses the platform carriers table and every other slot uses the carriers_gemini
 * table. Queries, preferred-APN updates and operator lookups all go through getCarrierUri or
 * getPreferAPNUri, so the slot-to-URI rule lives only in those two switches. getApnSetIntent
 * builds a launch of the phone app's multi-SIM screen aimed at the APN settings page.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

public class GeminiApnEnv extends TorvetraDualEnv {
	private final Uri defaultCarrierUri = Telephony.Carriers.CONTENT_URI;
	private final Uri geminiCarrierUri = Uri.parse("content://telephony/carriers_gemini");
	private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private final Uri geminiPreferApnUri = Uri.parse("content://telephony/carriers_gemini/preferapn");
	/**
	 * The application context is kept rather than the caller's, so holding this object does not
	 * keep an Activity alive; getApnSetIntent reads the slot through it.
	 */
	private final Context appContext;

	public GeminiApnEnv(Context paramContext) {
		this.appContext = paramContext.getApplicationContext();
	}

	public Cursor getApnCursor(Context paramContext, int paramInt, String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2, String paramString3)  {
		ContentResolver localContentResolver = paramContext.getContentResolver();
		Uri localUri = getCarrierUri(paramInt);
		if (!TextUtils.isEmpty(paramString1)) {
			localUri = Uri.withAppendedPath(localUri, paramString1);
		}
		return localContentResolver.query(localUri, paramArrayOfString1, paramString2, paramArrayOfString2, paramString3);
	}

	public Intent getApnSetIntent() {
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.setClassName("com.android.phone", "com.android.phone.MultipleSimActivity");
		// simId comes from a newly built DualSimTelephony4 asked for its current net card, so the
		// screen opens on the slot that card reports.
		localIntent.putExtra("simId", new DualSimTelephony4(this.appContext).getCurrentNetCard(this.appContext));
		localIntent.putExtra("INIT_TITLE_NAME", "接入点名称");
		localIntent.putExtra("ITEM_TYPE", "PreferenceScreen");
		localIntent.putExtra("TARGET_CLASS", "com.android.settings.ApnSettings");
		return localIntent;
	}

	/**
	 * Slot 0 maps to 2, and any other value, including negative ones, maps to 3.
	 */
	public int getCardType(int paramInt) {
		if (paramInt == 0){
			return 2;
		}
		return 3;
	}

	/**
	 * Only slot 0 reads the default table; any other int, not just 1, falls to the gemini table,
	 * so an out-of-range slot never fails here.
	 */
	public Uri getCarrierUri(int slotID) {
		switch(slotID){
		case 0:
			return this.defaultCarrierUri;
		default:
			return this.geminiCarrierUri;
		}
	}

	/**
	 * Reads the numeric operator system property for the slot, or "" when it is unset; slot 0 uses
	 * the unsuffixed key and every other slot uses the .2 key.
	 */
	public String getOperatorNumeric(int paramInt) {
		if (paramInt == 0){
			return SystemProperties.get("gsm.sim.operator.numeric", "");
		}
		return SystemProperties.get("gsm.sim.operator.numeric.2", "");
	}

	public Uri getPreferAPNUri(int slotID) {
		switch(slotID){
		case 0:
			return this.preferApnUri;
		default:
			return this.geminiPreferApnUri;
		}
	}

	public boolean isReceiveMMS() {
		return true;
	}

	/**
	 * paramInt is the slot and paramInt2 is the row id written as apn_id to that slot's preferapn
	 * URI. Any exception from the update is caught and dropped, so the caller cannot tell whether
	 * the preference changed.
	 */
	public void setPrefApn(Context paramContext, int paramInt, int paramInt2) {
		ContentResolver localContentResolver = paramContext.getContentResolver();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("apn_id", Integer.valueOf(paramInt2));
		try {
			localContentResolver.update(getPreferAPNUri(paramInt), localContentValues, null, null);
			return;
		} catch (Exception localException) {
		}

	}
}
