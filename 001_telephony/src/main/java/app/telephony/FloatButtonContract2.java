package app.telephony;

import android.net.Uri;

/**
 * 悬浮按钮ContentProvider字段定义类
 * 定义悬浮按钮和备忘录模式查询相关的URI和列名常量
 * 备忘录模式：0表示memorandum（备忘录），其他值表示private_space（文件空间）
 */
public class FloatButtonContract2 {
    /** 悬浮按钮ContentProvider URI字符串 */
    public static final String floatButtonUriString = "content://floatbutton.sandbox.example/floatbtn";

    /** 悬浮按钮ContentProvider URI对象 */
    public static final Uri floatButtonUri = Uri.parse(floatButtonUriString);

    /** 备忘录模式列名 */
    public static final String memoColumn = "memo";

    /** 备忘录模式查询字段投影 */
    public static final String [] memoProjection = {memoColumn};

    /** 备忘录模式：memorandum-备忘录 */
    public static final String modeMemorandum = "memorandum";

    /** 备忘录模式：private_space-文件空间 */
    public static final String modePrivateSpace = "private_space";

    /** 备忘录模式：pretend */
    public static final String modePretend = "pretend";
}
