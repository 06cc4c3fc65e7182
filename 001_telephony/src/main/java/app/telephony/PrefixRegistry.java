package app.telephony;

import java.util.List;

/**
 * 包前缀注册表，统一管理包名前缀。
 * <p>
 * 该类维护一份全局的包名前缀列表，用于判断某个包名
 * 是否属于虚拟空间主包名或系统应用（如 com.android）等。
 * </p>
 */
public class PrefixRegistry {

    /**
     * 前缀配置对象
     */
    private static PrefixConfig config = new PrefixConfig();

    // ====================== 静态初始化 ======================

    static {
        // Defaults are registered as soon as the class loads, before any lookup.
        initDefaults();
    }

    // ====================== 公共方法 ======================

    /**
     * 获取全局前缀配置
     * @return 前缀配置对象
     */
    public static PrefixConfig getConfig() {
        // Nothing in this class sets config to null. A fresh config made here would not get the
        // defaults again.
        if (config == null) {
            config = new PrefixConfig();
        }
        return config;
    }

    /**
     * 添加一个新的包名前缀
     * @param prefix 包名前缀
     */
    public static void addPrefix(String prefix) {
        // Duplicates are not checked; adding the same prefix twice only repeats a match.
        getPrefixes().add(prefix);
    }

    /**
     * 初始化默认的包名前缀
     * 包含虚拟空间包名和 Android 系统包名前缀
     */
    public static void initDefaults() {
        addPrefix(PrefixConfig.basePackagePrefix);
        addPrefix("com.android");
    }

    /**
     * 判断指定包名是否匹配任一注册的前缀
     * @param packageName 待匹配的包名
     * @return 匹配成功返回 true，否则返回 false
     */
    public static boolean matchesPrefix(String packageName) {
        if (null != packageName) {
            for (String prefix : getConfig().getPrefixes()) {
                // Plain startsWith, so "com.android" also matches "com.androidx.foo". The first
                // matching prefix ends the loop.
                if (packageName.startsWith(prefix)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取所有已注册的前缀列表
     * @return 前缀字符串列表
     */
    public static List<String> getPrefixes() {
        return getConfig().getPrefixes();
    }
}
