/*
 * Supplies APN settings for a two-slot phone: URIs for the telephony carriers table and for each
 * slot's preferred-APN row, a carriers query limited to one card's operator, a card-type code per
 * slot, and a writer for the preferred APN id. Slot keys are 0 and 1, and every key other than 0
 * is treated as the second slot. setPrefApn picks its column and its URI (through getPreferAPNUri)
 * from the same key, so the two always match.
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

public class ApnProvider extends TorvetraDualEnv {

    private final Uri carriersUri = Uri.parse("content://telephony/carriers");
    private final Uri carriersUriSecondary = Uri.parse("content://telephony/carriers");
    private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    private final Uri preferApnUriSecondary = Uri.parse("content://telephony/carriers/preferapn_2");

    public ApnProvider(Context context) {
    }

    @Override
    public boolean isSupportApnSet() {
        return false;
    }

    @Override
    public Intent getApnSetIntent() {
        Intent apnIntent = new Intent(Intent.ACTION_MAIN);
        apnIntent.setClassName("com.android.phone",
                "com.android.phone.NetworkChoosePreferenceActivity");
        return apnIntent;
    }

    @Override
    public Cursor getApnCursor(Context context, int key, String type, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        Uri carrierUri = carriersUri;
        // key indexes the dual-telephony card list, so it must be a valid index into that list or
        // get() throws.
        String operName = ((TorvetraDualPhone) TorvetraDualMainEntry.getDualTelephony()
                .getPhoneCardsList().get(key)).getCardOperator();
        // A caller selection that already mentions numeric is kept as is; otherwise the card's
        // operator is added, e.g. null becomes "numeric='X'" and "type='mms'" becomes "type='mms'
        // and numeric='X'", where X is getCardOperator() for that card.
        if (selection == null) {
            selection = "numeric='" + operName + "'";
        } else if (!selection.contains("numeric")) {
            selection += " and numeric='" + operName + "'";
        }
        return resolver.query(carrierUri, projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public Uri getCarrierUri(int key) {
        return key == 0 ? carriersUri : carriersUriSecondary;
    }

    @Override
    public Uri getPreferAPNUri(int key) {
        return key == 0 ? preferApnUri : preferApnUriSecondary;
    }

    @Override
    public int getCardType(int key) {
        int result;
        // On the model the check matches, key 0 gives 0 and any other key 1; on all other models
        // key 1 gives 3 and any other key 2.
        if (DeviceModelUtils.isModelIn("5832")) {
            result = key != 0 ? 1 : 0;

        } else {
            result = key == 1 ? 3 : 2;
        }

        return result;
    }

    @Override
    public String getOperatorNumeric(int key) {
        // Key 0 reads the RUIM operator numeric property and any other key the GSM SIM one.
        return key == 0 ? SystemProperties
                .get("cdma.ruim.operator.numeric") : SystemProperties
                .get("gsm.sim.operator.numeric");
    }

    @Override
    public void setPrefApn(Context context, int dualKey, int id) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String idValue = String.valueOf(id);
        // The column follows the slot in the same way as the URI: apn_id for key 0, apn_id_2
        // otherwise.
        if (dualKey == 0) {
            values.put("apn_id", idValue);
        } else {
            values.put("apn_id_2", idValue);
        }

        try {
            Uri preferUri = getPreferAPNUri(dualKey);
            // Any exception from the update is swallowed, so the method returns normally whether
            // or not a row changed.
            resolver.update(preferUri, values, null, null);
        } catch (Exception ignored) {
        }
    }
}
