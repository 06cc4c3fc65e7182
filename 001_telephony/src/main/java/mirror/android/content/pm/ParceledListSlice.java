package mirror.android.content.pm;

import android.os.Parcelable;

/** android.content.pm.ParceledListSlice: its type, and the older empty constructor with append/setLastSlice. */
public class ParceledListSlice {
    private static final String CLASS = "android.content.pm.ParceledListSlice";

    public static Class<?> TYPE = PackageUserState.load(CLASS);
    public static RefConstructor<Object> ctor = RefConstructor.of(CLASS);
    public static RefMethod<Boolean> append = RefMethod.of(CLASS, "append", Parcelable.class);
    public static RefMethod<Void> setLastSlice = RefMethod.of(CLASS, "setLastSlice", boolean.class);
}
