/*
 * Holds a fixed list of four package-change broadcast actions, filled once in the static block. It
 * answers whether a given action string is one of them by exact, case-sensitive match.
 */
package app.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用包管理广播事件类
 * 该类维护一个与应用包管理相关的广播事件Action集合，
 * 包括应用安装、添加、替换、删除等事件
 * 通过isPackageAction方法提供对特定广播Action的快速判定入口
 */
public class PackageActionFilter {
    // 应用安装事件
    private static final String actionPackageInstall = "android.intent.action.PACKAGE_INSTALL";
    // 添加事件
    private static final String actionPackageAdded = "android.intent.action.PACKAGE_ADDED";
    // 替换事件
    private static final String actionPackageReplaced = "android.intent.action.PACKAGE_REPLACED";
    // 删除事件
    private static final String actionPackageRemoved = "android.intent.action.PACKAGE_REMOVED";

    private static List<String> actions = new ArrayList<>();

    static {
        actions.add(actionPackageInstall);
        actions.add(actionPackageAdded);
        actions.add(actionPackageReplaced);
        actions.add(actionPackageRemoved);
    }

    /**
     * 判断指定的 Action 是否为包管理事件。
     * @param action 广播的 Action
     * @return 若为包管理事件则返回 true。
     */
    public static boolean isPackageAction(String action){
        // List.contains compares with equals, so a null action gives false rather than throwing,
        // and a linear scan over four entries does the lookup.
        return actions.contains(action);
    }
}
