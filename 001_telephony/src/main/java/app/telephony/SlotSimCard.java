package app.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.SmsMessageBase;
import com.android.internal.telephony.cdma.SmsMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One card per slot index, 0 or 1. Services are cached lazily, and a null lookup is retried on the
 * next call.
 */
public class SlotSimCard
  extends SimInfo
{
  protected final Context context;
  protected Class<?>[] intArgTypes = { Integer.TYPE };
  protected ISms smsService;
  protected ITelephony telephony;
  protected TelephonyManager telephonyManager;
  private final String packageName;
  private final DualSimManager7 owner;
  protected Object msimManager;
  
  private Method sendTextMethod;
  private Method sendMultipartMethod;
  
  /**
   * Warms the caches. The order does not matter because each getter initialises itself.
   */
  public SlotSimCard(int paramInt, DualSimManager7 paramDualSimManager)
  {
    this.simIndex = paramInt;
    this.context = paramDualSimManager.appContext;
    this.owner = paramDualSimManager;
    this.packageName = paramDualSimManager.appContext.getPackageName();
    getPhone();
    getTelephonyManager();
    getSmsService();
  }
  
  @Override
  public boolean canSendSms(Context context, String phoneNumber)
  {
    Intent intent = new Intent();
    intent.setAction("android.intent.action.CALL");
    intent.setData(Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
    // Returns true only if startActivity did not throw. Failures are logged, not rethrown.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("callId", this.simIndex);
    intent.putExtra("slot_id", this.simIndex);
    DeviceChecks.restrictIntentToPackage(context, intent);
    try
    {
      context.startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void setSmsPackage(Context context, String phoneNumber)
  {
    Intent smsIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phoneNumber.replaceAll("%23", "#"), null));
    try
    {
      // Failures are only logged. The caller gets no result.
      context.startActivity(smsIntent);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public void endCall2()
  {
    getPhone().endCall();
  }
  
  @Override
  public void enableRadio()
  {
    getPhone().answerRingingCall();
  }
  
  @Override
  public void answerRingingCall2()
  {
    getPhone().silenceRinger();
  }
  
  @Override
  public boolean isCallActive()
  {
    return getPhone().endCall();
  }
  
  @Override
  public boolean isDataEnabled()
  {
    int networkStatus = getNetworkType2();
    // Takes the sim state from getNetworkType2. States 0 and 1 give false, and every other state
    // gives true.
    if ((1 == networkStatus) || (0 == networkStatus)) {
      return false;
    }
    return true;
  }
  
  @Override
  public boolean isRadioOn()
  {
    int state;
    try
    {
      // TelephonyManager is tried first. Any exception switches to the msim manager, called with
      // this slot's index.
      state = getTelephonyManager().getSimState();
    }
    catch (Exception e)
    {
      state = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimState", Integer.valueOf(0), this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) })).intValue();
    }
    return state == 5;
  }
  
  @Override
  public boolean isRinging2()
  {
    return getPhone().isRinging();
  }
  
  @Override
  public void listenPhoneState(PhoneStateListener phoneStateListener, int events)
  {
    try
    {
      getTelephonyManager().listen(phoneStateListener, events);
    }
    catch (Exception e)
    {
      ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "listen", null, new Class[] { PhoneStateListener.class, Integer.TYPE }, new Object[] { phoneStateListener, Integer.valueOf(events) });
    }
  }
  
  @Override
  public int getCallState2()
  {
    int callState;
    try
    {
      // Returns the data state, not the call state. getActiveSlot and getFeatureStatus compare
      // this with 2.
      callState = getTelephonyManager().getDataState();
    }
    catch (Exception e)
    {
      callState = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getDataState", Integer.valueOf(0), null, new Object[0])).intValue();
    }
    return callState;
  }
  
  @Override
  public ITelephony getTelephony()
  {
    return getPhone();
  }
  
  @Override
  public String getImei()
  {
    String imei;
    try
    {
      imei = getTelephonyManager().getDeviceId();
    }
    catch (Exception e)
    {
      imei = (String)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getDeviceId", "", this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) });
    }
    return imei;
  }
  
  @Override
  public int getNetworkType2()
  {
    int state;
    try
    {
      state = getTelephonyManager().getSimState();
    }
    catch (Exception e)
    {
      state = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimState", Integer.valueOf(0), this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) })).intValue();
    }
    return state;
  }
  
  @Override
  public String getNetworkOperator()
  {
    String operator;
    try
    {
      operator = getTelephonyManager().getSimOperator();
    }
    catch (Exception e)
    {
      operator = (String)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimOperator", "", this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) });
    }
    return operator;
  }
  
  @Override
  public String getNetworkCountry()
  {
    return getTelephonyManager().getNetworkCountryIso();
  }
  
  @Override
  public int getPhoneType2()
  {
    int callState;
    try
    {
      callState = getTelephonyManager().getNetworkType();
    }
    catch (Exception e)
    {
      callState = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getNetworkType", Integer.valueOf(0), this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) })).intValue();
    }
    return callState;
  }
  
  @Override
  public int getSimCount()
  {
    int phoneCount;
    try
    {
      // Returns the phone type. toSmsMessages picks the PDU format from this value.
      phoneCount = getTelephonyManager().getPhoneType();
    }
    catch (Exception e)
    {
      phoneCount = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getPhoneType", Integer.valueOf(0), new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(this.simIndex) })).intValue();
    }
    return phoneCount;
  }
  
  @Override
  public int getSimState2()
  {
    int simState;
    try
    {
      // Returns the call state. SimPhoneListener compares it with the state reported to the
      // listener.
      simState = getTelephonyManager().getCallState();
    }
    catch (Exception e)
    {
      simState = ((Integer)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getCallState", Integer.valueOf(0), this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) })).intValue();
    }
    return simState;
  }
  
  @Override
  public String getSimCountry()
  {
    return getTelephonyManager().getSimCountryIso();
  }
  
  @Override
  public String getSimSerial()
  {
    String serialNumber;
    try
    {
      serialNumber = getTelephonyManager().getSimSerialNumber();
    }
    catch (Exception e)
    {
      serialNumber = (String)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSimSerialNumber", "", this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) });
    }
    return serialNumber;
  }
  
  @Override
  public String getSubscriberId2()
  {
    String subscriberId;
    try
    {
      subscriberId = getTelephonyManager().getSubscriberId();
    }
    catch (Exception e)
    {
      subscriberId = (String)ReflectUtils2.invokeDeclaredMethod(getMsimManager(), "getSubscriberId", "", this.intArgTypes, new Object[] { Integer.valueOf(this.simIndex) });
    }
    return subscriberId;
  }
  
  protected ITelephony getPhone()
  {
    // Slot 0 tries "phone.0" and then "phone", while slot 1 tries only "phone.1". A null result is
    // not cached, so the lookup is retried on every call.
    if (this.telephony == null) {
      if (this.simIndex == 0)
      {
        this.telephony = ((ITelephony)ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.0"));
        if (this.telephony == null) {
          this.telephony = ((ITelephony)ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone"));
        }
      }
      else
      {
        this.telephony = (this.telephony = (ITelephony)ReflectUtils2.getServiceInterface("com.android.internal.telephony.ITelephony", "phone.1"));
      }
    }
    return this.telephony;
  }
  
  protected ISms getSmsService()
  {
    // Uses "isms.0" or "isms.1" with no plain fallback. A null result is retried on later calls.
    if (this.smsService == null) {
      if (this.simIndex == 0) {
        this.smsService = ISms.Stub.asInterface(ServiceManager.checkService("isms.0"));
      } else {
        this.smsService = ISms.Stub.asInterface(ServiceManager.checkService("isms.1"));
      }
    }
    return this.smsService;
  }
  
  @Override
  public boolean sendMultipartMessage(String destAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents)
  {
    try
    {
      // Looked up once and cached. A missing method or a null service makes invoke throw, and the
      // method returns false.
      if (this.sendMultipartMethod == null) {
        this.sendMultipartMethod = ISms.class.getDeclaredMethod("sendMultipartText", new Class[] { String.class, String.class, String.class, List.class, List.class, List.class });
      }
      this.sendMultipartMethod.invoke(getSmsService(), new Object[] { this.packageName, destAddress, scAddress, parts, sentIntents, deliveryIntents });
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }
  
  @Override
  public boolean sendTextMessage(String destAddr, String scAddr, String text, PendingIntent sentIntent, PendingIntent deliveryIntent)
  {
    try
    {
      // Same caching as the multipart path. Any failure gives false rather than an exception.
      if (this.sendTextMethod == null) {
        this.sendTextMethod = ISms.class.getDeclaredMethod("sendText", new Class[] { String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class });
      }
      this.sendTextMethod.invoke(getSmsService(), new Object[] { this.packageName, destAddr, scAddr, text, sentIntent, deliveryIntent });
    }
    catch (Exception ex)
    {
      return false;
    }
    return true;
  }
  
  // Phone type 2 is CDMA; everything else is parsed as GSM.
  public SmsMessageBase[] toSmsMessages(Object[] pdus) {
    SmsMessageBase[] messages = null;
    int msgCount;
    msgCount = getSimCount();
    // Every element of pdus must be a byte[], or the cast throws.
    if (msgCount == 2)
    {
      messages = new SmsMessage[pdus.length];
      for (int i = 0; i < pdus.length; i++) {
        messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
      }
    }
    else
    {
      messages = new com.android.internal.telephony.gsm.SmsMessage[pdus.length];
      for (int i = 0; i < pdus.length; i++) {
        messages[i] = com.android.internal.telephony.gsm.SmsMessage.createFromPdu((byte[])pdus[i]);
      }
    }
    return messages;
  }
  
  protected TelephonyManager getTelephonyManager()
  {
    if (this.telephonyManager == null)
    {
      // Order of lookup: the msim manager's per-slot manager, then "phone.0" or "phone.1", then
      // plain "phone". If the per-slot lookups return null, the plain manager is used.
      Object msimManager = getMsimManager();
      if (msimManager != null) {
        if (this.simIndex == 0) {
          this.telephonyManager = ((TelephonyManager)ReflectUtils2.invokeDeclaredMethod(this.msimManager, "getTelephonyManager", null, new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(0) }));
        } else {
          this.telephonyManager = ((TelephonyManager)ReflectUtils2.invokeDeclaredMethod(this.msimManager, "getTelephonyManager", null, new Class[] { Integer.TYPE }, new Object[] { Integer.valueOf(1) }));
        }
      } else if (this.simIndex == 0) {
        this.telephonyManager = ((TelephonyManager)this.context.getSystemService("phone.0"));
      } else {
        this.telephonyManager = ((TelephonyManager)this.context.getSystemService("phone.1"));
      }
    }
    if (this.telephonyManager == null) {
      this.telephonyManager = ((TelephonyManager)this.context.getSystemService("phone"));
    }
    return this.telephonyManager;
  }
  
  protected Object getMsimManager()
  {
    // Tries the system service first, then reflective getDefault. A null result stays uncached and
    // is retried on the next call.
    if (msimManager == null) {
      msimManager = context.getSystemService("phone_msim");
    }
    if (msimManager == null)
    {
      try
      {
        msimManager = Class.forName("android.telephony.MSimTelephonyManager").getMethod("getDefault", new Class[0]).invoke(null, new Object[0]);
      }
      catch (Exception ignore) {}
    }
    return msimManager;
  }
}
