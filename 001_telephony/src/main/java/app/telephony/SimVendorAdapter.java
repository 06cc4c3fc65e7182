/*
 * Picks, once per process, a device-specific adapter that names the SIM column or key used in SMS,
 * MMS and call records and converts between slot index and stored value. create checks brand and
 * model in a fixed order and keeps the first match in a static instance. Later calls return that
 * instance and ignore their arguments, so the manager from the first call is the one the base
 * conversions use through getDefaultSlot. itemInfoIdSupported is set only in the Build.BRAND
 * branch, and only when the SMS provider has an itemInfoid column; it makes DualSimManager3 use
 * the item-info table.
 */
package app.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Locale;

public class SimVendorAdapter {

    /**
     * Static and only ever set to true. Every adapter reads it through hasItemInfoId.
     */
    private static boolean itemInfoIdSupported = false;
    private static SimVendorAdapter instance=null;
    private static Context appContext=null;
    /**
     * The manager passed on the first create call; the base conversions read its cached SIM ids.
     */
    private static DualSimManager3 manager=null;

    /**
     * Identity mapping between slot and stored value. It is chosen when a certain system property
     * is non-empty or a listed model matches.
     */
    static class DefaultAdapter extends SimVendorAdapter{

        private DefaultAdapter() {
        }

        @Override
        public int toSimSlot(int phoneId) {
            return phoneId;
        }

        @Override
        public int toSubIndex(int simId) {
            return simId;
        }
    }

    private SimVendorAdapter(){
    }

    /**
     * appContext must be set before the brand checks, because they query provider columns with it.
     * A brand that matches but lacks the expected column goes on to the next check.
     */
    public static SimVendorAdapter create(Context context,DualSimManager3 dualSimManager){
        if(instance!=null) return instance;
        appContext =context;
        manager=dualSimManager;
        if (isHisense()){
            instance=new HisenseAdapter();
        }else if (isHuawei()) {
            instance = new HuaweiAdapter();
        } else if (isCoolpad()) {
            instance=new CoolpadAdapter();
            if (ReflectUtils2.hasColumns(appContext, Uri.parse("content://sms"), "itemInfoid")) {
                itemInfoIdSupported = true;
            }
        } else if(DeviceModelUtils.isModelIn("W1231")) {
            instance = new SubIdAdapter();
        } else if (isYunos() || DeviceModelUtils.isModelIn("A800")) {
            instance = new DefaultAdapter();
        }
        else {
            instance = new SimVendorAdapter();
        }
        return instance;

    }

    public static boolean isCoolpad() {
        return "Coolpad".equals(Build.BRAND);
    }

    /**
     * The brand property is lowercased and trimmed before matching, and the SMS provider must also
     * have a sub_id column. An empty property gives false.
     */
    private static boolean isHisense() {
        String brand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(brand)) {
            if ("hisense".equals(brand.toLowerCase(Locale.ROOT).trim())) {
                return ReflectUtils2.hasColumns(appContext, Uri.parse("content://sms"), "sub_id");
            }
        }
        return false;
    }

    /**
     * Uses the same brand test, but requires a subscription column in the call log.
     */
    private static boolean isHuawei() {
        String brand = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(brand)) {
            if ("huawei".equals(brand.toLowerCase(Locale.ROOT).trim())) {
                return ReflectUtils2.hasColumns(appContext, Uri.parse("content://call_log/calls"), "subscription");
            }
        }
        return false;
    }

    private static boolean isYunos() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.yunos.version"));
    }

    public int toSimSlot(int phoneId) {
        // Slot to stored SIM id. Example: with defaultSlot1=3, toSimSlot(1) returns 3; any index
        // other than 1 gives slot 0's id.
        return manager.getDefaultSlot(phoneId);
    }

    public int toSubIndex(int simId) {
        // A stored value equal to slot 0's SIM id gives 0, and any other value gives 1. Example:
        // with defaultSlot0=2, 2 gives 0 while 3 and 0 both give 1.
        return manager.getDefaultSlot(0) != simId ? 1 : 0;
    }

    public boolean hasItemInfoId() {
        return itemInfoIdSupported;
    }

    public String getSimIdColumn() {
        return "sim_id";
    }


    public String getSimIdKey() {
        return "simid";
    }


    static class CoolpadAdapter extends SimVendorAdapter {
        private CoolpadAdapter() {
        }

        @Override
        public int toSimSlot(int phoneId) {
            // Except on one model, which uses the base mapping, stored values are slot plus one:
            // slot 0 is stored as 1, and a stored 2 means slot 1.
            return DeviceModelUtils.isModelIn("Coolpad 7295A") ? super.toSimSlot(phoneId) : phoneId + 1;
        }

        @Override
        public int toSubIndex(int simId) {
            return DeviceModelUtils.isModelIn("Coolpad 7295A") ? super.toSubIndex(simId) : simId - 1;
        }

        @Override
        public String getSimIdColumn() {
            // Uses itemInfoid as the column only when create found that column in the SMS
            // provider.
            return hasItemInfoId() ? "itemInfoid" : super.getSimIdColumn();
        }

        @Override
        public String getSimIdKey() {
            return DeviceModelUtils.isModelIn("Coolpad 7295A")? "simid": "moduletype";
        }
    }

    /**
     * Identity mapping, with sub_id as the message column and subtype as the call key.
     */
    static class HisenseAdapter extends SimVendorAdapter {
        private HisenseAdapter() {
        }

        @Override
        public int toSimSlot(int phoneId) {
            return phoneId;
        }

        @Override
        public int toSubIndex(int simId) {
            return simId;
        }

        @Override
        public String getSimIdColumn() {
            return "sub_id";
        }

        @Override
        public String getSimIdKey() {
            return "subtype";
        }
    }

    /**
     * Identity mapping, with subscription as the call key and sim_id as the message column.
     */
    static class HuaweiAdapter extends SimVendorAdapter {
        private HuaweiAdapter() {
        }

        @Override
        public String getSimIdKey() {
            return "subscription";
        }

        @Override
        public String getSimIdColumn() {
            return "sim_id";
        }

        @Override
        public int toSimSlot(int phoneId) {
            return phoneId;
        }

        @Override
        public int toSubIndex(int simId) {
            return simId;
        }
    }

    /**
     * Changes only the message column. The mapping comes from the base class, which on this model
     * is an identity for slots 0 and 1, because refreshDefaults fixes their ids at 0 and 1.
     */
    static class SubIdAdapter extends SimVendorAdapter{
        private SubIdAdapter() {
        }

        @Override
        public String getSimIdColumn() {
            return "sub_id";
        }
    }
}
