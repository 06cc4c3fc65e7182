/*
 * Holds a shared, mutable base package prefix and a per-instance prefix list that starts empty.
 * getPrefixes hands out the live list, so a caller's additions change this object's contents.
 */
package app.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * 包前缀配置类，用于存储和管理用于识别虚拟空间包名的前缀列表。
 */
public class PrefixConfig {

    // ====================== 静态常量 ======================

    /**
     * 虚拟空间主包名
     */
    public static String basePackagePrefix = "com.example.sandbox";

    // ====================== 实例属性 ======================

    /**
     * 包名前缀列表，用于匹配判断包名是否属于虚拟空间
     */
    public List<String> prefixes = new ArrayList<>();

    // ====================== 公共方法 ======================

    /**
     * 获取前缀列表
     * @return 前缀字符串列表
     */
    public List<String> getPrefixes() {
        return prefixes;
    }
}
