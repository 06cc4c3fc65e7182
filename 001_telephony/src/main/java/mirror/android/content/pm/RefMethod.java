package mirror.android.content.pm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A framework instance method bound by reflection (a static one ignores the receiver).
 * {@link #of} gives null when the class or the method is absent on the framework that runs.
 */
public class RefMethod<T> {

    final Method method;

    RefMethod(Method method) {
        method.setAccessible(true);
        this.method = method;
    }

    static Method find(String className, String name, Class<?>... parameterTypes) {
        try {
            return Class.forName(className).getDeclaredMethod(name, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }

    static <T> RefMethod<T> of(String className, String name, Class<?>... parameterTypes) {
        Method method = find(className, name, parameterTypes);
        return method == null ? null : new RefMethod<T>(method);
    }

    /** Calls the method; a failure is printed and gives null. */
    public T call(Object receiver, Object... args) {
        try {
            return callWithException(receiver, args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Calls the method; whatever it throws reaches the caller as it is. */
    @SuppressWarnings("unchecked")
    public T callWithException(Object receiver, Object... args) throws Throwable {
        try {
            return (T) method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
