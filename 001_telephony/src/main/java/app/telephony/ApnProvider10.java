/*
 * Gives each SIM slot its carrier table URI, its preferred-APN URI, an operator code and a
 * settings intent. getCarrierUri and getPreferAPNUri pick a URI by slot. getApnCursor and
 * setPrefApn build their queries and updates on those URIs. Slot 0 has its own URIs, and every
 * other slot number shares the alternate set.
 */
package app.telephony;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

public class ApnProvider10 extends TorvetraDualEnv {
	private final Uri carriersUri = Telephony.Carriers.CONTENT_URI;
	private final Uri carriersUriAlt = Telephony.Carriers.CONTENT_URI;
	private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private final Uri preferApnUriAlt = Uri.parse("content://telephony/carriers/preferapn2");

	/**
	 * Slot 0 maps to 0 and slot 1 maps to 1; any other value, including a negative one, falls back
	 * to 0.
	 */
	@Override
	public int getCardType(int slot) {
		if (slot == 0) {
			return 0;
		} else {
			if (1 == slot) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * A non-empty key is added as a path segment, so key "7" queries the single row at carriers/7;
	 * a null or empty key queries the whole table for the slot.
	 */
	@Override
	public Cursor getApnCursor(Context c, int id, String key, String[] projection,
			String selections, String[] selargs, String sortOrder) {
		ContentResolver resolver = c.getContentResolver();
		Uri uri = getCarrierUri(id);
		if (!TextUtils.isEmpty(key)) {
			uri = Uri.withAppendedPath(uri, key);
		}

		return resolver
				.query(uri, projection, selections, selargs, sortOrder);
	}

	/**
	 * Any exception from the update is swallowed, so the caller gets no signal when the preferred
	 * APN was not written.
	 */
	@Override
	public void setPrefApn(Context c, int slot, int id) {
		ContentResolver resolver = c.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			resolver.update(getPreferAPNUri(slot), values, null, null);
		} catch (Exception ex) {
		}
	}

	@Override
	public Intent getApnSetIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.android.phone", "com.android.phone.DualSimSetting");
		return intent;
	}

	@Override
	public String getOperatorNumeric(int slot) {
		return DualTelephony.phoneCardsList.get(slot).getCardOperator();
	}

	/**
	 * Both carrier fields hold the same Telephony.Carriers.CONTENT_URI, so both branches query one
	 * table.
	 */
	@Override
	public Uri getCarrierUri(int slot) {
		if (0 == slot) {
			return carriersUri;
		} else {
			return carriersUriAlt;
		}
	}

	/**
	 * Only slot 0 gets preferapn; slot 1, slot 5 and slot -1 all map to preferapn2.
	 */
	@Override
	public Uri getPreferAPNUri(int slot) {
		if (0 == slot) {
			return preferApnUri;
		} else {
			return preferApnUriAlt;
		}
	}
}
