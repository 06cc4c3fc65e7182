package app.telephony;

// 安全地比较两个对象是否相等的工具类
public class SafeEquals {

    // 如果两个对象都为 null 或都不为 null 且相等，则返回 true
    public static boolean isEqual(Object firstObj, Object secondObj){
        // Null-safe: two nulls count as equal, and equals runs only when the first argument is
        // non-null.
        return firstObj == null ? secondObj == null : firstObj.equals(secondObj);
    }

}
