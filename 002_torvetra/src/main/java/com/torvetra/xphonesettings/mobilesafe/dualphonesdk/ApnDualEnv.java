/*
 * Supplies APN access for a two-card device, based on a card mode and one carriers URI. The
 * constructor sets cardMode to 2 for models in a built-in list. Otherwise it starts a
 * PhoneTypeProbe2 thread that writes cardMode later, so getCardType may answer from the default of
 * 1 until that probe finishes. Every slot shares the Telephony carriers URI, while the operator
 * numeric and the preferred-APN URI are only given for card 0.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.TextUtils;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import app.telephony.DeviceModelUtils;

public class ApnDualEnv extends TorvetraDualEnv {
	
	/**
	 * Service names tried in this order by PhoneTypeProbe2 when looking for an object that offers
	 * getPhoneTypeFromProperty.
	 */
	static final String[] phoneServiceNames = {"phone_msim", "phone"};
	/**
	 * Holds 1 or 2; written by detectCardMode or by the probe thread, and read by getCardType.
	 */
	int cardMode = 1;
	/**
	 * Counts probe passes; PhoneTypeProbe2 stops re-probing once this exceeds 5.
	 */
	int retryCount = 0;
	
	public ApnDualEnv(Context ctx){
		detectCardMode(ctx);
	}

	final void detectCardMode(Context ctx){
		if(DeviceModelUtils.isModelIn("Uniscope_U1203", "U1203", "innos i6C",
				"MOT-XT788", "Lenovo A765e", "Lenovo S850e", "E30",
				"HUAWEI D2-2010", "HUAWEI Y300C", "HUAWEI A199",
				"HUAWEI P6-C00", "LNV-Lenovo A600e", "HS-EG950",
				"M35c", "Lenovo S820e", "Lenovo A750e", 
				"HUAWEI G610-C00", "LNV-Lenovo S870e",
				"HUAWEI C8813DQ", "HUAWEI B199", "HS-EG906",
				"HUAWEI Y321-C00", "ZTE N818", "Coolpad 5216D",
				"HS-EG970", "HUAWEI MT2-C00", "SM-G3819D", "HM 1SC",
				"ZTE N980", "XC2", "HM 1SW", "innos D9C", "E1230",
				"Philips_D833", "D10C")){
			cardMode = 2;
		}
		else{
			// The probe also calls back into this method after each pass, which starts a fresh
			// probe thread.
			new PhoneTypeProbe2(this, ctx).start();
		}
	}
	
	@Override
	public Cursor getApnCursor(Context ctx, int cardId, String projection,
			String[] projectionValues, String selection,
			String[] selectionValues, String sortOrder) {
		ContentResolver resolver = ctx.getContentResolver();
		Uri uri = getCarrierUri(cardId);
		if(!TextUtils.isEmpty(projection))
			uri = Uri.withAppendedPath(uri, projection);
		
		Cursor cursor = resolver.query(uri, projectionValues, selection, selectionValues, sortOrder);
		return cursor;
	}


	@Override
	public Intent getApnSetIntent() {
		Intent setintent = new Intent(Intent.ACTION_MAIN);
		setintent.setClassName("com.android.settings","com.android.settings.ApnSettings");
		return setintent;
	}

	@Override
	public int getCardType(int internalGsmNumber) {
		// Maps a card index to a type code by mode: mode 1 gives 0→2 and 1→3, mode 2 gives 0→0 and
		// 1→1, and any other index, such as -1, yields 4.
		if(cardMode==1){
			if(internalGsmNumber == 0){
				return 2;
			}
			else if(internalGsmNumber == 1){
				return 3;
			}
		}
		else{
			if(internalGsmNumber == 0){
				return 0;
			}
			else if(internalGsmNumber == 1){
				return 1;
			}
		}
		return 4;
	}

	@Override
	public Uri getCarrierUri(int gsmSlotId) {
		return Telephony.Carriers.CONTENT_URI;
	}

	@Override
	public String getOperatorNumeric(int cardId) {
		String operator = "";
		if(cardId==0){
			// Only slot 0 reads the system property; any other card id gets the empty string.
			operator = SystemProperties.get("gsm.sim.operator.numeric", "");
		}
		return operator;
	}

	@Override
	public Uri getPreferAPNUri(int cardId) {
		return cardId==0 ? Uri.parse("content://telephony/carriers/preferapn") : null;
	}

	@Override
	public void setPrefApn(Context ctx, int id, int cardSlot) {
		return;
	}

	@Override
	public boolean isSupportApnSet() {
		// Listed models report no APN support; all others defer to the base class.
		if(DeviceModelUtils.isModelIn("K-Touch W619", "ZTE V889D", "ZTE N855D", "ZTE N790", "K-Touch E619")){
			return false;
		}
		return super.isSupportApnSet();
	}
}
