package com.torvetra.xphonesettings.dualsim.manager.origin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the per-vendor APN environments: APN rows, preferred APN and settings screens per SIM.
 */
public abstract class TorvetraDualEnv {

	public TorvetraDualEnv() {
	}

	public abstract Cursor getApnCursor(Context context, int slot, String path, String[] projection,
			String selection, String[] selectionArgs, String sortOrder);

	public abstract Intent getApnSetIntent();

	public abstract int getCardType(int slot);

	public abstract Uri getCarrierUri(int slot);

	public abstract Uri getPreferAPNUri(int slot);

	public abstract String getOperatorNumeric(int slot);

	public abstract void setPrefApn(Context context, int slot, int apnId);

	public boolean isSupportApnSet() {
		return true;
	}

	public Intent getApnSetIntent(int slot) {
		return getApnSetIntent();
	}

	/** Every environment describes two slots. */
	public int getCardCount() {
		return 2;
	}

	/** The mobile-data settings screen, started from any context. */
	public Intent getDataConnectionIntent() {
		Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
