/*
 * Drives one SIM slot of a dual-radio handset, chosen by index, mostly by calling "Ext" variants
 * of telephony, SMS and call-control methods through reflection, each of which takes a slot type
 * integer. resolveSlotType turns the slot index into that integer. It prefers the shared
 * DualSimTelephony3 object when one was given, and otherwise derives the type from the main and
 * sub phone types read in the constructor. The ITelephony binder is fetched at construction, and
 * ensureTelephony fetches it again whenever it is null, so the methods that use the cached binder
 * call ensureTelephony first. Reflection failures are logged and turned into false, a default
 * value or a RemoteException, depending on the method.
 */
package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualSimTelephony3;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DualSimTelephony2
  extends TorvetraDualPhone
{
  /**
   * Static and overwritten on every constructor run, so all instances share the value read last.
   */
  public static boolean dualGsmEnabled = false;
  /**
   * Both raw types start at -1 and are replaced in the constructor by values read from hidden
   * TelephonyManager methods.
   */
  private int mainPhoneType = -1;
  private final TelephonyManager contextTelephonyManager;
  private int subPhoneType = -1;
  /**
   * True when the sub radio carries the CDMA side, which swaps which raw type counts as primary in
   * getPrimaryPhoneType and getSecondaryPhoneType.
   */
  private boolean subIsCdma = false;
  
  DualSimTelephony3 slots;
  protected ITelephony telephony;
  protected SmsManager smsManager;
  protected TelephonyManager telephonyManager;
  
  public DualSimTelephony2(int index, DualSimTelephony3 slots)
  {
    this.index = index;
    this.slots = slots;
    this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    this.smsManager = SmsManager.getDefault();
    this.telephonyManager = ((TelephonyManager)slots.appContext.getSystemService("phone"));
    // A second handle to the same system service, used for the hidden type queries and some
    // availability checks.
    this.contextTelephonyManager = ((TelephonyManager)slots.appContext.getSystemService("phone"));
    dualGsmEnabled = ((Boolean)ReflectUtils2.invokeDeclaredMethod(this.contextTelephonyManager, "dualGSMPhoneEnable", Boolean.valueOf(false), null)).booleanValue();
    this.mainPhoneType = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.contextTelephonyManager, "getMainPhoneType", Integer.valueOf(0), null)).intValue();
    this.subPhoneType = ((Integer)ReflectUtils2.invokeDeclaredMethod(this.contextTelephonyManager, "getSubPhoneType", Integer.valueOf(0), null)).intValue();
    // The sub type that marks CDMA depends on the mode: 1 when dual GSM is on, 2 otherwise.
    // Example: dual GSM off, main 1, sub 2 sets subIsCdma, so the primary type becomes 2 and the
    // secondary type becomes 1.
    if (dualGsmEnabled)
    {
      if (this.subPhoneType == 1) {
        this.subIsCdma = true;
      }
    }
    else if (this.subPhoneType == 2) {
      this.subIsCdma = true;
    }
  }
  
  /**
   * Any slot other than 0 or 1 falls back to the slot 0 type.
   */
  private int resolveSlotType(int slot)
  {
    if (slot == 0) {
      return this.slots == null ? getPrimaryPhoneType() : this.slots.getPhoneTypeSlot0();
    }
    if (slot == 1) {
      return this.slots == null ? getSecondaryPhoneType() : this.slots.getPhoneTypeSlot1();
    }
    return this.slots == null ? getPrimaryPhoneType() : this.slots.getPhoneTypeSlot0();
  }
  
  private int getPrimaryPhoneType()
  {
    return this.subIsCdma ? this.subPhoneType : this.mainPhoneType;
  }
  
  private int getSecondaryPhoneType()
  {
    return this.subIsCdma ? this.mainPhoneType : this.subPhoneType;
  }
  
  @Override
  public int getPhoneType()
  {
    // Unlike resolveSlotType, any index other than 0 maps to the second slot here; index 2 gives
    // the slot 1 type here but the slot 0 type there.
    if (this.index == 0) {
      return this.slots == null ? getPrimaryPhoneType() : this.slots.getPhoneTypeSlot0();
    }
    return this.slots == null ? getSecondaryPhoneType() : this.slots.getPhoneTypeSlot1();
  }
  
  @Override
  public void dailPhone(Context context, String number)
  {
    ensureTelephony();
    try
    {
      // Any failure, including a null binder that ensureTelephony could not replace, is logged and
      // swallowed.
      this.telephony.dial(number);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void listen(PhoneStateListener psl, int events)
  {
    this.telephonyManager.listen(psl, events);
  }
  
  @Override
  public boolean sendTextMessage(String smsCenter, String to, String text, PendingIntent si, PendingIntent spi)
  {
    boolean isSmsSent = true;
    try
    {
      // The hidden sendTextMessageExt takes the usual five arguments plus a Bundle, passed as
      // null, and the slot type as an int; a missing method or an exception inside it makes the
      // result false.
      Method dSmessage = this.smsManager.getClass().getDeclaredMethod("sendTextMessageExt", new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Bundle.class, Integer.TYPE });
      
      int simype = resolveSlotType(this.index);dSmessage.invoke(this.smsManager, new Object[] { smsCenter, to, text, si, spi, null, Integer.valueOf(simype) });
    }
    catch (Exception e)
    {
      isSmsSent = false;
      e.printStackTrace();
    }
    return isSmsSent;
  }
  
  @Override
  public boolean sendMultipartTextMessage(String smsCenter, String to, ArrayList<String> parts, ArrayList<PendingIntent> si, ArrayList<PendingIntent> spi)
  {
    boolean isSmsSent = true;
    try
    {
      // Follows the same pattern as sendTextMessage with the multipart Ext method; the parts list
      // and both intent lists are passed through unchanged.
      Method dSmessage = this.smsManager.getClass().getDeclaredMethod("sendMultipartTextMessageExt", new Class[] { String.class, String.class, ArrayList.class, ArrayList.class, ArrayList.class, Bundle.class, Integer.TYPE });
      
      int simype = resolveSlotType(this.index);dSmessage.invoke(this.smsManager, new Object[] { smsCenter, to, parts, si, spi, null, Integer.valueOf(simype) });
    }
    catch (Exception e)
    {
      isSmsSent = false;
      e.printStackTrace();
    }
    return isSmsSent;
  }
  
  public SmsMessageBase[] createMessages(Object[] pdus)
  {
    SmsMessageBase[] messages;
    // Type 2 is TelephonyManager.PHONE_TYPE_CDMA, so those PDUs go through the CDMA parser, and
    // any other type, including -1, uses the GSM parser. Every element of pdus must be a byte
    // array or the cast throws.
    if (getPhoneType() == 2)
    {
      messages = new SmsMessage[pdus.length];
      for (int i = 0; i < pdus.length; i++) {
        messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
      }
      return messages;
    }
    com.android.internal.telephony.gsm.SmsMessage[] messages2 = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
    for (int i = 0; i < pdus.length; i++) {
      messages2[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[])pdus[i]);
    }
    return messages2;
  }
  
  @Override
  public boolean isAvailable()
  {
    boolean isRadioOn = false;
    // The checks run in order and the first match decides. The first listed model asks
    // hasIccCardExt for the slot type. The second model and any device at API 19 or later count a
    // non-empty subscriber id. Older devices branch on dual GSM.
    if (DeviceModelUtils.isModelIn(new String[] { "HTC T328w" }))
    {
      ensureTelephony();
      int simtype = resolveSlotType(this.index);
      isRadioOn = ((Boolean)ReflectUtils2.invokeDeclaredMethod(this.contextTelephonyManager, "hasIccCardExt", Boolean.valueOf(false), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) })).booleanValue();
    }
    else if (DeviceModelUtils.isModelIn(new String[] { "HTC 809d" }))
    {
      // getIMSI returns null for ids outside the accepted prefix, so such a SIM counts as
      // unavailable.
      isRadioOn = !TextUtils.isEmpty(getIMSI());
    }
    else if (Build.VERSION.SDK_INT >= 19)
    {
      isRadioOn = !TextUtils.isEmpty(getIMSI());
    }
    else if (!dualGsmEnabled)
    {
      if (this.index == 0)
      {
        try
        {
          // Without dual GSM, slot 0 counts as available only when the hidden getUimState returns
          // 5; if the call throws, the result stays false.
          Object uimState = this.contextTelephonyManager.getClass().getDeclaredMethod("getUimState", new Class[0]).invoke(this.contextTelephonyManager, new Object[0]);
          isRadioOn = ((Integer)uimState).intValue() == 5;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else {
        isRadioOn = !TextUtils.isEmpty(getIMSI());
      }
    }
    else if (this.index == 0) {
      // With dual GSM, slot 0 also needs SIM_STATE_READY (5) from the standard query in addition
      // to a subscriber id.
      isRadioOn = (this.contextTelephonyManager.getSimState() == 5) && (!TextUtils.isEmpty(getIMSI()));
    } else {
      isRadioOn = !TextUtils.isEmpty(getIMSI());
    }
    return isRadioOn;
  }
  
  @Override
  public boolean phoneCall(Context phonecontext, String phoneNumber)
  {
    Intent dialIntent = new Intent();
    dialIntent.setAction("android.intent.action.CALL");
    int simtype = resolveSlotType(this.index);
    // The slot type travels in the phone_type extra. The %23 replacement turns encoded hashes back
    // into #, so *%2306%23 is dialed as *#06#.
    dialIntent.putExtra("phone_type", simtype);
    dialIntent.setData(Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
    // FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an
    // activity.
    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    DeviceChecks.restrictIntentToPackage(phonecontext, dialIntent);
    try
    {
      // Any exception from startActivity is logged and reported as false.
      phonecontext.startActivity(dialIntent);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  @Override
  public ITelephony getTelephonyService()
  {
    // Fetches a fresh binder on each call and does not update the cached telephony field.
    return ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
  }
  
  @Override
  public String getIMEI()
  {
    int simtype = resolveSlotType(this.index);
    return (String)ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getDeviceIdExt", "", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) });
  }
  
  @Override
  public String getIMSI()
  {
    int simtype = resolveSlotType(this.index);
    String subscriberId = (String)ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getSubscriberIdExt", "", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) });
    // Only subscriber ids with the 460 country code are reported
    return (subscriberId != null) && (subscriberId.startsWith("460")) ? subscriberId : null;
  }
  
  @Override
  public void endCall()
    throws RemoteException
  {
    ensureTelephony();
    try
    {
      // endCall and hangUpCall invoke the same endCallExt: endCall drops the result, while
      // hangUpCall returns it and treats null as false. Any failure, including a missing method,
      // surfaces as a bare RemoteException, so callers see a single error type.
      Method meth = this.telephony.getClass().getDeclaredMethod("endCallExt", new Class[] { Integer.TYPE });
      meth.setAccessible(true);
      int simtype = resolveSlotType(this.index);meth.invoke(this.telephony, new Object[] { Integer.valueOf(simtype) });
    }
    catch (Exception e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public boolean hangUpCall()
    throws RemoteException
  {
    ensureTelephony();
    try
    {
      Method meth = this.telephony.getClass().getDeclaredMethod("endCallExt", new Class[] { Integer.TYPE });
      meth.setAccessible(true);
      int simtype = resolveSlotType(this.index);Object res = meth.invoke(this.telephony, new Object[] { Integer.valueOf(simtype) });
      return res != null ? ((Boolean)res).booleanValue() : false;
    }
    catch (Exception e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public boolean isRinging()
    throws RemoteException
  {
    ensureTelephony();
    try
    {
      // Uses the same reflective pattern as hangUpCall, with isRingingExt and the same
      // null-to-false rule.
      Method meth = this.telephony.getClass().getDeclaredMethod("isRingingExt", new Class[] { Integer.TYPE });
      meth.setAccessible(true);
      int simtype = resolveSlotType(this.index);Object res = meth.invoke(this.telephony, new Object[] { Integer.valueOf(simtype) });
      return res != null ? ((Boolean)res).booleanValue() : false;
    }
    catch (Exception e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public void silenceRinger()
    throws RemoteException
  {
    ensureTelephony();
    try
    {
      Method meth = this.telephony.getClass().getDeclaredMethod("silenceRingerExt", new Class[] { Integer.TYPE });
      meth.setAccessible(true);
      int simtype = resolveSlotType(this.index);meth.invoke(this.telephony, new Object[] { Integer.valueOf(simtype) });
    }
    catch (Exception e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public void answerRingingCall()
    throws RemoteException
  {
    ensureTelephony();
    try
    {
      Method meth = this.telephony.getClass().getDeclaredMethod("answerRingingCallExt", new Class[] { Integer.TYPE });
      meth.setAccessible(true);
      int simtype = resolveSlotType(this.index);meth.invoke(this.telephony, new Object[] { Integer.valueOf(simtype) });
    }
    catch (Exception e)
    {
      throw new RemoteException();
    }
  }
  
  @Override
  public boolean hasIccCard()
  {
    ensureTelephony();
    int simtype = resolveSlotType(this.index);
    // Asks the binder, while the first-model branch of isAvailable asks TelephonyManager for a
    // method of the same name.
    return ((Boolean)ReflectUtils2.invokeDeclaredMethod(this.telephony, "hasIccCardExt", Boolean.valueOf(false), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) })).booleanValue();
  }
  
  @Override
  public int getCardState()
  {
    // Uses the standard single-SIM query, so both slots report the same state.
    return this.telephonyManager.getSimState();
  }
  
  @Override
  public String getCardOperator()
  {
    int simtype = resolveSlotType(this.index);
    return (String)ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getNetworkOperatorExt", "", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) });
  }
  
  @Override
  public int getCallState()
  {
    ensureTelephony();
    int simtype = resolveSlotType(this.index);
    return ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getCallStateExt", Integer.valueOf(0), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) })).intValue();
  }
  
  @Override
  public int getNetworkType()
  {
    ensureTelephony();
    int simtype = resolveSlotType(this.index);
    return ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getNetworkTypeExt", Integer.valueOf(0), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) })).intValue();
  }
  
  @Override
  public int getDataState()
  {
    ensureTelephony();
    try
    {
      int simtype = resolveSlotType(this.index);
      // A NullPointerException from this call is turned into 0; other runtime exceptions propagate
      // to the caller.
      return ((Integer)ReflectUtils2.invokeDeclaredMethod(this.telephony, "getDataStateExt", Integer.valueOf(0), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) })).intValue();
    }
    catch (NullPointerException e) {}
    return 0;
  }
  
  @Override
  public String getSimSerialNumber()
  {
    int simtype = resolveSlotType(this.index);
    return (String)ReflectUtils2.invokeDeclaredMethod(this.telephonyManager, "getIccSerialNumber", "", new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(simtype) });
  }
  
  /**
   * Re-fetches the binder only when the cached one is null, and returns whether one is now held;
   * most callers here ignore the result.
   */
  public boolean ensureTelephony()
  {
    if (this.telephony == null) {
      this.telephony = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    }
    return this.telephony != null;
  }
}
