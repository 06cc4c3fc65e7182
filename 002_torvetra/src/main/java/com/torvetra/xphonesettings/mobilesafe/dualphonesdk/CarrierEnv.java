/*
 * Gives carrier and APN access for a two-slot device. Each slot's operator numeric comes from
 * system properties, getApnCursor turns that numeric into a query on the carriers table, and
 * setPrefApn writes the chosen APN id to a per-slot preferred-APN URI. Both slots read the same
 * carriers table; only the preferred-APN URI differs between slots.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;
import android.provider.Telephony;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

public class CarrierEnv extends TorvetraDualEnv {

	/**
	 * Both slot fields hold the same carriers table URI, so getCarrierUri returns one table for
	 * either slot.
	 */
	private final Uri carrierUriSlot0 = Telephony.Carriers.CONTENT_URI;
	private final Uri carrierUriSlot1 = Telephony.Carriers.CONTENT_URI;
	private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private final Uri preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn2");


	public CarrierEnv(Context context) {

	}


	@Override
	public Cursor getApnCursor(Context context, int slotId, String projectionIn, String[] projectionArgsInA,
			String selectionIn, String[] selectionArgsInA, String sortOrderIn) {
		ContentResolver resolver = context.getContentResolver();
		String numeric = "";
		// Any slotId other than 0 reads slot 1's numeric.
		if (slotId == 0) {
			numeric = TorvetraDualMainEntry.getDualEnv().getOperatorNumeric(0);
		} else {
			numeric = TorvetraDualMainEntry.getDualEnv().getOperatorNumeric(1);
		}

		String apnName = "";
		// Only three numerics map to an APN name. Any other value, including an empty numeric when
		// no SIM reports one, leaves the name empty, so the selection asks for name=''.
		if ("46003".equals(numeric))
			apnName = "ctwap";
		else if ("46002".equals(numeric))
			apnName = "cmwap";
		else if ("46001".equals(numeric))
			apnName = "default,mms";

		String selection = "numeric='" + numeric + "' and name='" + apnName + "'";

		Cursor cursor = resolver.query(Telephony.Carriers.CONTENT_URI, projectionArgsInA, selection, null, null);
		return cursor;
	}


	@Override
	public Intent getApnSetIntent() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		return intent;
	}


	@Override
	public int getCardType(int slotId) {
		// Slot 1 reports 3, and every other slot id, negatives included, reports 2.
		if (slotId == 1)
			return 3;

		return 2;
	}


	@Override
	public Uri getCarrierUri(int slotId) {
		Uri carrierUri = carrierUriSlot0;
		if (slotId == 0) {
			carrierUri = carrierUriSlot0;
		} else {
			carrierUri = carrierUriSlot1;
		}

		return carrierUri;
	}


	@Override
	public String getOperatorNumeric(int slotId) {
		// A property that is not set yields an empty string, never null.
		if (slotId == 0) {
			return SystemProperties.get("gsm.sim.operator.numeric", "");
		} else {

			return SystemProperties.get("gsm.sim.operator.numeric.2", "");
		}
	}


	@Override
	public Uri getPreferAPNUri(int cardId) {
		Uri uri = preferApnUri;
		// cardId 0 selects preferapn, and every other value selects preferapn2.
		if (cardId == 0) {
			uri = preferApnUri;
		} else {
			uri = preferApnUri2;
		}
		return uri;
	}


	@Override
	public boolean isSupportApnSet() {

		return false;
	}


	@Override
	public void setPrefApn(Context context, int cardId, int id) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", Integer.valueOf(id));

		// The update count and any exception are both discarded, so callers cannot tell whether
		// the preferred APN changed.
		try {
			resolver.update(getPreferAPNUri(cardId), values, null, null);
		} catch (Exception e) {
		}

	}
}
