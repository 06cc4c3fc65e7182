package com.torvetra.xphonecontacts.utils.dual;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection on hidden and vendor telephony classes. Methods are found by name and by argument
 * values (a boxed value fits its primitive parameter), in the class and its superclasses.
 */
public class ReflecterHelper {

    public static Object invokeMethod(Object target, String name, Object... args) throws Exception {
        Method method = findMethod(target.getClass(), name, args, false);
        return method.invoke(target, args);
    }

    public static Object invokeStaticMethod(String className, String name, Object... args) throws Exception {
        Method method = findMethod(Class.forName(className), name, args, true);
        return method.invoke(null, args);
    }

    /**
     * Null types means no parameters.
     */
    public static Object invokeStaticMethod(String className, String name, Object[] args, Class<?>[] types) throws Exception {
        Class<?> cls = Class.forName(className);
        NoSuchMethodException missing = null;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(null, args);
            } catch (NoSuchMethodException e) {
                if (missing == null) {
                    missing = e;
                }
            }
        }
        throw missing;
    }

    public static Object newInstance(String className, Object[] args, Class<?>[] types) throws Exception {
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(types);
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /**
     * The value of a static field (e.g. an enum constant), or null when there is none.
     */
    public static Object getStaticProperty(String className, String field) {
        try {
            Field f = findField(Class.forName(className), field);
            return f.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setProperty(Object target, String field, Object value) throws Exception {
        findField(target.getClass(), field).set(target, value);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Method findMethod(Class<?> cls, String name, Object[] args, boolean isStatic) throws NoSuchMethodException {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count
                        && (!isStatic || Modifier.isStatic(m.getModifiers()))
                        && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        return Void.class;
    }
}
