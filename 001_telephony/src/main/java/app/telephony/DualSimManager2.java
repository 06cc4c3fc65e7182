/*
 * Dual-SIM controller that keeps a static list of two SimSlot handlers and tags call, MMS and SMS
 * records with a slot. The slot is stored in moduletype or network_type as 1-based and read back
 * as 0-based. Message slots are looked up in the mms-sms itemInfo provider through a synchronized
 * static cache. MMS network features are started and stopped per feature. Each registered
 * PhoneStateCallback gets one SlotStateListener per slot. The constructor and several accessors
 * call ensureSlots, which rebuilds the list whenever it does not hold exactly two entries.
 */
package app.telephony;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DualSimManager2 extends NetworkController {
   public static final int NO_SLOT = 0;
   public static final int SLOT_ONE = 1;
   public static final int SLOT_TWO = 2;
   public static final int NO_SLOT_MODE = 0;
   public static final int SLOT_ONE_MODE = 1;
   public static final int SLOT_TWO_MODE = 2;
   public static final int SLOT_ONE_STATE = 1;
   public static final int SLOT_TWO_STATE = 2;
   public static final String ITEM_INFO_ID_KEY = "itemInfoid";
   public static final String MODULE_TYPE_KEY = "moduletype";
   /**
    * getFeatureStatus returns this value when getActiveSlot finds no slot. It starts at -1.
    */
   public static int defaultSlot = -1;
   /**
    * This is static, so every construction replaces it. updateListener registers through it.
    */
   private static TelephonyManager telephonyManager;
   protected static ArrayList<SimSlot> slots = new ArrayList();
   /**
    * Maps an itemInfo _id to a 0-based slot. It is read and written only inside blocks
    * synchronized on the map itself.
    */
   private static HashMap<Integer, Integer> itemSlotCache = new HashMap();
   final Context appContext;
   /**
    * Holds one ListenerPair per callback. The pair keeps the last event mask that was registered.
    */
   private final Map<PhoneStateCallback, ListenerPair> listeners;

   public DualSimManager2(Context context) {
      this.listeners = new HashMap();
      this.appContext = context.getApplicationContext();
      telephonyManager = (TelephonyManager)this.appContext.getSystemService("phone");
      this.ensureSlots();
   }

   // Looks up (and caches) the SIM slot stored for an MMS/SMS item.
   private int slotForItemId(int itemId) {
      int slotForItemID;
      synchronized (itemSlotCache) {
         if (itemSlotCache.containsKey(itemId) && itemSlotCache.get(itemId) != null) {
            slotForItemID = itemSlotCache.get(itemId);
         } else {
            Cursor cursor = null;
            try {
               cursor = appContext.getContentResolver().query(Uri.parse("content://mms-sms/itemInfo"), new String[]{"network_type"}, "_id=" + itemId, (String[])null, (String)null);
               if (cursor != null && cursor.moveToFirst()) {
                  // network_type is stored 1-based, so 2 gives slot 1. A missing row or a failed
                  // query gives slot 0.
                  slotForItemID = cursor.getInt(0) - 1;
               } else {
                  slotForItemID = 0;
               }
            } catch (Exception e) {
               e.printStackTrace();
               slotForItemID = 0;
            } finally {
               if (cursor != null) {
                  cursor.close();
               }
            }

            // The fallback 0 is cached as well. After that, only onUpdateRequested rewrites an
            // entry, so the provider is not queried again for that id.
            itemSlotCache.put(itemId, slotForItemID);
         }
      }

      return slotForItemID;
   }

   @Override
   public int enableMmsFeature(Context context, int feature) {
      int result;
      ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      if (feature == 0) {
         result = conn.startUsingNetworkFeature(0, "enableMMS");
      } else {
         try {
            // Any feature other than 0 calls startUsingDualNetworkFeature by reflection. Both
            // branches pass network type 0 and "enableMMS". A reflection failure returns 0.
            result = (Integer)conn.getClass().getMethod("startUsingDualNetworkFeature", int.class, String.class).invoke(conn, 0, "enableMMS");
         } catch (Exception e) {
            e.printStackTrace();
            result = 0;
         }
      }

      return result;
   }

   @Override
   public ArrayList<PhoneStateCallback> newHandlerList() {
      // Returns a fresh list of the registered callbacks, in the map's iteration order.
      ArrayList list = new ArrayList();

      for(Map.Entry<PhoneStateCallback, ListenerPair> entry : this.listeners.entrySet()) {
         list.add(entry.getKey());
      }

      return list;
   }

   @Override
   public Object divideSmsMessage(String message) {
      return SmsManager.getDefault().divideMessage(message).clone();
   }

   @Override
   public void disableMmsFeature(Context context, int feature) {
      ConnectivityManager conn = (ConnectivityManager)context.getApplicationContext().getSystemService("connectivity");
      if (feature == 0) {
         conn.stopUsingNetworkFeature(0, "enableMMS");
      } else {
         try {
            conn.getClass().getMethod("stopUsingDualNetworkFeature", int.class, String.class).invoke(conn, 0, "enableMMS");
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   // Prefers the slot whose state is 2, then the first slot with a card, else -1.
   public int getActiveSlot(Context context) {
      this.ensureSlots();
      // For example, if slot 0 reports state 1 and slot 1 reports 2, the result is 1. If neither
      // reports 2, the first slot with a card wins.
      return slots.get(0).getCallState2() == 2 ? 0 : (slots.get(1).getCallState2() == 2 ? 1 : (slots.get(0).isDataEnabled() ? 0 : (slots.get(1).isDataEnabled() ? 1 : -1)));
   }

   @Override
   public int getFeatureStatus(Context context) {
      int slot = this.getActiveSlot(context);
      // A result of -1 from getActiveSlot is replaced by defaultSlot, which may itself be -1.
      return slot == -1 ? defaultSlot : slot;
   }

   @Override
   public int getMobileDataState(Context context) {
      return ((ConnectivityManager)context.getApplicationContext().getSystemService("connectivity")).getMobileDataEnabled() ? 1 : 0;
   }

   @Override
   public ITelephony getTelephony() {
      return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
   }

   @Override
   public ArrayList<TelephonyHelper> getHandlers() {
      this.ensureSlots();
      // ArrayList.clone is a shallow copy. Callers can't change the shared list, but they share
      // the SimSlot objects.
      return (ArrayList<TelephonyHelper>)slots.clone();
   }

   @Override
   public int handleIntent(Intent intent) {
      return this.getFeatureStatus(this.appContext);
   }

   @Override
   public int onCursorResult(ServiceType type, Cursor cursor) {
      int slot = 0;
      switch (type) {
         case CALL:
            // moduletype is 1-based, so 2 gives 1 before clampFlag is applied.
            slot = cursor.getInt(cursor.getColumnIndex("moduletype")) - 1;
            break;
         case MMS:
         case SMS:
            slot = this.slotForItemId(cursor.getInt(cursor.getColumnIndex("itemInfoid")));
            break;
         default:
            break;
      }

      return clampFlag(slot);
   }

   @Override
   public int onCursorResultWithIndex(ServiceType type, Cursor cursor, int column) {
      int slot = 0;
      switch (type) {
         case CALL:
            slot = cursor.getInt(column) - 1;
            break;
         case MMS:
         case SMS:
            slot = this.slotForItemId(cursor.getInt(column));
            break;
         default:
            break;
      }

      return clampFlag(slot);
   }

   @Override
   public int onIntentReceived(ServiceType type, Intent intent) {
      int slot = 0;
      switch (type) {
         case CALL:
            // CALL intents always give -2 and WAP push MMS gives -1. Other intents use the
            // phoneIdKey extra minus one, so a missing extra gives -1 before clampFlag.
            slot = -2;
            break;
         case MMS:
            if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(intent.getAction())) {
               slot = -1;
            } else {
               slot = clampFlag(intent.getIntExtra("phoneIdKey", 0) - 1);
            }
            break;
         case SMS:
            slot = clampFlag(intent.getIntExtra("phoneIdKey", 0) - 1);
            break;
         default:
            break;
      }

      return slot;
   }

   @Override
   public void onUpdateRequested(ServiceType type, Uri uri, ContentValues values, String where) {
      this.ensureSlots();
      switch (type) {
         case MMS: {
            Cursor cursor = null;

            try {
               // The slot used is computed from network_type. A missing key, or a value outside
               // 1..2 that makes slots.get throw, ends in the empty catch, so nothing is written.
               int slot = (Integer)values.get("network_type") - 1;
               clampFlag(slot);
               cursor = this.appContext.getContentResolver().query(uri, new String[]{"itemInfoid"}, (String)null, (String[])null, (String)null);
               if (cursor != null && cursor.moveToFirst()) {
                  int itemInfoId = cursor.getInt(0);
                  ContentValues update = new ContentValues();
                  update.put("network_type", slot + 1);
                  update.put("oper_id", slots.get(slot).getNetworkOperator());
                  ContentResolver cr = this.appContext.getContentResolver();
                  // The itemInfo row found through uri gets the 1-based slot and that slot's
                  // operator. The cache update that follows lets slotForItemId return the new slot
                  // without a query.
                  cr.update(Uri.parse("content://mms-sms/itemInfo"), update, "_id=" + itemInfoId, (String[])null);
                  synchronized (itemSlotCache) {
                     itemSlotCache.put(itemInfoId, slot);
                  }
               }
            } catch (Exception e) {
            } finally {
               if (cursor != null) {
                  cursor.close();
               }
            }
            break;
         }
         default:
            break;
      }

   }

   @Override
   public void onValuesChanged(ServiceType type, ContentValues values, int slot) {
      // Any slot other than 0 or 1 becomes 0. It is stored 1-based, so slot 1 writes moduletype or
      // network_type 2.
      if (slot < 0 || slot > 1) {
         slot = 0;
      }

      this.ensureSlots();
      switch (type) {
         case CALL:
            values.put("moduletype", slot + 1);
            break;
         case MMS:
         case SMS:
            values.put("oper_id", slots.get(slot).getNetworkOperator());
            values.put("network_type", slot + 1);
            break;
         default:
            break;
      }

   }

   /**
    * slots is static, so a rebuild replaces the handlers seen by every instance. The new handlers
    * use this instance's context.
    */
   protected void ensureSlots() {
      if (slots == null) {
         slots = new ArrayList();
      }

      if (slots.size() != 2) {
         slots.clear();
         SimSlot slot0 = new SimSlot(0, this.appContext);
         SimSlot slot1 = new SimSlot(1, this.appContext);
         slots.add(slot0);
         slots.add(slot1);
      }

   }

   @Override
   public String[] filterArguments(ServiceType type, String[] projection) {
      // A null projection gives null. Otherwise the copy has one extra last column, which stays
      // null for types other than CALL, MMS and SMS.
      String[] arguments = null;
      if (projection != null) {
         arguments = new String[projection.length + 1];

         for(int i = 0; i < projection.length; ++i) {
            arguments[i] = projection[i];
         }

         switch (type) {
            case CALL:
               arguments[arguments.length - 1] = "moduletype";
               break;
            case MMS:
            case SMS:
               arguments[arguments.length - 1] = "itemInfoid";
               break;
            default:
               break;
         }
      }

      return arguments;
   }

   @Override
   public boolean setMobileData(Context context, boolean state, boolean all) {
      ((ConnectivityManager)context.getApplicationContext().getSystemService("connectivity")).setMobileDataEnabled(state);
      // The result is always true; failures surface only as exceptions.
      return true;
   }

   @Override
   public void updateListener(PhoneStateCallback listener, int events) {
      // A new callback registers with events at once. For a known callback, 0 removes it from the
      // map and a repeated mask returns early. Otherwise the new mask is stored and re-registered.
      // For example, 32 followed by 0 re-registers both listeners with 0.
      ListenerPair pair = this.listeners.get(listener);
      if (pair == null) {
         pair = new ListenerPair(listener, events);
         this.listeners.put(listener, pair);
      } else {
         if (events == 0) {
            this.listeners.remove(listener);
         }

         if (events == pair.state) {
            return;
         }

         pair.state = events;
      }

      // Both per-slot listeners are registered on the shared TelephonyManager with the same mask.
      telephonyManager.listen(pair.listener0, events);
      telephonyManager.listen(pair.listener1, events);
   }

   /**
    * Pairs one callback with a SlotStateListener for each of the two slots and the last mask
    * registered. It reads slots directly, so the list must already hold two entries, which the
    * outer constructor ensures.
    */
   class ListenerPair {
      SlotStateListener listener0;
      SlotStateListener listener1;
      int state;

      public ListenerPair(final PhoneStateCallback listener, final int events) {
         this.listener0 = new SlotStateListener(listener, 0, DualSimManager2.slots.get(0));
         this.listener1 = new SlotStateListener(listener, 1, DualSimManager2.slots.get(1));
         this.state = events;
      }
   }
}
