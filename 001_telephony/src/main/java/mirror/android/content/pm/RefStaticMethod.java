package mirror.android.content.pm;

import java.lang.reflect.Method;

/**
 * A framework static method bound by reflection. {@link #of} gives null when the class or the
 * method is absent on the framework that runs.
 */
public class RefStaticMethod<T> {

    private final RefMethod<T> method;

    private RefStaticMethod(Method method) {
        this.method = new RefMethod<T>(method);
    }

    static <T> RefStaticMethod<T> of(String className, String name, Class<?>... parameterTypes) {
        Method method = RefMethod.find(className, name, parameterTypes);
        return method == null ? null : new RefStaticMethod<T>(method);
    }

    public T call(Object... args) {
        return method.call(null, args);
    }
}
