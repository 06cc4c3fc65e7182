/*
 * Gives the dual-SIM environment base single-slot APN and carrier access, where slot 0 is the only
 * slot with real values. Slot 0 gets the preferred-APN URI, the carriers URI and the operator
 * numeric from a system property, while any other slot gets null or an empty string. APN rows are
 * read from the carriers table through the content resolver. The preferred APN is set by writing
 * apn_id at the slot's prefer URI. Two intents open the platform APN settings screen and the phone
 * settings screen.
 */
package app.telephony;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.TextUtils;

public class CarrierApnProvider extends TorvetraDualEnv {

    public static final String SIM_ID_COLUMN = "sim_id";
    public static final String SIM_ID_KEY = "sim_id";
    public static final int SIM_COUNT = 2;

    @Override
    public int getCardType(int slot) {
        // Returns 2 for slot 0 and 3 for every other slot, including negative ones.
        return (slot == 0) ? 2 : 3;
    }

    @Override
    public Cursor getApnCursor(Context context, int slot, String subId, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final ContentResolver r = context.getContentResolver();
        Uri uri = Telephony.Carriers.CONTENT_URI;

        if (!TextUtils.isEmpty(subId)) {
            uri = Uri.withAppendedPath(uri, subId);
        }

        return r.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void setPrefApn(Context context, int slot, int apnId) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", apnId);
        try {
            resolver.update(getPreferAPNUri(slot), values, null, null);
        } catch (Exception e) {

        }
    }

    @Override
    public Intent getApnSetIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
        return intent;
    }

    @Override
    public Intent getDataConnectionIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone", "com.android.phone.Settings");
        return intent;
    }

    @Override
    public Intent getApnSetIntent(int slot) {
        return null;
    }

    public boolean isDualSupported() {
        return true;
    }

    @Override
    public Uri getPreferAPNUri(int slot) {
        return (slot == 0) ? Uri.parse("content://telephony/carriers/preferapn")
                : null;
    }

    @Override
    public Uri getCarrierUri(int slot) {
        return (slot == 0) ? Telephony.Carriers.CONTENT_URI : null;
    }

    @Override
    public String getOperatorNumeric(int slot) {
        // An empty string, not null, stands for no operator, both for slots other than 0 and when
        // the property is unset.
        return (slot == 0) ? SystemProperties.get("gsm.sim.operator.numeric", "") : "";
    }

    public static int counter = 0;
    public static boolean enabled = false;
    public static boolean supported = true;
    public static int lastSlot = 0;

    public CarrierApnProvider(Context context) {

    }

    public CarrierApnProvider() {

    }

}
