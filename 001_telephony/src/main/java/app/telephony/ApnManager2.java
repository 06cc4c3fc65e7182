/*
 * Gives two cards access to APN data through the telephony carriers content provider. Queries are
 * narrowed to the operator numeric of the chosen card's handler, and the preferred APN id is
 * written to a per-card preferapn URI. Slot state comes from a device model check, and slot names
 * come from system properties.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

public class ApnManager2 extends DualSimProvider {
   /**
    * getSlotUri chooses between these two fields: index 0 gets the first and any other index gets
    * the second. Both parse the same carriers path.
    */
   private final Uri carriersUri = Uri.parse("content://telephony/carriers");
   private final Uri carriersUriAlt = Uri.parse("content://telephony/carriers");
   private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
   /**
    * getCardUri returns the plain preferapn URI for id 0 and preferapn_2 for any other id.
    * setSlotState writes through getCardUri.
    */
   private final Uri preferApnUriAlt = Uri.parse("content://telephony/carriers/preferapn_2");

   public ApnManager2(Context appContext) {
   }

   @Override
   public Cursor queryCards(Context context, int card, String sortOrder, String[] projection, String selection, String[] selectionArgs, String sortBy) {
      ContentResolver resolver = context.getContentResolver();
      Uri carriersUri = this.carriersUri;
      // The filter below uses the operator numeric of the handler at position card. For example,
      // "12345" with a selection of "type='mms'" becomes "type='mms' and numeric='12345'".
      String numeric = ((TelephonyHelper)DualModuleManager.getState().getHandlers().get(card)).getNetworkOperator();
      // With no selection, a quoted numeric clause is used. A selection that already mentions
      // numeric is left as it is. Otherwise a quoted clause is appended.
      if (selection == null) {
         selection = "numeric=" + "\'" + numeric + "\'";
      } else if (!selection.contains("numeric")) {
         selection = selection + " and numeric=" + "\'" + numeric + "\'";
      }

      return resolver.query(carriersUri, projection, selection, selectionArgs, sortBy);
   }

   @Override
   public int getSlotState(int index) {
      // On models matching "5832", index 0 gives 0 and any other index gives 1. On other models,
      // index 1 gives 3 and any other index gives 2, so index 0 gives 2.
      return DeviceModelUtils.isModelIn("5832") ? (index == 0 ? 0 : 1) : (index == 1 ? 3 : 2);
   }

   @Override
   public Uri getSlotUri(int index) {
      return index == 0 ? this.carriersUri : this.carriersUriAlt;
   }

   @Override
   public void setSlotState(Context context, int index, int state) {
      ContentResolver resolver = context.getContentResolver();
      ContentValues values = new ContentValues();
      // Index 0 writes apn_id and any other index writes apn_id_2. The state is stored as text, so
      // 7 becomes "7".
      values.put(index == 0 ? "apn_id" : "apn_id_2", String.valueOf(state));

      try {
         // Any failure of the update is swallowed, so the caller gets no sign that the write
         // failed.
         resolver.update(this.getCardUri(index), values, (String)null, (String[])null);
      } catch (Exception e) {
      }

   }

   @Override
   public String getSlotName(int id) {
      // Id 0 reads the cdma.ruim numeric property and every other id reads the gsm one.
      return id == 0 ? SystemProperties.get("cdma.ruim.operator.numeric") : SystemProperties.get("gsm.sim.operator.numeric");
   }

   @Override
   public boolean isEnabled() {
      return false;
   }

   @Override
   public Intent getSimIntent() {
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.setClassName("com.android.phone", "com.android.phone.NetworkChoosePreferenceActivity");
      return intent;
   }

   @Override
   public Uri getCardUri(int id) {
      return id == 0 ? this.preferApnUri : this.preferApnUriAlt;
   }
}
