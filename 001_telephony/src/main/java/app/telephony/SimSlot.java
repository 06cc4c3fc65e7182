/*
 * Per-slot telephony handler. It calls dual-SIM variants of hidden phone, SMS and subscriber-info
 * services by reflection, passing a 1-based slot number, simIndex + 1. Service handles are fetched
 * in the constructor and fetched again by ensureServices while null, before the calls that use
 * them. Reflection failures become defaults (0, false or "") or, for call-control methods, a bare
 * RemoteException. The subscriber id gives the operator code, the card type count and the PDU
 * format that createMessages uses.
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimSlot extends TelephonyHelper {
   private final Context context;
   protected ISms sms;
   protected ITelephony telephony;
   protected TelephonyManager telephonyManager;
   /**
    * Held as Object because it comes from reflecting on the stub class. It stays null if that
    * lookup fails, and ensureServices retries while it is null.
    */
   private Object subInfo;

   public SimSlot(int index, Context parent) {
      this.simIndex = index;
      this.context = parent.getApplicationContext();
      this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
      this.sms = ISms.Stub.asInterface(ServiceManager.getService("isms"));
      if (this.context != null) {
         this.telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
      }

      try {
         Class<?> c = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
         Method ams = c.getMethod("asInterface", IBinder.class);
         this.subInfo = ams.invoke((Object)null, ServiceManager.getService("iphonesubinfo"));
      } catch (Exception e) {
         // A failed lookup is only printed here; ensureServices tries again later.
         e.printStackTrace();
      }

   }

   /**
    * Refetches each handle that is still null. telephonyManager is fetched only when a context
    * exists.
    */
   private void ensureServices() {
      if (this.telephony == null) {
         this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
      }

      if (this.sms == null) {
         this.sms = ISms.Stub.asInterface(ServiceManager.getService("isms"));
      }

      if (this.context != null && this.telephonyManager == null) {
         this.telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
      }

      if (this.subInfo == null) {
         try {
            Class<?> c = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method ams = c.getMethod("asInterface", IBinder.class);
            this.subInfo = ams.invoke((Object)null, ServiceManager.getService("iphonesubinfo"));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public boolean canSendSms(Context context, String num) {
      int result = 0;
      // The encoded "%23" is turned back into "#", so "*100%23" dials "*100#". The result is true
      // once the CALL activity starts, and any exception gives false.
      num = num.replaceAll("%23", "#");

      try {
         String uri = "tel";
         Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts(uri, num, (String)null));
         // The netmode extra is "nettype2" for slot 0 and "nettype1" for any other slot.
         intent.putExtra("netmode", this.getNetTypeExtra());
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("com.android.phone.extra.video", false);
         DeviceChecks.restrictIntentToPackage(context, intent);
         context.startActivity(intent);
         result = 1;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result != 0;
   }

   @Override
   public void endCall2() throws RemoteException {
      this.ensureServices();

      try {
         // getDeclaredMethod finds only methods declared on the concrete class of the telephony
         // object. Any failure, including one inside the invoked method, becomes a RemoteException
         // with no cause.
         Method method = ((Object)this.telephony).getClass().getDeclaredMethod("endDualCall", Integer.TYPE);
         method.setAccessible(true);
         method.invoke(this.telephony, this.getSlotIndex() + 1);
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public void answerRingingCall2() throws RemoteException {
      this.ensureServices();

      try {
         Method method = ((Object)this.telephony).getClass().getDeclaredMethod("silenceDualRinger", Integer.TYPE);
         method.setAccessible(true);
         method.invoke(this.telephony, this.getSlotIndex() + 1);
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public boolean isCallActive() throws RemoteException {
      this.ensureServices();

      try {
         Method method = ((Object)this.telephony).getClass().getDeclaredMethod("endDualCall", Integer.TYPE);
         method.setAccessible(true);
         Object result = method.invoke(this.telephony, this.getSlotIndex() + 1);
         // A null result gives false.
         return result != null ? ((Boolean)result).booleanValue() : false;
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public boolean isDataEnabled() {
      this.ensureServices();
      Object result = ReflectUtils2.invokeDeclaredMethod(this.telephony, "hasDualIccCard", Boolean.valueOf(false), new Class[]{Integer.TYPE}, this.getSlotIndex() + 1);
      // A null result from the reflective call gives false.
      return result != null ? ((Boolean)result).booleanValue() : false;
   }

   // Asks the vendor PhoneModeManager whether the card in this slot is active.
   @Override
   public boolean isRadioOn() {
      boolean isActive = false;
      String subscriberId = this.getSubscriberId2();
      // An empty or null subscriber id returns false without touching the vendor class. The lookup
      // below passes the 0-based simIndex, unlike the service calls, which pass index + 1.
      if (!TextUtils.isEmpty(subscriberId)) {
         try {
            Class<?> cl = Class.forName("com.yulong.android.internal.telephony.PhoneModeManager");
            Object phoneModeManager = cl.getDeclaredMethod("getDefault").invoke((Object)null);
            Object cardInfo = phoneModeManager.getClass().getDeclaredMethod("getCardInfoBySlotId", Integer.TYPE).invoke(phoneModeManager, this.simIndex);
            Field field = cardInfo.getClass().getDeclaredField("mActive");
            field.setAccessible(true);
            int active = field.getInt(cardInfo);
            // Only an mActive value of 1 counts as active.
            if (active == 1) {
               isActive = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return isActive;
   }

   @Override
   public boolean isRinging2() throws RemoteException {
      this.ensureServices();

      try {
         Method method = ((Object)this.telephony).getClass().getDeclaredMethod("isDualRinging", Integer.TYPE);
         method.setAccessible(true);
         Object result = method.invoke(this.telephony, this.getSlotIndex() + 1);
         return result != null ? ((Boolean)result).booleanValue() : false;
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public boolean sendMultipartMessage(String destAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
      // The result turns false only when an exception reaches this catch.
      boolean result = true;
      this.ensureServices();

      try {
         ISms smsService = this.sms;
         Class[] argTypes = new Class[]{String.class, String.class, List.class, List.class, List.class, Integer.TYPE};
         Object[] argValues = new Object[]{destAddress, scAddress, parts, sentIntents, deliveryIntents, Integer.valueOf(this.getSlotIndex() + 1)};
         ReflectUtils2.invokeDeclaredMethod(smsService, "sendDualMultipartText", (Object)null, argTypes, argValues);
      } catch (Exception e) {
         e.printStackTrace();
         result = false;
      }

      return result;
   }

   @Override
   public boolean sendTextMessage(String destAddress, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
      boolean result = true;
      this.ensureServices();

      try {
         ISms smsService = this.sms;
         Class[] argTypes = new Class[]{String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Integer.TYPE};
         Object[] argValues = new Object[]{destAddress, scAddress, text, sentIntent, deliveryIntent, Integer.valueOf(this.getSlotIndex() + 1)};
         ReflectUtils2.invokeDeclaredMethod(smsService, "sendDualText", (Object)null, argTypes, argValues);
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   @Override
   public void enableRadio() throws RemoteException {
      this.ensureServices();

      try {
         // This uses getMethod, which finds public methods including inherited ones. Most other
         // calls here use getDeclaredMethod.
         Method method = ((Object)this.telephony).getClass().getMethod("answerDualRingingCall", Integer.TYPE);
         method.invoke(this.telephony, this.getSlotIndex() + 1);
      } catch (Exception e) {
         throw new RemoteException();
      }
   }

   @Override
   public int getCallState2() {
      this.ensureServices();

      try {
         // A null result makes intValue throw, and the catch turns that into 0.
         return ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getDualDataState", Integer.valueOf(0), new Class[]{Integer.TYPE}, this.getSlotIndex() + 1)).intValue();
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   protected String getNetTypeExtra() {
      // Slot 0 maps to "nettype2" and every other slot maps to "nettype1".
      return this.simIndex == 0 ? "nettype2" : "nettype1";
   }

   @Override
   public String getImei() {
      this.ensureServices();

      try {
         return (String)ReflectUtils2.invokeDeclaredMethod(this.subInfo, "getDualDeviceId", "", new Class[]{Integer.TYPE}, this.getSlotIndex() + 1);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public String getNetworkOperator() {
      String id = this.getSubscriberId2();
      // Returns the first five characters of ids longer than six. For example, "123456789012345"
      // gives "12345", and ids of six characters or fewer give "".
      return id != null && id.length() > 6 ? id.substring(0, 5) : "";
   }

   @Override
   public ITelephony getTelephony() {
      return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
   }

   @Override
   public void listenPhoneState(PhoneStateListener listener, int events) {
      this.telephonyManager.listen(listener, events);
   }

   @Override
   public int getNetworkType2() {
      // Returns 5 when isDataEnabled reports a card, else 1.
      return this.isDataEnabled() ? 5 : 1;
   }

   @Override
   public int getPhoneType2() {
      this.ensureServices();

      try {
         return ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getDualNetworkType", Integer.valueOf(0), new Class[]{Integer.TYPE}, this.getSlotIndex() + 1)).intValue();
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }
   }

   protected int getSlotIndex() {
      return this.simIndex;
   }

   @Override
   public int getSimCount() {
      String id = this.getSubscriberId2();
      // Returns 2 only for ids starting with "46003". Null or empty ids give 1. createMessages
      // treats 2 as the CDMA case.
      return id != null && id.startsWith("46003") ? 2 : 1;
   }

   @Override
   public int getSimState2() {
      this.ensureServices();
      int status = 0;

      try {
         // Any failure, including a null result, leaves the status at 0.
         status = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getDualCallState", Integer.valueOf(0), new Class[]{Integer.TYPE}, this.getSlotIndex() + 1)).intValue();
      } catch (Exception e) {
      }

      return status;
   }

   @Override
   public String getSimSerial() {
      this.ensureServices();

      try {
         return (String)ReflectUtils2.invokeDeclaredMethod(this.subInfo, "getDualIccSerialNumber", "", new Class[]{Integer.TYPE}, this.getSlotIndex() + 1);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public String getSubscriberId2() {
      this.ensureServices();

      try {
         return (String)ReflectUtils2.invokeDeclaredMethod(this.subInfo, "getDualSubscriberId", "", new Class[]{Integer.TYPE}, this.getSlotIndex() + 1);
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }
   }

   @Override
   public void setSmsPackage(Context context, String title) {
      // The "Subscription" extra is fixed at 0, whichever slot this handler serves.
      Intent DualSmsInent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", title.replaceAll("%23", "#"), null));
      DualSmsInent.putExtra("Subscription", 0);

      try {
         context.startActivity(DualSmsInent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // CDMA cards (see getSimCount) use CDMA PDUs, all others GSM PDUs.
   public SmsMessageBase[] createMessages(Object[] pdus) {
      SmsMessageBase[] messages = null;
      int simCount = this.getSimCount();
      if (simCount == 2) {
         SmsMessage[] cdmaMessages = new SmsMessage[pdus.length];

         for(int i = 0; i < pdus.length; ++i) {
            // Each element must be a byte array; any other type throws ClassCastException to the
            // caller. An empty pdus array gives an empty result.
            cdmaMessages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
         }

         messages = cdmaMessages;
      } else {
         com.android.internal.telephony.gsm.SmsMessage[] gsmMessages = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];

         for(int i = 0; i < pdus.length; ++i) {
            gsmMessages[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[])pdus[i]);
         }

         messages = gsmMessages;
      }

      return messages;
   }
}
