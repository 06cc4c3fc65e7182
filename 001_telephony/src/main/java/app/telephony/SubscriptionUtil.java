package app.telephony;

import android.os.Build;

/**
 * 卡槽与subscription id的转换
 */
public class SubscriptionUtil {

    /**
     * 取得卡槽(0/1)当前的subscription id；卡槽中没有已激活的卡时返回-1(INVALID_SUBSCRIPTION_ID)
     */
    public static int getSubIdForSlot(int slot) {
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                return android.telephony.SubscriptionManager.getSubscriptionId(slot);
            }
            // API 22-33: hidden getSubId(int) gives int[]; API 21 gave long[]
            Object ids = ReflectUtils2.invokeStaticMethod("android.telephony.SubscriptionManager",
                    "getSubId", null, new Class[] { int.class }, slot);
            if (ids instanceof int[] && ((int[]) ids).length > 0) {
                return ((int[]) ids)[0];
            }
            if (ids instanceof long[] && ((long[]) ids).length > 0) {
                return (int) ((long[]) ids)[0];
            }
        } catch (Throwable t) {
        }
        return -1;
    }
}
