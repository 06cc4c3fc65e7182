/*
 * Returns 1 or -1 in two phases. First it must obtain both the phone_msim and isms_msim binder
 * interfaces through the ITelephonyMSim and ISmsMSim stubs, and any missing service or exception
 * ends with -1. It then picks one branch from the lowercased Build.BRAND and Build.MANUFACTURER
 * and checks vendor-specific call log and SMS columns or SIMInfo methods through ReflectUtils2.
 * The first branch that matches decides the result.
 */
package app.telephony;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.PhoneTypeProbe;

import java.lang.reflect.Method;
import java.util.Locale;

public class MultiSimDetector extends PhoneTypeProbe {
    @Override
    public int getPhoneType(Context context) {
        int result = -1;
        {
            try {
                // This getSystemService lookup only gates the probe; the object is replaced by the
                // binder-backed interface further down.
                Object telephonyMSim = context.getSystemService("phone_msim");
                if (telephonyMSim == null) {
                    return result;
                }

                Class clazz = null;
                // From Jelly Bean on, the stub lives in the msim subpackage, while older releases
                // use the telephony package itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clazz = Class.forName("com.android.internal.telephony.msim.ITelephonyMSim$Stub");
                } else {
                    clazz = Class.forName("com.android.internal.telephony.ITelephonyMSim$Stub");
                }

                IBinder binder = ServiceManager.checkService("phone_msim");
                Method serviceInterface = clazz.getMethod("asInterface", IBinder.class);
                // asInterface is static, hence the null receiver; a null binder from checkService
                // makes a generated AIDL stub return null, which the next check turns into -1.
                telephonyMSim = serviceInterface.invoke(null, binder);

                if (telephonyMSim == null) {
                    return result;
                }

                Class clazz2 = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    clazz2 = Class.forName("com.android.internal.telephony.msim.ISmsMSim$Stub");
                } else {
                    clazz2 = Class.forName("com.android.internal.telephony.ISmsMSim$Stub");
                }

                // The SMS interface is fetched the same way, and its object is used only for the
                // null check.
                binder = ServiceManager.checkService("isms_msim");
                Method serviceInterface2 = clazz2.getMethod("asInterface", IBinder.class);
                Object isms = serviceInterface2.invoke(null, binder);

                if (isms == null) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }
        }
        // Brand and manufacturer are both required; if either is empty, no branch is tried.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return result;
        }
        brand = brand.toLowerCase(Locale.ROOT).trim();
        String manu = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manu)) {
            return result;
        }

        manu = manu.toLowerCase(Locale.ROOT).trim();
        // Branch order matters: brand "zte" with manufacturer "htc" matches the htc branch before
        // the zte one is reached.
        if ("huawei".equals(brand) || "honor".equals(brand) || "huawei".equals(manu)) {

            // The five branches from here through tcl all apply the same single test on the call
            // log subscription column.
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (subscription == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else if ("coolpad".equals(brand) || "yulong".equals(manu) || "coolpad".equals(manu)) {
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (subscription == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else if ("uniscope".equals(brand) || "uniscope".equals(manu)) {
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (subscription == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else if ("htc".equals(brand) || "htc".equals(manu)) {
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (subscription == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else if ("tcl".equals(brand) || "tcl".equals(manu)) {
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (subscription == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else if ("zte".equals(brand) || "zte".equals(manu) || "nubia".equals(brand) || "nubia".equals(manu)) {
            // Unlike the branches above, any one of three column names is enough here, so a call
            // log that has only sub_id yields 1.
            boolean modeId = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "mode_id");
            boolean subId = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "sub_id");
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (modeId != false || subId != false || subscription != false) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        } else if ("lenovo".equals(brand) || "lenovo".equals(manu)) {
            // Lenovo accepts any one of sim_imsi, sub_id or subscription.
            boolean sim_imsi = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "sim_imsi");
            boolean subId = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "sub_id");
            boolean subscription = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "subscription");
            if (sim_imsi != false || subId != false || subscription != false) {
                result = 1;
            } else {
                result = -1;
            }
            return result;
        } else if ("oppo".equals(brand)) {
            {
                // Oppo needs all three: the SIMInfo getSIMInfoBySlot(Context, int) method, simid
                // in the call log and sim_id in SMS; missing any one gives -1.
                boolean methods = ReflectUtils2.hasDeclaredMethod("android.provider.oppo.Telephony$SIMInfo",
                        "getSIMInfoBySlot", new Class[]{Context.class, int.class});
                boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simid");
                boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
                if (methods == false || calls == false || sms == false) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
            return result;
        } else if ("iuni".equals(brand)) {
            {
                // This is the same three-part test as oppo, run against the gionee SIMInfo class.
                boolean methods = ReflectUtils2.hasDeclaredMethod("gionee.provider.GnTelephony$SIMInfo",
                        "getSIMInfoBySlot", new Class[]{Context.class, int.class});
                boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simid");
                boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
                if (methods == false || calls == false || sms == false) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
            return result;
        } else if ("ktouch".equalsIgnoreCase(brand) || "qcom".equalsIgnoreCase(brand)
                || "k-touch".equalsIgnoreCase(manu)) {
            // These brands get 1 without any column or method probe.
            result = 1;
            return result;
        } else if ("vivo".equals(brand) || "vivo".equals(manu) || "bbk".equals(manu)) {
            {
                // Vivo and bbk use the android.provider.Telephony$SIMInfo class with the same
                // three-part test.
                boolean methods = ReflectUtils2.hasDeclaredMethod("android.provider.Telephony$SIMInfo",
                        "getSIMInfoBySlot", new Class[]{Context.class, int.class});
                boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simid");
                boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
                if (methods == false || calls == false || sms == false) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
            return result;
        } else if ("meizu".equals(brand) || "meizu".equals(manu)) {
            {
                // Meizu checks only the two columns, with no SIMInfo method.
                boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "simid");
                boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
                if (calls == false || sms == false) {
                    result = -1;
                } else {
                    result = 1;
                }
            }
            return result;
        } else if ("samsung".equals(brand) || "samsung".equals(manu)) {
            // The call log column here is sim_id, not simid as in the branches above.
            boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "sim_id");
            boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sim_id");
            if (calls == false || sms == false) {
                result = -1;
            } else {
                result = 1;
            }
            return result;
        } else {
            // Unlisted brands fall through to a Baidu test; the model is lowercased first, so a
            // model such as "Baidu X" matches startsWith.
            String model = Build.MODEL.toLowerCase(Locale.ROOT).trim();
            if (TextUtils.isEmpty(model)) {
                return result;
            }

            // With the null default, an unset property counts as empty for TextUtils.isEmpty.
            String hardware = SystemProperties.get("ro.baidu.build.hardware", null);
            // Any one of the three signals selects this test, which then needs sub_id in both the
            // call log and the SMS table.
            if ("baidu".equals(manu) || model.startsWith("baidu") || !TextUtils.isEmpty(hardware)) {
                boolean calls = ReflectUtils2.hasColumns(context, Uri.parse("content://call_log/calls"), "sub_id");
                boolean sms = ReflectUtils2.hasColumns(context, Uri.parse("content://sms"), "sub_id");
                if (calls != false && sms != false) {
                    result = 1;
                } else {
                    result = -1;
                }
                return result;
            }

            // No brand rule matched, so the result stays -1.
            return result;
        }

    }

}
