/*
 * Serves APN data for two SIM slots from the telephony carriers provider. queryCards filters
 * carrier rows by the slot's network operator, which it reads from the helper DualModuleManager
 * holds at that index. setSlotState writes the chosen APN id to the slot's preferred-APN URI. The
 * other overrides return fixed URIs, system-property values, state codes and an intent naming a
 * phone-app activity.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

public class ApnManager extends DualSimProvider {
	private final Uri carriersUri = Uri.parse("content://telephony/carriers");
	private final Uri carriersUri2 = Uri.parse("content://telephony/carriers");
	private final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");
	private final Uri preferApnUri2 = Uri
			.parse("content://telephony/carriers/preferapn_2");

	/**
	 * The context argument is not kept; every method that needs a context takes it as a parameter.
	 */
	public ApnManager(Context context) {
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public Cursor queryCards(Context context, int simIndex, String name,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = this.carriersUri;
		// simIndex must be a valid index into the helper list, since the operator is read from the
		// helper at that position.
		String operator = ((TelephonyHelper) DualModuleManager.getState()
				.getTelephonyHelpers().get(simIndex)).getNetworkOperator();
		if (selection == null) {
			// Here the operator is quoted, as in the appended form below.
			selection = "numeric='" + operator + "'";
		} else {
			// A caller selection that already mentions numeric passes unchanged; otherwise the
			// operator is ANDed on, e.g. "name='x'" with operator 12345 becomes "name='x' and
			// numeric='12345'".
			if (!selection.contains("numeric")) {
				selection = selection + " and numeric='" + operator + "'";
			}
		}
		return resolver.query(uri, projection, selection, selectionArgs,
				sortOrder);
	}

	@Override
	public void setSlotState(Context context, int simIndex, int ids) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		String str = String.valueOf(ids);
		// Slot 0 writes key apn_id and any other index writes apn_id_2, each holding ids as a
		// decimal string; a failing update is swallowed, so callers get no signal.
		if (simIndex == 0) {
			values.put("apn_id", str);
		} else {
			values.put("apn_id_2", str);
		}
		try {
			Uri uri = this.getCardUri(simIndex);
			resolver.update(uri, values, null, null);
		} catch (Exception e) {
			;
		}

	}

	@Override
	public Intent getSimIntent() {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.setClassName("com.android.phone",
				"com.android.phone.NetworkChoosePreferenceActivity");
		return intent;

	}

	@Override
	public String getSlotName(int index) {
		return index == 0 ? SystemProperties.get("cdma.ruim.operator.numeric")
				: SystemProperties.get("gsm.sim.operator.numeric");
	}

	@Override
	public Uri getSlotUri(int index) {
		return index == 0 ? carriersUri : carriersUri2;
	}

	@Override
	public Uri getCardUri(int index) {
		return index == 0 ? preferApnUri : preferApnUri2;
	}

	@Override
	public int getSlotState(int index) {
		// Listed models give 0 for slot 0 and 1 for any other index; all other models give 2 for
		// index 0, 3 for index 1 and 2 for anything else.
		int result = 2;
		if (DeviceModelUtils.isModelIn(new String[] { "5832", "Coolpad 9070",
				"Coolpad 9970", "Coolpad 5930", "Coolpad 5951" })) {
			result = index == 0 ? 0 : 1;
		} else {
			result = index == 1 ? 3 : 2;
		}
		return result;
	}

}
