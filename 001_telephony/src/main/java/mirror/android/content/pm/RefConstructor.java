package mirror.android.content.pm;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A framework constructor bound by reflection. {@link #of} gives null when the class or the
 * constructor is absent on the framework that runs.
 */
public class RefConstructor<T> {

    private final Constructor<?> constructor;

    private RefConstructor(Constructor<?> constructor) {
        constructor.setAccessible(true);
        this.constructor = constructor;
    }

    static <T> RefConstructor<T> of(String className, Class<?>... parameterTypes) {
        try {
            return new RefConstructor<T>(Class.forName(className).getDeclaredConstructor(parameterTypes));
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
