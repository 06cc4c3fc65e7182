/*
 * Implements TelephonyHelper for one SIM slot by calling slot-aware Dual methods on hidden system
 * telephony, SMS and phone sub-info interfaces through reflection. The constructor looks these
 * binder interfaces up from ServiceManager and fetches a second set only on two listed device
 * models. On those models the current* selectors pick the set matching simIndex, while other
 * models always use the first set. Each slot-aware call passes getSlotId() + 1. Telephony and
 * sub-info references are fetched again when found null or when a status-reporting call fails, and
 * dualTextMode, fixed at construction, picks the SMS signature.
 */
package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DualSimTelephony extends TelephonyHelper {

   /**
    * Binder proxies for the first and second slot; the second-slot ones stay null except on the
    * two listed models.
    */
   protected ITelephony primaryTelephony;
   protected ISms primarySms;
   protected ITelephony secondaryTelephony;
   protected ISms secondarySms;
   /**
    * Sub-info proxies are held as Object because the IPhoneSubInfo stub is resolved by reflection,
    * and calls on them go through ReflectUtils2.
    */
   private Object primarySubInfo;
   private Object secondarySubInfo;
   /**
    * 0 selects the sendDualText and sendDualMultipartText forms without a package argument, 1 the
    * forms with the calling package first.
    */
   private int dualTextMode;
   private final Context context;
   protected TelephonyManager primaryManager;
   protected TelephonyManager secondaryManager;


   public DualSimTelephony(int simIndex, Context context) {
      this.dualTextMode = 0;
      this.simIndex = simIndex;
      // The application context is kept rather than the caller's, so an activity passed in is not
      // retained.
      this.context = context.getApplicationContext();
      this.primaryTelephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
      this.primarySms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManager.getService("isms"));
      if (this.context != null) {
    	  primaryManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
      }
      
      try {
         // A failure in this reflective lookup is printed and leaves primarySubInfo null, which
         // currentSubInfo later treats as a cue to refresh.
         Class subInfoStub = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
         Method asInterface = subInfoStub.getMethod("asInterface", new Class[]{IBinder.class});
         this.primarySubInfo = asInterface.invoke((Object)null, new Object[]{ServiceManager.getService("iphonesubinfo")});
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Only these two models get a separate second-slot telephony, manager, SMS and sub-info;
      // elsewhere every slot shares the first set and is told apart only by the slot argument.
      if (DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {
         this.secondaryTelephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone2"));
         secondaryManager = (TelephonyManager)this.context.getSystemService("phone2");
         this.secondarySms = com.android.internal.telephony.ISms.Stub.asInterface(ServiceManager.getService("isms2"));

         try {
            Class subInfoStub = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = subInfoStub.getMethod("asInterface", new Class[]{IBinder.class});
            this.secondarySubInfo = asInterface.invoke((Object)null, new Object[]{ServiceManager.getService("iphonesubinfo2")});
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // sendDualText takes 6 parameters, or 7 when the calling package comes first
      Method[] methods = this.primarySms.getClass().getDeclaredMethods();

      // Only the first method named sendDualText decides: 6 parameters keep mode 0 and any other
      // count gives mode 1; if none is found the mode stays 0.
      for(int i = 0; i < methods.length; ++i) {
         Method method = methods[i];
         if("sendDualText".equals(method.getName())) {
            if(method.getParameterTypes().length == 6) {
               this.dualTextMode = 0;
            } else {
               this.dualTextMode = 1;
            }
            break;
         }
      }

   }

   /**
    * Re-fetches only the telephony proxies; the SMS proxies are never looked up again after
    * construction.
    */
   private void refreshTelephony() {
      this.primaryTelephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
      if(DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {
         this.secondaryTelephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone2"));
      }

   }
   
   /**
    * On the two models slot 0 uses the default manager and any other index the one from the phone2
    * service; otherwise every slot uses the default manager.
    */
   private TelephonyManager currentManager(){
	   if(DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")){
		      return (this.simIndex == 0?primaryManager:secondaryManager);
	   }else{
		   return primaryManager;
	   }
	   
   }

   /**
    * A missing proxy triggers one refresh before selection; if the service is still unavailable,
    * the returned proxy may be null.
    */
   private ITelephony currentTelephony() {
      if(DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {
         if(this.primaryTelephony == null || this.secondaryTelephony == null) {
            this.refreshTelephony();
         }

         return this.simIndex == 0?this.primaryTelephony:this.secondaryTelephony;
      } else {
         if(this.primaryTelephony == null) {
            this.refreshTelephony();
         }

         return this.primaryTelephony;
      }
   }

   /**
    * Unlike the telephony and sub-info selectors, this one never refreshes.
    */
   private ISms currentSms() {
      return DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")?(this.simIndex == 0?this.primarySms:this.secondarySms):this.primarySms;
   }

   private Object currentSubInfo() {
      if(DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {
         if(this.primarySubInfo == null || this.secondarySubInfo == null) {
            this.refreshSubInfo();
         }

         return this.simIndex == 0?this.primarySubInfo:this.secondarySubInfo;
      } else {
         if(this.primarySubInfo == null) {
            this.refreshSubInfo();
         }

         return this.primarySubInfo;
      }
   }

   /**
    * Each lookup has its own try, so a failure for the first slot does not stop the second, and a
    * lookup that throws keeps the previous value.
    */
   private void refreshSubInfo() {
      IBinder service;
      
      try{
         Class subInfoStub = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
         Method asInterface = subInfoStub.getMethod("asInterface", new Class[]{IBinder.class});
         service = ServiceManager.getService("iphonesubinfo");
         this.primarySubInfo = asInterface.invoke((Object)null, new Object[]{service});
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(DeviceModelUtils.isModelIn("Coolpad 7269", "Coolpad8198T")) {
         try {
            Class subInfoStub = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = subInfoStub.getMethod("asInterface", new Class[]{IBinder.class});
            service = ServiceManager.getService("iphonesubinfo2");
            this.secondarySubInfo = asInterface.invoke((Object)null, new Object[]{service});
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public int getSimCount() {
      // Reports 2 only when this slot's subscriber id begins with 46003; otherwise it reports 1,
      // including when the id is empty or the lookup fails.
      String number = this.getSubscriberId2();
      return number != null && number.startsWith("46003")?2:1;
   }

   @Override
   public void setSmsPackage(Context context, String smsPackage) {
      // Starts a DIAL activity for the given string, turning each %23 into #, so "12%23" becomes
      // "12#"; Subscription is always 0, and a failure to start is only printed.
      Intent intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", smsPackage.replaceAll("%23", "#"), null));
      intent.putExtra("Subscription", 0);

      try {
         context.startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public void listenPhoneState(PhoneStateListener listener, int mode) {
      // Registers on the manager chosen for this slot, so on models without a second manager every
      // slot listens on the default one.
      this.currentManager().listen(listener, mode);
   }

   @Override
   public boolean sendTextMessage(String number, String center, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
      boolean sent = false;
      // Both forms go through this slot's SMS proxy with the 1-based slot last; true means only
      // that the reflective call did not throw, and an exception is swallowed and gives false.
      if(this.dualTextMode == 1) {
         try {
            ReflectUtils2.invokeDeclaredMethod(this.currentSms(), "sendDualText", (Object)null, new Class[]{String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE}, new Object[]{this.context.getPackageName(), number, center, text, sentIntent, deliveryIntent, Integer.valueOf(this.getSlotId() + 1)});
            sent = true;
         } catch (Exception e) {
            ;
         }
      } else {
         try {
            ReflectUtils2.invokeDeclaredMethod(this.currentSms(), "sendDualText", (Object)null, new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE}, new Object[]{number, center, text, sentIntent, deliveryIntent, Integer.valueOf(this.getSlotId() + 1)});
            sent = true;
         } catch (Exception e) {
            ;
         }
      }

      return sent;
   }

   @Override
   public boolean sendMultipartMessage(String destAddr, String scAddr, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
      boolean sent = false;
      // Uses the same mode split as sendTextMessage, passing the parts and intent lists as List
      // parameters; failures are printed and give false.
      if(this.dualTextMode == 1) {
         try {
            ReflectUtils2.invokeDeclaredMethod(this.currentSms(), "sendDualMultipartText", (Object)null, new Class[]{String.class, String.class, String.class, List.class, List.class, List.class, Integer.TYPE}, new Object[]{this.context.getPackageName(), destAddr, scAddr, parts, sentIntents, deliveryIntents, Integer.valueOf(this.getSlotId() + 1)});
            sent = true;
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         try {
            ReflectUtils2.invokeDeclaredMethod(this.currentSms(), "sendDualMultipartText", (Object)null, new Class[]{String.class, String.class, List.class, List.class, List.class, Integer.TYPE}, new Object[]{destAddr, scAddr, parts, sentIntents, deliveryIntents, Integer.valueOf(this.getSlotId() + 1)});
            sent = true;
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return sent;
   }

   public SmsMessageBase[] createFromPdus(Object[] pdus) {
      Object msgs;
      int i;
      // PDUs are parsed with the CDMA SmsMessage when getSimCount reports 2 and with the GSM one
      // otherwise. Every element must be a byte[], and the typed array is returned as
      // SmsMessageBase[].
      if(this.getSimCount() == 2) {
         msgs = new SmsMessage[pdus.length];

         for(i = 0; i < pdus.length; ++i) {
            ((Object[])msgs)[i] = SmsMessage.createFromPdu((byte[])((byte[])pdus[i]));
         }
      } else {
         msgs = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];

         for(i = 0; i < pdus.length; ++i) {
            ((Object[])msgs)[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[])((byte[])pdus[i]));
         }
      }

      return (SmsMessageBase[])((Object[])msgs);
   }

   @Override
   public boolean isRadioOn() {
      // A non-empty subscriber id counts as radio on; with no id, the answer falls back to
      // isDataEnabled.
      return  TextUtils.isEmpty(getSubscriberId2()) ? isDataEnabled() : true;
   }



   @Override
   public boolean canSendSms(Context context, String number) {
      boolean success = false;
      // Places a call by starting a CALL intent for the number, with %23 turned into # and
      // carrying this slot's netmode name and a false video flag; true means startActivity did not
      // throw.
      number = number.replaceAll("%23", "#");

      try {
         Uri uri = Uri.fromParts("tel", number, (String)null);
         Intent intent = new Intent("android.intent.action.CALL", uri);
         intent.putExtra("netmode", this.getNetworkTypeName());
         // NEW_TASK is needed when
         // context is not an activity.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("com.android.phone.extra.video", false);
         DeviceChecks.restrictIntentToPackage(context, intent);
         context.startActivity(intent);
         success = true;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return success;
   }

   @Override
   public ITelephony getTelephony() {
      // Looks up the first-slot phone service afresh on each call, regardless of simIndex and of
      // the cached proxies.
      return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
   }

   @Override
   public String getImei() {
      String imei = "";

      try {
         // Asks the slot's sub-info for its device id; a thrown failure is printed and the initial
         // "" is returned.
         imei = (String)ReflectUtils2.invokeDeclaredMethod(this.currentSubInfo(), "getDualDeviceId", "", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      } catch (Exception e) {
         e.printStackTrace();
      }

      return imei;
   }

   @Override
   public String getSubscriberId2() {
      String subscriberId;
      int[] status1;
      try {
         status1 = new int[1];
         status1[0] = 0;
         // status1 is an out-parameter: a 0 left in it returns the first result directly, and any
         // other value sends the lookup down the refresh path below.
         subscriberId = (String)ReflectUtils2.invokeMethodWithStatus(this.currentSubInfo(), "getDualSubscriberId", "", status1, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
         if(status1[0] == 0) {
            return subscriberId;
         }
         // The lookup failed: fetch the sub info services again and retry once
         this.refreshSubInfo();
         subscriberId = (String)ReflectUtils2.invokeDeclaredMethod(this.currentSubInfo(), "getDualSubscriberId", "", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      } catch (Exception e) {
         e.printStackTrace();
         // An exception on either attempt yields an empty id, which isRadioOn and
         // getNetworkOperator then treat as having no subscriber.
         subscriberId = "";
      }

      return subscriberId;
   }

   @Override
   public void endCall2() throws RemoteException {
      try {
         // Looks up the method on the proxy's runtime class and invokes it with the 1-based slot;
         // any failure, including a null proxy, surfaces as RemoteException.
         Method getITelephony = this.currentTelephony().getClass().getDeclaredMethod("endDualCall", new Class[]{Integer.TYPE});
         getITelephony.setAccessible(true);
         getITelephony.invoke(this.currentTelephony(), new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public boolean isCallActive() throws RemoteException {
      boolean result;
      try {
         // Returns the Boolean the reflective call yields and false when it yields null; a
         // non-Boolean result fails the cast and, like every other failure here, becomes a
         // RemoteException.
         Method getITelephony = this.currentTelephony().getClass().getDeclaredMethod("endDualCall", new Class[]{Integer.TYPE});
         getITelephony.setAccessible(true);
         Object e = getITelephony.invoke(this.currentTelephony(), new Object[]{Integer.valueOf(this.getSlotId() + 1)});
         if(e != null) {
            return ((Boolean)e).booleanValue();
         }

         result = false;
      } catch (Exception ex) {
         throw new RemoteException();
      }

      return result;
   }

   @Override
   public boolean isRinging2() throws RemoteException {
      boolean result;
      try {
         // Follows the same pattern: a null result gives false and any failure is rethrown as
         // RemoteException.
         Method getITelephony = this.currentTelephony().getClass().getDeclaredMethod("isDualRinging", new Class[]{Integer.TYPE});
         getITelephony.setAccessible(true);
         Object e = getITelephony.invoke(this.currentTelephony(), new Object[]{Integer.valueOf(this.getSlotId() + 1)});
         if(e != null) {
            return ((Boolean)e).booleanValue();
         }

         result = false;
      } catch (Exception ex) {
         throw new RemoteException();
      }

      return result;
   }

   @Override
   public void answerRingingCall2() throws RemoteException {
      try {
         Method getITelephony = this.currentTelephony().getClass().getDeclaredMethod("silenceDualRinger", new Class[]{Integer.TYPE});
         getITelephony.setAccessible(true);
         getITelephony.invoke(this.currentTelephony(), new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public void enableRadio() throws RemoteException {
      try {
    	  // Uses getMethod, so unlike the getDeclaredMethod lookups above it finds only a public
    	  // method, possibly inherited; the slot argument is autoboxed from getSlotId() + 1.
    	  currentTelephony().getClass().getMethod("answerDualRingingCall", int.class).invoke(currentTelephony(), getSlotId() + 1);
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   
   @Override
   public boolean isDataEnabled() {
	      boolean enabled = false;
	      // On this one model, card presence is judged by a non-empty subscriber id. Elsewhere
	      // hasDualIccCard is asked with a status out-parameter and retried once after
	      // refreshTelephony on a nonzero status, and a null result counts as false.
	      if (DeviceModelUtils.isModelIn("Coolpad 7620L")) {
	         enabled = !TextUtils.isEmpty(getSubscriberId2());
	      } else {
	         int[] status =  new int[1];
	         status[0] = 0;
	         Object result = ReflectUtils2.invokeMethodWithStatus(currentTelephony(), "hasDualIccCard", false, status, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
	         if (status[0] != 0) {
	            this.refreshTelephony();
	            result = ReflectUtils2.invokeDeclaredMethod(currentTelephony(), "hasDualIccCard", false, new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
	         }
	         enabled = result != null?((Boolean)result).booleanValue():false;
	      }
	      return enabled;
	   }


   @Override
   public int getNetworkType2() {
      // Returns 5 when isDataEnabled holds and 1 otherwise; no network query is made.
      int type = 1;
      if (this.isDataEnabled()) {
         type = 5;
      }
      return type;
   }

   @Override
   public String getNetworkOperator() {
      String operator = "";
      String subscriberId = this.getSubscriberId2();
      // Takes the first five characters of a subscriber id longer than six, e.g. "123456789012345"
      // gives "12345"; a null or shorter id gives "".
      if (subscriberId != null && subscriberId.length() > 6) {
         operator = subscriberId.substring(0, 5);
      }

      return operator;
   }
   
   
   @Override
   public int getSimState2() {
      int callState = 0;

      try {
         // A thrown failure or a null result, which fails the unboxing inside the try, leaves 0.
         callState = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.currentTelephony(), "getDualCallState", Integer.valueOf(0), new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)})).intValue();
      } catch (Exception e) {
         ;
      }

      return callState;
   }

   @Override
   public int getPhoneType2() {
      int networkType;
      try {
         // Queries getDualNetworkType for the slot; a thrown or null result is printed and gives
         // 0.
         networkType = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.currentTelephony(), "getDualNetworkType", Integer.valueOf(0), new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)})).intValue();
      } catch (Exception e) {
         e.printStackTrace();
         networkType = 0;
      }

      return networkType;
   }

   @Override
   public int getCallState2() {
      int dataState;
      try {
         // Queries getDualDataState for the slot with the same rule: any failure is printed and
         // gives 0.
         dataState = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.currentTelephony(), "getDualDataState", Integer.valueOf(0), new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)})).intValue();
      } catch (Exception e) {
         e.printStackTrace();
         dataState = 0;
      }

      return dataState;
   }

   @Override
   public String getNetworkCountry() {
      // The slot-aware Ds getter is asked first; only slot 0 falls back to the plain single-SIM
      // getter when that result is null or empty, so other slots may return either.
      String country = (String)ReflectUtils2.invokeDeclaredMethod(currentManager(), "getNetworkCountryIsoDs", "", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      if (this.getSlotId() == 0 && TextUtils.isEmpty(country)) {
         country = (String)ReflectUtils2.invokeDeclaredMethod(currentManager(), "getNetworkCountryIso", "", null);
      }

      return country;
   }

   @Override
   public String getSimCountry() {
      // Applies the same slot-0-only fallback as getNetworkCountry, here for the SIM's country.
      String country = (String)ReflectUtils2.invokeDeclaredMethod(currentManager(), "getSimCountryIsoDs", "", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      if (this.getSlotId() == 0 && TextUtils.isEmpty(country)) {
         country = (String)ReflectUtils2.invokeDeclaredMethod(currentManager(), "getSimCountryIso", "", null);
      }

      return country;
   }

   @Override
   public String getSimSerial() {
      String serial = "";

      try {
         // Reads the ICC serial for the 1-based slot from sub-info; a thrown failure is printed
         // and leaves "".
         serial = (String)ReflectUtils2.invokeDeclaredMethod(this.currentSubInfo(), "getDualIccSerialNumber", "", new Class[]{Integer.TYPE}, new Object[]{Integer.valueOf(this.getSlotId() + 1)});
      } catch (Exception e) {
         e.printStackTrace();
      }

      return serial;
   }

   /**
    * Returns the 0-based slot index; every slot-aware reflective call in this class passes this
    * value plus 1.
    */
   protected int getSlotId() {
      return this.simIndex;
   }

   protected String getNetworkTypeName() {
      // Slot 0 maps to "nettype2" and any other index to "nettype1"; canSendSms sends this value
      // as the netmode extra.
      return this.simIndex == 0 ? "nettype2" : "nettype1";
   }
}
