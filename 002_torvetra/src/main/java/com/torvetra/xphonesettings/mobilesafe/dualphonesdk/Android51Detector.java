package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Android 5.1 的卡数检测: PhoneCountDetector with the int subscription signatures of API 22.
 * 1 for two phones, 2 for any other count, -1 below API 22 or when a reflective step fails.
 */
public class Android51Detector extends PhoneTypeProbe {

    @Override
    public int getPhoneType(Context context) {
        int resultType = -1;
        try {
            if (Build.VERSION.SDK_INT < 22) {
                return resultType;
            }
            Class<?> classSubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            Method getSubIdMethod = classSubscriptionManager.getDeclaredMethod("getSubId", int.class);

            Class<?> classTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method getNetworkTypeMethod = classTelephonyManager.getDeclaredMethod("getNetworkType", int.class);
            Method getSubscriberIdMethod = classTelephonyManager.getDeclaredMethod("getSubscriberId", int.class);
            if (null != getSubIdMethod && null != getNetworkTypeMethod && null != getSubscriberIdMethod) {
                Method getPhoneCountMethod = classTelephonyManager.getDeclaredMethod("getPhoneCount");
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int phoneCount = Integer.parseInt(String.valueOf(getPhoneCountMethod.invoke(telephonyManager)));
                // 1: dual card, 2: single card
                resultType = (2 == phoneCount) ? 1 : 2;
            }
        } catch (Throwable e) {
            resultType = -1;
        }
        return resultType;
    }
}
