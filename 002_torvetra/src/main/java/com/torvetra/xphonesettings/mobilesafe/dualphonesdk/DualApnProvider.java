/*
 * Supplies per-slot APN details for a two-slot phone. Slot 0 maps to the first set of carrier URI,
 * preferred-APN URI and SIM operator property, and any other slot id maps to the second set.
 * getApnCursor reads the slot's operator numeric through the shared dual environment, picks an APN
 * name from it, and queries the carriers table. setPrefApn writes the chosen APN id into the
 * slot's preferred-APN URI.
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

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

public class DualApnProvider extends TorvetraDualEnv {

    private final Uri carrierUri2;
    private final Uri carrierUri;
    private final Uri preferApnUri;
    private final Uri preferApnUri2;

    public DualApnProvider(Context context) {
        this.carrierUri = Telephony.Carriers.CONTENT_URI;
        // Both carrier URIs point at the same table, so getCarrierUri gives the same Uri for
        // either slot.
        this.carrierUri2 = Telephony.Carriers.CONTENT_URI;
        this.preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
        this.preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn2");
    }

    @Override
    public Cursor getApnCursor(Context context, int slotId, String projections, String[] selections, String str,
            String[] apns, String sort) {
        ContentResolver contentResolve = context.getContentResolver();
        String carrier = "";
        String numeric;

        // Only slotId 0 reads the first operator; 1, negative or larger ids all read the second.
        if (slotId == 0) {
            numeric = TorvetraDualMainEntry.getDualEnv().getOperatorNumeric(0);
        } else {
            numeric = TorvetraDualMainEntry.getDualEnv().getOperatorNumeric(1);
        }
        // Example: numeric "46002" selects name "cmwap". A numeric that matches none of the three
        // leaves carrier empty, so the query asks for name=''.
        if ("46003".equals(numeric)) {
            carrier = "ctwap";
        } else if ("46002".equals(numeric)) {
            carrier = "cmwap";
        } else if ("46001".equals(numeric)) {
            carrier = "default,mms";
        }

        String selection2 = "numeric='" + numeric + "'" + " and name='" + carrier + "'";

        // The selections array is used as the projection; the string built above is the only
        // filter, with no selection arguments or sort order.
        return contentResolve.query(Telephony.Carriers.CONTENT_URI, selections, selection2, null, null);
    }

    @Override
    public Intent getApnSetIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone",
                "com.android.phone.SettingsTab");
        return intent;
    }

    @Override
    public int getCardType(int slotId) {
        // Returns 1 only for slotId 1; every other id, including 0, gives 0.
        if (slotId != 0) {
            if (1 == slotId) {
                return 1;
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public Uri getCarrierUri(int slotId) {
        if (slotId == 0) {
            return carrierUri;
        } else {
            return carrierUri2;
        }
    }

    @Override
    public String getOperatorNumeric(int slotId) {
        if (slotId == 0) {
            // An unset property yields the empty string rather than null.
            return SystemProperties.get("gsm.sim.operator.numeric", "");
        } else {
            return SystemProperties.get("gsm.sim.operator.numeric.2", "");
        }
    }

    @Override
    public Uri getPreferAPNUri(int slotId) {
        if (slotId == 0) {
            return preferApnUri;
        } else {
            return preferApnUri2;
        }
    }

    @Override
    public boolean isSupportApnSet() {
        return false;
    }

    @Override
    public void setPrefApn(Context context, int slotId, int i) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The third argument is stored as the apn_id value. Any exception from the update is
        // caught and ignored, so the caller gets no signal whether the preferred APN changed.
        values.put("apn_id", i);
        try {
            resolver.update(getPreferAPNUri(slotId), values, null, null);
        } catch (Exception e) {
        }
    }

}
