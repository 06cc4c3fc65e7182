/*
 * Reports whether the device has one or two SIM slots, using reflection on telephony APIs of API
 * level 21 and later. It first requires SubscriptionManager.getSubId(int) and the TelephonyManager
 * getNetworkType(long) and getSubscriberId(long) variants. It then reads getPhoneCount from the
 * default TelephonyManager. A count of 2 yields 1 and any other count yields 2, while an older
 * platform or any reflection failure yields -1.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 检测当前手机拥有的卡数
 */
public class PhoneCountDetector extends PhoneTypeProbe {

    @Override
    public int getPhoneType(Context context) {
        int resultType = -1;
        try {
            if (Build.VERSION.SDK_INT < 21) {
                return resultType;
            }
            Class<?> classSubscriptionManager = Class.forName("android.telephony.SubscriptionManager");
            // getDeclaredMethod throws NoSuchMethodException rather than returning null, so an
            // absent method ends in the catch below with -1.
            Method getSubIdMethod = classSubscriptionManager.getDeclaredMethod("getSubId", int.class);

            Class<?> classTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method getNetworkTypeMethod = classTelephonyManager.getDeclaredMethod("getNetworkType", long.class);
            Method getSubscriberIdMethod = classTelephonyManager.getDeclaredMethod("getSubscriberId", long.class);
            if (null != getSubIdMethod && null != getNetworkTypeMethod && null != getSubscriberIdMethod) {
                Method getPhoneCountMethod = classTelephonyManager.getDeclaredMethod("getPhoneCount");
                if (null == getPhoneCountMethod) {
                    return resultType;
                }
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The result goes through String.valueOf and parseInt; a count of 1 or 3 gives 2.
                int phoneCount = Integer.parseInt(String.valueOf(getPhoneCountMethod.invoke(telephonyManager)));
                // 1: dual card, 2: single card
                if (2 == phoneCount) {
                    resultType = 1;
                } else {
                    resultType = 2;
                }
            }
        } catch (Throwable e) {
            resultType = -1;
        }
        return resultType;
    }
}
