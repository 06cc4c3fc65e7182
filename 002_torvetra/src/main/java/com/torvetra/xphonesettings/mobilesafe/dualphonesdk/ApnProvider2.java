/*
 * Supplies per-slot APN data for a dual-SIM phone: carrier table URIs, preferred-APN URIs, the APN
 * settings intent and the SIM operator code. Slot 0 maps to the standard telephony provider and
 * any other slot to a second provider authority. Reflection first tries the platform's hidden
 * per-slot getters and falls back to fixed URIs and property keys when they are absent or throw.
 * setPrefApn and getApnCursor build on getPreferAPNUri and getCarrierUri, so any change to the
 * slot mapping there also changes which rows they write and query.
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

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

import java.lang.reflect.Method;
import app.telephony.DeviceModelUtils;

public class ApnProvider2 extends TorvetraDualEnv {

	private final Uri defaultApnUri = Telephony.Carriers.CONTENT_URI;
	/**
	 * Fallback URIs for when reflection fails; slot 0 uses the standard authority and every other
	 * slot uses the second-SIM authority.
	 */
	private final Uri sim2CarriersUri = Uri.parse("content://telephony_sim2/carriers");
	private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn"); 
	private final Uri sim2PreferApnUri = Uri.parse("content://telephony_sim2/carriers/preferapn");
	
	public ApnProvider2(Context context) {
		super();
	}
	
	public ApnProvider2(){}

	@Override
	public int getCardType(int slot) {
		// Any slot other than 0, including a negative one, gets type 3.
		return (slot == 0) ? 2 : 3;
	}

	@Override
	public Intent getApnSetIntent() {
		return null;
	}
	
	@Override
	public Intent getApnSetIntent(int slot) {
		Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
        // The slot goes under two extra keys, so the settings screen receives it whichever of the
        // two keys it reads.
        intent.putExtra("SUBSCRIPTION_ID", slot);
        intent.putExtra("sub_id", slot);
        return intent;
	}
	
	@Override
	public Uri getCarrierUri(int slot) {
		Uri carriersUri;
		try {
			Class Carriers = Class.forName("android.provider.Telephony$Carriers");
			// Looks up a hidden static getContentUri(int); a missing class or method, or an invoke
			// failure, drops into the catch.
			Method method = Carriers.getDeclaredMethod("getContentUri", int.class);
			carriersUri = (Uri) method.invoke(null, slot);

		} catch (Exception e) {
			e.printStackTrace();
			carriersUri = slot == 0 ? defaultApnUri : sim2CarriersUri; 
		}
		return carriersUri;
	}
	
	@Override
	public String getOperatorNumeric(int slot) {
		String str = null;
		try {
			Class PhoneFactory = Class.forName("com.android.internal.telephony.PhoneFactory");
			Method method = PhoneFactory.getDeclaredMethod("getProperty", String.class, int.class);
			// PhoneFactory.getProperty is asked for the property key to read for this slot; if it
			// throws or yields null, the fallback below picks the key.
			str = (String) method.invoke(null, "gsm.sim.operator.numeric", slot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(str == null){
			// Slot 0 reads the base key and every other slot reads the key with suffix 1.
			str = slot == 0 ? "gsm.sim.operator.numeric": "gsm.sim.operator.numeric1";
		}
		// An unset property comes back as the empty string, never null.
		return SystemProperties.get(str, "");
	}
	
	@Override
	public Uri getPreferAPNUri(int slot) {
		// The listed models keep both slots under the standard authority with carriers0 and
		// carriers1 paths instead of the second-SIM authority.
		if(DeviceModelUtils.isModelIn("V360","V5","NETPAL A8G3", "Lenovo A278t", "D500")){
			return (slot == 0) ? Uri.parse("content://telephony/carriers0/preferapn") : Uri.parse("content://telephony/carriers1/preferapn");
		}
		else{
			return (slot == 0) ? preferApnUri : sim2PreferApnUri;
		}
	}
	
	@Override
	public void setPrefApn(Context context, int i, int j) {
		ContentResolver resolver = context.getContentResolver();
        ContentValues localContentValues = new ContentValues();
        // The column depends on the slot: slot 0 writes apn_id, any other slot writes apn_id_sim2,
        // and j is the APN row id stored there.
        if(i == 0){
        	localContentValues.put("apn_id", j);
        }
        else{
        	localContentValues.put("apn_id_sim2", j);
        }
        try {
			// Update failures are swallowed, so callers get no sign that the preferred APN was
			// left unchanged.
			resolver.update(getPreferAPNUri(i), localContentValues, null, null);
		} catch (Exception e2) {
		}
	}
	@Override
	public Cursor getApnCursor(Context paramContext, int paramInt, String paramString1,
			String[] paramArrayOfString, String paramString2, String[] paramArrayOfString2, String paramString3) {
		// Queries the slot's URI from getCarrierUri, so the reflection fallback applies here too;
		// ContentResolver.query can return null.
		return paramContext.getContentResolver().query(getCarrierUri(paramInt),paramArrayOfString,paramString2,paramArrayOfString2,paramString3);
	}

}
