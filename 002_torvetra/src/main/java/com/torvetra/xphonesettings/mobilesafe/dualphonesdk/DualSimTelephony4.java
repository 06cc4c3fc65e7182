/*
 * Maps between the app's card indexes 0 and 1 and the ids that SMS, MMS and call-log rows and
 * intents store, and reports which card carries mobile data. Dual-SIM platform calls are made by
 * reflection on Gemini methods of TelephonyManager and ConnectivityManager and on the SIMInfo
 * class. Column names and id conversion come from the SimIdResolver picked on first construction.
 * refreshSystemIds caches each slot's system id, and getSimId, setSimId and getSystemId compare
 * against that cache. Each listener is wrapped in two per-slot relays that are registered with
 * both cards.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.telephony.DeviceModelUtils;
import com.android.internal.telephony.ITelephony;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import app.telephony.ReflectUtils2;

/**
 * Two-slot implementation of TorvetraDualTelephony. The card list, the slot cache and
 * telephonyManager are static, so every instance shares them and the most recently constructed
 * instance replaces telephonyManager and the cards.
 */
public class DualSimTelephony4 extends TorvetraDualTelephony {
  public static final int PHONE_TYPE_GSM = 1;
  public static final int PHONE_TYPE_CDeviceModelA = 2;
  public static final int DATA_DISCONNECTED = 0;
  public static final int DATA_CONNECTING = 1;
  public static final int DATA_CONNECTED = 2;
  public static final int CALL_STATE_OFFHOOK = 2;
  public static final int CARD_ID1 = 0;
  public static final int CARD_ID2 = 1;
  public static final int CARD_UNKNOWN = -1;
  /**
   * getSimIdFromIntent returns this value when a call intent on SDK 15 asks for SIM management or
   * disallows a forced slot.
   */
  public static final int CARD_MTK4_ERROR = -6;
  private static TelephonyManager telephonyManager;
  /**
   * Shared by all instances and cleared by each constructor, so cards built by an earlier instance
   * are replaced.
   */
  private static ArrayList<TorvetraDualPhone> phoneCards = new ArrayList();
  /**
   * Returned by getCurrentNetCard when both cards or neither card is ready; it starts at -1.
   */
  public static int nowNetWorkCard = -1;
  /**
   * itemInfo row id to card index, filled by querySlotByItemId and setExpandValues and locked on
   * itself; entries are never removed here.
   */
  private static HashMap<Integer, Integer> slotCache = new HashMap();
  final Context context;
  /**
   * Set when a slot's card state is neither ready (5) nor absent (1), so refreshSystemIds queries
   * both slots again on its next call.
   */
  private boolean cardStateDirty = false;
  private final Map<TorvetraDualPhoneStateListener, ListenerEntry> listenerEntries = new HashMap();
  private SimIdResolver simIdResolver = null;
  /**
   * -1 means not yet read; refreshSystemIds fills both fields together.
   */
  private int systemIdSlot0 = -1;
  private int systemIdSlot1 = -1;



  public DualSimTelephony4(Context context) {
    this.context = context.getApplicationContext();
    phoneCards.clear();
    // getInstance keeps only the arguments of its first call, so the resolver stays bound to the
    // first DualSimTelephony4 ever built and not to this one.
    this.simIdResolver = SimIdResolver.getInstance(this.context, this);
    telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    // The list was just cleared, so this always rebuilds both cards.
    ensureCardList();
  }

  /**
   * Rebuilds both cards whenever fewer than two exist, so indexes 0 and 1 are always valid
   * afterwards; a list with two or more entries is left as is.
   */
  private void ensureCardList() {
    if(phoneCards == null) {
      phoneCards = new ArrayList<>();
    }

    if(phoneCards.size() < 2) {
      phoneCards.clear();
      phoneCards.add(new GeminiPhone(0, this));
      phoneCards.add(new GeminiPhone(1, this));
    }

  }

  /**
   * Returns a copy of projection with one extra element holding the resolver's SIM column, e.g.
   * {"_id","body"} with SMS and the base resolver gives {"_id","body","sim_id"}; a null projection
   * gives null.
   */
  public String[] addSimIdColumnToProjection(SysIdType type, String[] projection) {
    String[] result = null;
    if(projection == null) {
      result = null;
    } else {
      result = new String[projection.length + 1];

      for(int i = 0; i < projection.length; ++i) {
        result[i] = projection[i];
      }

      switch(type) {
        case MMS:
        case SMS:
          result[result.length - 1] = this.simIdResolver.getSimIdColumn();
          break;
        case CALL:
          result[result.length - 1] = this.simIdResolver.getCallSimIdColumn();
          break;
        // For any other type the added last element stays null.
        default:
          break;
      }
    }

    return result;
  }

  public int beginMMSConnectivity(Context ctx, int sim_id) {
    ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Calls startUsingNetworkFeatureGemini(0, "enableMMS", sim_id); endMMSConnectivity undoes it
    // with the same arguments.
    return ((Integer) ReflectUtils2.invokeDeclaredMethod(connectivityManager, "startUsingNetworkFeatureGemini", -1, new Class[] { int.class, String.class, int.class }, 0, "enableMMS", sim_id));
  }

  public void endMMSConnectivity(Context ctx, int sim_id) {
    ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    ReflectUtils2.invokeDeclaredMethod(connectivityManager, "stopUsingNetworkFeatureGemini", -1, new Class[] { int.class, String.class, int.class }, 0, "enableMMS", sim_id);
  }

  public ArrayList<TorvetraDualPhoneStateListener> getAllPhoneStateListeners() {
    ArrayList<TorvetraDualPhoneStateListener> result = new ArrayList();

    for(Map.Entry<TorvetraDualPhoneStateListener, ListenerEntry> entry : this.listenerEntries.entrySet()) {
      result.add(entry.getKey());
    }

    return result;
  }

  public int getConnectActionCardId(Intent intent) {
    // A missing extra yields card 0.
    return intent.getIntExtra("simId", 0);
  }

  /**
   * Broadcasts DATA_DEFAULT_SIM whose "simid" extra is the mSimId of the SIMInfo for the given
   * slot, or 0 when no SIMInfo is returned.
   */
  private void broadcastDefaultSim(int maincard) {
    Intent intent = new Intent("android.intent.action.DATA_DEFAULT_SIM");
    long cardId = 0L;
    Object simInfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", null, new Class[] { Context.class, int.class }, this.context, maincard);
    if(simInfo != null) {
      cardId = ((Long) ReflectUtils2.getFieldValue(simInfo, "mSimId", -1L));
    }

    intent.putExtra("simid", cardId);
    this.context.sendBroadcast(intent);
  }

  public int getCurrentMobileState(Context context) {
    byte channel = 0;

    try {
      int simSetting = Settings.System.getInt(context.getContentResolver(), "gprs_connection_sim_setting");
      // A missing or zero gprs setting gives 0; otherwise 1, except on model 100C when both slots'
      // data state is 0, which gives 0. E.g. setting 3 on another model gives 1.
      return simSetting != 0?(DeviceModelUtils.isModelIn("100C") && ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getDataStateGemini", 0, new Class[] { int.class }, 0)) == 0 && ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getDataStateGemini", 0, new Class[] { int.class }, 1)) == 0?0:1):0;
    } catch (Settings.SettingNotFoundException ex) {
      ex.printStackTrace();
      return channel;
    }
  }

  public int getCurrentNetCard(Context context) {
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // Type 1 is ConnectivityManager.TYPE_WIFI; with Wi-Fi up the card comes from the data SIM
    // setting, or from SIM readiness when that setting has no slot.
    if(info != null && info.isConnected() && info.getType() == 1) {
      int mtkSlotId = this.getMtkSlotId();
      if(mtkSlotId > -1) {
        // Slot 1 gives card 1; slot 0 or any other non-negative slot falls through to card 0.
        if(mtkSlotId == 1) {
          return 1;
        }
      } else {
        // 5 is TelephonyManager.SIM_STATE_READY. Only card 1 ready gives 0, only card 2 ready
        // gives 1, both or neither give nowNetWorkCard.
        Boolean isCard1OK = Boolean.valueOf(((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, 0)) == 5);
        Boolean isCard2OK = Boolean.valueOf(((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, 1)) == 5);
        if(isCard1OK.booleanValue()) {
          return !isCard2OK.booleanValue()?0:nowNetWorkCard;
        }

        return isCard2OK.booleanValue()?1:nowNetWorkCard;
      }

      return 0;
    } else if(2 == ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getDataStateGemini", 0, new Class[] { int.class }, 1))) {
      return 1;
    } else if(2 == ((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getDataStateGemini", 0, new Class[] { int.class }, 0))) {
      return 0;
    } else {
      Boolean isCard1OK = Boolean.valueOf(((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, 0)) == 5);
      Boolean isCard2OK = Boolean.valueOf(((Integer) ReflectUtils2.invokeDeclaredMethod(telephonyManager, "getSimStateGemini", 0, new Class[] { int.class }, 1)) == 5);
      if(isCard1OK.booleanValue()) {
        return !isCard2OK.booleanValue()?0:nowNetWorkCard;
      } else {
        return isCard2OK.booleanValue()?1:nowNetWorkCard;
      }
    }
  }

  public ITelephony getDefaultTelephonyService() {
    // checkService returns null when no "phone" service is registered, and asInterface returns
    // null for a null binder.
    IBinder binder = ServiceManager.checkService("phone");
    return ITelephony.Stub.asInterface(binder);
  }

  public int getMtkSlotId() {
    byte id = -1;
    Cursor cursor = null;
    long simIndexId = 0L;
    int value = id;

    simIndexId = Settings.System.getLong(this.context.getContentResolver(), "gprs_connection_sim_setting", 0L);
    if(simIndexId <= 0L) {
      return id;
    }

    try {
      cursor = this.context.getContentResolver().query(Uri.parse("content://telephony/siminfo" + "/" + simIndexId), new String[]{"slot"}, "", (String[])null, (String)null);
      if(cursor != null && cursor.moveToFirst()) {
        value = cursor.getInt(cursor.getColumnIndexOrThrow("slot"));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return id;
    } finally {
      if(cursor != null) {
        cursor.close();
      }

    }

    return value;
  }

  public ArrayList<TorvetraDualPhone> getPhoneCardsList() {
    // Makes sure the clone below has both cards.
    this.ensureCardList();
    // Shallow clone: callers cannot resize the shared list but do get the same TorvetraDualPhone
    // objects.
    return (ArrayList<TorvetraDualPhone>)phoneCards.clone();
  }

  /**
   * A ready card (state 5) returns its system id; an absent card (state 1) returns 0 and counts as
   * settled; any other state returns 0 and marks the cache dirty.
   */
  private int queryCardState(int slot) {
    int state = 0;
    if(((TorvetraDualPhone)phoneCards.get(slot)).getCardState() == 5) {
      this.cardStateDirty = false;
      state = this.querySimInfoId(slot);
    } else if(((TorvetraDualPhone)phoneCards.get(slot)).getCardState() == 1) {
      this.cardStateDirty = false;
    } else {
      this.cardStateDirty = true;
    }

    return state;
  }

  private void refreshSystemIds() {
    // On model W1231 the system ids are fixed at 0 and 1 and never queried.
    if(DeviceModelUtils.isModelIn("W1231")) {
      this.systemIdSlot0 = 0;
      this.systemIdSlot1 = 1;
    } else if(this.systemIdSlot0 == -1 || this.systemIdSlot1 == -1 || this.cardStateDirty) {
      this.systemIdSlot0 = this.queryCardState(0);
      // queryCardState(1) overwrites the flag, so slot 0's result is saved here and ORed back
      // below; either slot being unsettled forces another query next time.
      boolean slot0Dirty = this.cardStateDirty;
      this.systemIdSlot1 = this.queryCardState(1);
      this.cardStateDirty = this.cardStateDirty || slot0Dirty;
    }

  }

  /**
   * Narrows SIMInfo's long mSimId to int; no SIMInfo leaves 0, and an exception gives 0 for slot 0
   * and 1 for any other slot.
   */
  private int querySimInfoId(int slot) {
    int systemId = 0;

    try {
      Object simInfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoBySlot", null, new Class[] { Context.class, int.class }, this.context, slot);
      if(simInfo != null) {
        systemId = (int) (long) ((Long) ReflectUtils2.getFieldValue(simInfo, "mSimId", -1L));
      }
    } catch (Exception ex) {
      if(slot != 0) {
        systemId = 1;
      }
    }

    return systemId;
  }

  /**
   * Card index is the itemInfo row's network_type minus 1, e.g. network_type 2 gives card 1. A
   * missing row or failed query caches 0 as well, so that result is kept for later calls. The lock
   * covers the query, so concurrent callers for one id query once.
   */
  private int querySlotByItemId(int itemId) {
    synchronized(slotCache) {
      if(slotCache.containsKey(Integer.valueOf(itemId)) && slotCache.get(Integer.valueOf(itemId)) != null) {
        return ((Integer)slotCache.get(Integer.valueOf(itemId))).intValue();
      } else {
        Cursor cursor = null;
        int simId = 0;

        try {
          cursor = this.context.getContentResolver().query(Uri.parse("content://mms-sms/itemInfo"), new String[]{"network_type"}, "_id=" + itemId, (String[])null, (String)null);
          if(cursor != null && cursor.moveToFirst()) {
            simId = cursor.getInt(0) - 1;
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        } finally {
          if(cursor != null) {
            cursor.close();
          }

        }

        slotCache.put(Integer.valueOf(itemId), Integer.valueOf(simId));
        return simId;
      }
    }
  }

  public int getSimId(SysIdType type, Cursor cursor) {
    int result = 0;
    int systemId = 0;
    this.refreshSystemIds();
    switch(type) {
      case MMS:
      case SMS:
        systemId = cursor.getInt(cursor.getColumnIndex(this.simIdResolver.getSimIdColumn()));
        // With itemInfo the column holds an itemInfo row id; otherwise a value equal to slot 1's
        // system id means card 1 and anything else card 0.
        if(this.simIdResolver.isItemInfoAvailable()) {
          result = this.querySlotByItemId(systemId);
        } else if(systemId == this.systemIdSlot1) {
          result = 1;
        }
        break;
      case CALL:
        systemId = cursor.getInt(cursor.getColumnIndex(this.simIdResolver.getCallSimIdColumn()));
        result = this.simIdResolver.toCardIndex(systemId);
        break;
      default:
        if(systemId == this.systemIdSlot1) {
          result = 1;
        }
        break;
    }

    return result;
  }

  /**
   * Same mapping as the overload above, but the caller passes the column index, so no column-name
   * lookup is done per row.
   */
  public int getSimId(SysIdType type, Cursor cursor, int simIdCol) {
    int result = 0;
    int systemId = 0;
    this.refreshSystemIds();
    switch(type) {
      case MMS:
      case SMS:
        systemId = cursor.getInt(simIdCol);
        if(this.simIdResolver.isItemInfoAvailable()) {
          result = this.querySlotByItemId(systemId);
        } else if(systemId == this.systemIdSlot1) {
          result = 1;
        }
        break;
      case CALL:
        systemId = cursor.getInt(simIdCol);
        result = this.simIdResolver.toCardIndex(systemId);
        break;
      default:
        if(systemId == this.systemIdSlot1) {
          result = 1;
        }
        break;
    }

    return result;
  }

  public int getSimIdFromIntent(SysIdType type, Intent intent) {
    int result = 0;
    int cardId = 0;
    switch( type) {
      case CALL: {
        // On SDK 15 a call that follows SIM management, or has force.slot set to false, is
        // reported as CARD_MTK4_ERROR.
        if(Build.VERSION.SDK_INT == 15) {
          boolean showUseSim = intent.getBooleanExtra("follow_sim_management", false);
          boolean availSimOps = intent.getBooleanExtra("com.android.phone.force.slot", true);
          if(showUseSim || !availSimOps) {
            return -6;
          }
        }

        cardId = intent.getIntExtra("simId", -1);
        if(cardId == -1) {
          // The "simId" extra wins; the slot extra is read only when it is missing.
          cardId = intent.getIntExtra("com.android.phone.extra.slot", -1);
        }

        // A video call always goes out on card 0, whatever the extras said.
        if(intent.getBooleanExtra("com.android.phone.extra.video", false)) {
          cardId = 0;
        }

        if(Build.VERSION.SDK_INT >= 14 && cardId == -1) {
          int value = Settings.System.getInt(this.context.getContentResolver(), "voice_call_sim_setting", -1);
          long simSettingValue = intent.getLongExtra("com.android.phone.extra.original", -5L);
          // Uses the default voice SIM only when it is set and the intent either has no original
          // extra or names the same id; its slot comes from SIMInfo's mSlot. Otherwise the card
          // stays -1.
          if(value != -1 && (value == -1 || simSettingValue == -5L || value == simSettingValue)) {
            Object simInfo = ReflectUtils2.invokeStaticMethod("android.provider.Telephony$SIMInfo", "getSIMInfoById", null, new Class[] { Context.class, long.class }, this.context, (long) value);
            if(simInfo != null) {
              cardId = ((Integer) ReflectUtils2.getFieldValue(simInfo, "mSlot", -1));
            }
          } else {
            cardId = -1;
          }
        }

        // Any index above 1 is clamped to 1, e.g. 3 becomes 1; negative values pass through.
        if(cardId > 1) {
          cardId = 1;
        }

        return cardId;
      }
      case MMS:
      case SMS: {
        // A missing extra yields card 0 before checkSimId is applied.
        int simId1 = intent.getIntExtra("simId", 0);
        return checkSimId(simId1);
      }
    }
    // Other types return 0.
    return result;


  }

  /**
   * Splits the body into SMS-sized parts with SmsManager and returns a copy of that list.
   */
  public Object getSmsFragmentText(String body) {
    return SmsManager.getDefault().divideMessage(body).clone();
  }

  public int getSystemId(int slot) {
    this.refreshSystemIds();
    // Any slot other than 1 gets slot 0's id.
    return slot == 1?this.systemIdSlot1:this.systemIdSlot0;
  }

  /**
   * One ListenerEntry per caller listener holds a relay for each slot, and both cards get the same
   * event mask. Passing 0 removes the entry from the map but still hands 0 to the cards; repeating
   * the current mask returns early without touching the cards.
   */
  public void listen(TorvetraDualPhoneStateListener listener, int events) {
    this.ensureCardList();
    ListenerEntry entry = (ListenerEntry)this.listenerEntries.get(listener);
    if(entry == null) {
      entry = new ListenerEntry(listener, events);
      this.listenerEntries.put(listener, entry);
    } else {
      if(events == 0) {
        this.listenerEntries.remove(listener);
      }

      if(events == entry.listenState) {
        return;
      }

      entry.listenState = events;
    }

    // Exceptions from the cards are swallowed, so the map is already updated even if registration
    // failed.
    try {
      ((TorvetraDualPhone)phoneCards.get(0)).listen(entry.slot0Relay, events);
      ((TorvetraDualPhone)phoneCards.get(1)).listen(entry.slot1Relay, events);
    } catch (Exception ignored) {
      ;
    }

  }

  /**
   * Acts only for MMS when itemInfo is available. It reads network_type (card index + 1) from
   * values, finds the row's itemInfoid through uri, writes network_type and that card's operator
   * into the itemInfo row and caches the card. E.g. network_type 2 writes card 1's operator and
   * caches 1.
   */
  public void setExpandValues(SysIdType type, Uri uri, ContentValues values, String select) {
    this.ensureCardList();
    if(this.simIdResolver.isItemInfoAvailable()) {
      switch( type) {
        case MMS: {
          Cursor cursor = null;

          try {
            int slot = ((Integer) values.get("network_type")).intValue() - 1;
            this.checkSimId(slot);

            cursor = this.context.getContentResolver().query(uri, new String[]{"itemInfoid"}, (String) null, (String[]) null, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
              int itemInfoId = cursor.getInt(0);
              ContentValues cv = new ContentValues();
              cv.put("network_type", Integer.valueOf(slot + 1));
              cv.put("oper_id", ((TorvetraDualPhone) phoneCards.get(slot)).getCardOperator());
              this.context.getContentResolver().update(Uri.parse("content://mms-sms/itemInfo"), cv, "_id=" + itemInfoId, (String[]) null);
              synchronized (slotCache) {
                slotCache.put(Integer.valueOf(itemInfoId), Integer.valueOf(slot));
              }
            }
          } catch (Exception ex) {
            ;
          } finally {
            if (cursor != null) {
              cursor.close();
            }

          }

          return;
        }

      }


    }
  }


  public boolean setMobileDataState(Context context, boolean useSafeWay, boolean showUseSim) {
    this.ensureCardList();
    int states = -1;
    byte cardId = 0;

    // cardId ends as the number of available cards and states as the highest available index.
    for(int index = 0; index < phoneCards.size(); ++index) {
      if(((TorvetraDualPhone)phoneCards.get(index)).isAvailable()) {
        states = index;
        ++cardId;
      }
    }

    if(cardId == 0) {
      return true;
    } else if(DeviceModelUtils.isModelIn("100C")) {
      // On model 100C the user is sent to the dual environment's data connection screen and false
      // is returned.
      context.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent());
      return false;
    } else {
      try {
        int simSetting = Settings.System.getInt(context.getContentResolver(), "gprs_connection_sim_setting");
        // When not using the safe way, a chosen data SIM makes this broadcast with slot -1; the
        // method then returns true.
        if(!useSafeWay) {
          if(simSetting != 0) {
            this.broadcastDefaultSim(-1);
          }

          return true;
        } else {
          // Here a data SIM already chosen returns true. With one card that card is broadcast;
          // with two and showUseSim false, card 0.
          if(!useSafeWay || simSetting != 0) {
            return true;
          }

          if(cardId == 1) {
            this.broadcastDefaultSim(states);
            return true;
          } else if(!showUseSim) {
            this.broadcastDefaultSim(0);
            return true;
          } else {
            Intent intent = new Intent("com.bupt.mobilesafe.OPEN_GPRS");
            // NEW_TASK is needed because context need not be an Activity.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // A missing gprs setting lands here; with showUseSim the data connection screen opens.
        if(showUseSim) {
          context.startActivity(TorvetraDualMainEntry.getDualEnv().getDataConnectionIntent());
          return false;
        } else {
          // cardId is at least 1 on this path, so this returns false.
          return cardId == 0;
        }
      }
    }
  }

  /**
   * Converts the card index (after checkSimId) to the stored form. E.g. card 1 with the base
   * resolver and no itemInfo writes systemIdSlot1 into "sim_id".
   */
  public void setSimId(SysIdType type, ContentValues values, int simId) {
    this.refreshSystemIds();
    simId = checkSimId(simId);
    int systemId = simId == 1?this.systemIdSlot1:this.systemIdSlot0;
    switch(type) {
      case MMS:
      case SMS:
        if(!this.simIdResolver.isItemInfoAvailable()) {
          values.put(this.simIdResolver.getSimIdColumn(), Integer.valueOf(systemId));
        } else {
          // With itemInfo the row stores the card's operator and network_type as index + 1 instead
          // of a system id.
          values.put("oper_id", ((TorvetraDualPhone)phoneCards.get(simId)).getCardOperator());
          values.put("network_type", Integer.valueOf(simId + 1));
        }
        break;
      case CALL:
        values.put(this.simIdResolver.getCallSimIdColumn(), Integer.valueOf(this.simIdResolver.toSystemId(simId)));
        break;
      default:
        break;
    }

  }

  /**
   * Pairs the last event mask given to listen with one relay per slot, each wrapping the same
   * caller listener with its slot index.
   */
  class ListenerEntry {
    /**
     * listen compares new masks against this to skip repeats.
     */
    int listenState;
    SimPhoneStateListener slot0Relay;
    SimPhoneStateListener slot1Relay;

    public ListenerEntry(TorvetraDualPhoneStateListener listener, int events) {
      this.slot0Relay = new SimPhoneStateListener(listener, 0);
      this.slot1Relay = new SimPhoneStateListener(listener, 1);
      this.listenState = events;
    }
  }
}
