/*
 * Picks, once per process, the resolver that names the SIM-id columns of SMS/MMS and call-log rows
 * and converts card indexes to stored ids and back. getInstance checks, in order, Hisense with a
 * sub_id SMS column, Huawei with a subscription call-log column, Coolpad, model W1231, then the
 * base class; YunOS or model A800 get the identity subclass instead. The base mapping delegates to
 * the DualSimTelephony4 from the first call, and the subclasses override column names and
 * mappings. The static fields are set only during that first call.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;
import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;

import java.util.Locale;

public class SimIdResolver {
  private static DualSimTelephony4 telephony;
  private static Context context;
  private static SimIdResolver instance;
  private static boolean itemInfoAvailable = false;

  private SimIdResolver() {
  }

  public String getCallSimIdColumn() {
    return "simid";
  }

  public String getSimIdColumn() {
    return "sim_id";
  }

  /**
   * Once an instance exists, later calls ignore both arguments.
   */
  public static SimIdResolver getInstance(Context context, DualSimTelephony4 telephony) {
    if(instance != null) {
      return instance;
    } else {
      // These must be set before the brand checks, which query columns through context.
      SimIdResolver.context = context;
      SimIdResolver.telephony = telephony;
      if(isHisenseSubIdSupported()) {
        instance = new SubIdSimIdResolver();
      } else if(isHuaweiSubscriptionSupported()) {
        instance = new SubscriptionSimIdResolver();
      } else if(isCoolpadBrand()) {
        instance = new CoolpadSimIdResolver();
        if(ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "itemInfoid")) {
          itemInfoAvailable = true;
        }
      }else if(DeviceModelUtils.isModelIn("W1231")) {
         instance =new SmsSimIdResolver();
      } else if(!isYunosVersion() && !DeviceModelUtils.isModelIn("A800")) {
          instance = new SimIdResolver();
      } else {
        instance = new IdentitySimIdResolver();
      }

      return instance;
    }
  }

  private static boolean isHisenseSubIdSupported() {
      String brand = SystemProperties.get("ro.product.brand");
    // The brand is lowercased and trimmed, so " HiSense " matches; the sub_id column must also
    // exist.
    return !TextUtils.isEmpty(brand) && "hisense".equals(brand.toLowerCase(Locale.ROOT).trim())?ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sub_id"):false;
  }

  private static boolean isHuaweiSubscriptionSupported() {
    String brand = SystemProperties.get("ro.product.brand");
    return !TextUtils.isEmpty(brand) && "huawei".equals(brand.toLowerCase(Locale.ROOT).trim())?ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription"):false;
  }

  private static boolean isYunosVersion() {
    String yunosVersion = SystemProperties.get("ro.yunos.version");
    return !TextUtils.isEmpty(yunosVersion);
  }

  /**
   * Unlike the checks above, this is an exact case-sensitive comparison with Build.BRAND.
   */
  public static boolean isCoolpadBrand() {
    return "Coolpad".equals(Build.BRAND);
  }

  public int toSystemId(int simId) {
    return telephony.getSystemId(simId);
  }

  /**
   * Any id other than slot 0's maps to card 1, e.g. with slot 0 id 3: 3 gives 0, 7 and 0 give 1.
   */
  public int toCardIndex(int systemId) {
    return telephony.getSystemId(0) != systemId?1:0;
  }

  public boolean isItemInfoAvailable() {
    return itemInfoAvailable;
  }

  /**
   * Stores card indexes unchanged in both directions.
   */
  static class IdentitySimIdResolver extends SimIdResolver {
    private IdentitySimIdResolver() {
    }

    public int toSystemId(int i) {
      return i;
    }

    public int toCardIndex(int systemId) {
      return systemId;
    }
  }

  /**
   * Only the SMS/MMS column differs; id mapping uses the base slot lookup.
   */
  static class SmsSimIdResolver extends SimIdResolver {
    private SmsSimIdResolver() {
    }

    public String getSimIdColumn() {
      return "sub_id";
    }
  }

  static class SubscriptionSimIdResolver extends SimIdResolver {
    private SubscriptionSimIdResolver() {
    }

    public int toSystemId(int i) {
      return i;
    }

    public int toCardIndex(int systemId) {
      return systemId;
    }

    public String getSimIdColumn() {
      return "sim_id";
    }

    public String getCallSimIdColumn() {
      return "subscription";
    }
  }

  static class SubIdSimIdResolver extends SimIdResolver {
    private SubIdSimIdResolver() {
    }

    public int toSystemId(int i) {
      return i;
    }

    public int toCardIndex(int systemId) {
      return systemId;
    }

    public String getSimIdColumn() {
      return "sub_id";
    }

    public String getCallSimIdColumn() {
      return "subtype";
    }
  }

  static class CoolpadSimIdResolver extends SimIdResolver {
    private CoolpadSimIdResolver() {
    }

    /**
     * Model 7295A uses the base mapping; other Coolpad models shift by one, card 0 to 1 and card 1
     * to 2.
     */
    public int toSystemId(int i) {
      return DeviceModelUtils.isModelIn("Coolpad 7295A")?super.toSystemId(i):i + 1;
    }

    public int toCardIndex(int systemId) {
      return DeviceModelUtils.isModelIn("Coolpad 7295A")?super.toCardIndex(systemId):systemId - 1;
    }

    public String getSimIdColumn() {
      // With itemInfo, SMS rows are keyed by their itemInfo row id.
      return this.isItemInfoAvailable()?"itemInfoid":super.getSimIdColumn();
    }

    public String getCallSimIdColumn() {
      // Model 7295A keeps the base "simid" call column; others use "moduletype".
      return DeviceModelUtils.isModelIn("Coolpad 7295A")?"simid":"moduletype";
    }
  }
}
