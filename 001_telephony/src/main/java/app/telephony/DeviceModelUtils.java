package app.telephony;

/**
 * 机型判断工具类
 */
public class DeviceModelUtils {

    /**
     * 判断当前机型(Build.MODEL)是否在列表中；比较时忽略大小写和首尾空格
     * @param models 机型列表
     * @return true/false
     */
    public static boolean isModelIn(String... models) {
        String model = android.os.Build.MODEL.trim();
        for (String m : models) {
            if (model.equalsIgnoreCase(m.trim())) {
                return true;
            }
        }
        return false;
    }
}
