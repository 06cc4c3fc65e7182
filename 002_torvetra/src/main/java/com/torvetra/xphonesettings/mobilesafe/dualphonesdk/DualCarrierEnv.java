/*
 * Supplies dual-SIM carrier settings: APN queries against the telephony carriers provider,
 * per-slot preferred-APN URIs and columns, operator numerics read from system properties, and
 * fixed card-type codes chosen by device model. getApnCursor takes the slot's phone from the
 * shared dual-telephony entry and narrows the query by that phone's card operator. setPrefApn
 * writes through getPreferAPNUri, so slot 0 and slot 1 update different URIs and columns. In
 * getCarrierUri, getPreferAPNUri, getOperatorNumeric and setPrefApn, any index other than 0
 * selects the second slot.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import app.telephony.DeviceModelUtils;

public class DualCarrierEnv extends TorvetraDualEnv {
	private final Uri carriersUri = Uri.parse("content://telephony/carriers");
	private final Uri carriersUri2 = Uri.parse("content://telephony/carriers");
	private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
	private final Uri preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn_2");

	public DualCarrierEnv(Context context) {
	}

	@Override
	public Cursor getApnCursor(Context context, int slotIndex, String url, String[] proj, String whereClause,
			String[] whereArgs, String sortOrder) {
		final ContentResolver mContentResolver = context.getContentResolver();
		Uri carriersUri = this.carriersUri;
		
		// 如果有上一步传过来，则在当前URL带入过来 ,为空则直接给入MCC+MNC
		StringBuffer stringBuffer = new StringBuffer();
		// Looks up the phone for slotIndex in the shared phone list, so an index outside that list
		// throws from get. DualSimPhone builds its card operator from the first five characters of
		// the IMSI.
		String mcc = ((TorvetraDualPhone)TorvetraDualMainEntry.getDualTelephony().getPhoneCardsList().get(slotIndex)).getCardOperator();
		// A null clause becomes quoted "numeric='46003'"; a clause without "numeric" gets a quoted
		// filter appended, e.g. "current=1" becomes "current=1 and numeric='46003'"; a clause
		// already filtering numeric is used unchanged.
		if (whereClause == null) {
			// 没有过来条件参数，直接给入MCC+MNC
			stringBuffer.append("numeric='" + mcc + "'");
		} else {
			if (whereClause.contains("numeric")) {
				stringBuffer.append(whereClause);
			} else {
				stringBuffer.append(whereClause + " and numeric='" + mcc + "'");
			}
		}
		// whereArgs are passed unchanged, so they bind only to ? placeholders in the caller's own
		// clause; the appended numeric filter is a quoted literal.
		Cursor apnCursor = mContentResolver.query(carriersUri, proj, stringBuffer.toString(),
				whereArgs, sortOrder);
		return apnCursor;
	}

	@Override
	public Intent getApnSetIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Uses an explicit component in the com.android.phone package; starting the intent throws
		// ActivityNotFoundException if that activity is absent.
		intent.setClassName("com.android.phone", "com.android.phone.NetworkChoosePreferenceActivity");
		return intent;
	}

	@Override
	public int getCardType(int index) {
		int type_card = 0;
		// Fixed codes per slot: on the listed models index 0 gets 0 and every other index gets 1;
		// on other models index 1 gets 3 and every other index gets 2.
		if (DeviceModelUtils.isModelIn("5832", "Coolpad 9070", "Coolpad 9970", "Coolpad 5930", "Coolpad 5951")) {
			if (index == 0) {
				type_card = 0;
			} else {
				type_card = 1;
			}
		} else {
			if (index == 1) {
				type_card = 3;
			} else {
				type_card = 2;
			}

		}
		return type_card;
	}

	@Override
	public Uri getCarrierUri(int index) {
		return index == 0 ? carriersUri : carriersUri2;
	}

	@Override
	public String getOperatorNumeric(int index) {
		// Slot 0 reads the cdma.ruim property and every other index reads the gsm.sim property;
		// SystemProperties.get returns an empty string for an unset key.
		return index == 0 ? SystemProperties.get("cdma.ruim.operator.numeric")
				: SystemProperties.get("gsm.sim.operator.numeric");
	}

	@Override
	public Uri getPreferAPNUri(int index) {
		return index == 0 ? preferApnUri : preferApnUri2;
	}

	@Override
	public boolean isSupportApnSet() {
		return false;
	}

	@Override
	public void setPrefApn(Context context, int index, int apnId) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		String apn = String.valueOf(apnId);
		// Slot 0 writes the apn_id column and other slots write apn_id_2, matching the preferapn
		// and preferapn_2 URIs that getPreferAPNUri picks.
		if (index == 0) {
			values.put("apn_id", apn);
		} else {
			values.put("apn_id_2", apn);
		}
		// Any provider error is caught and dropped, so the method returns normally whether or not
		// the preferred APN changed.
		try {
			resolver.update(getPreferAPNUri(index), values, null, null);
		} catch (Exception e) {
		}
	}

}
