package app.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher应用包名集合维护类
 * 该类维护一个Launcher相关应用的包名列表，当前仅包含自定义桌面包名
 * 通过isLauncherPackage方法对外提供判断接口
 */
public class LauncherPackages {
    // 桌面启动器应用包名
    private static final String launcherPackage = "com.example.sandbox.launcher";

    private static List<String> packages = new ArrayList<>();

    static {
        packages.add(launcherPackage);
    }

    /**
     * 判断指定的包名是否为 Launcher 应用。
     * @param packageName 应用包名
     * @return 若为 Launcher 应用则返回 true。
     */
    public static boolean isLauncherPackage(String packageName){
        // Exact match only: a name that merely starts with the launcher package is not recognised,
        // and null returns false.
        return packages.contains(packageName);
    }
}
