/*
 * Reflection helpers that probe for classes, methods, fields, system services and content-provider
 * columns, and invoke members, turning failures into a fallback value, false or null. Lookups use
 * getDeclaredMethod and getDeclaredField, so they see non-public members but only those declared
 * on the exact class inspected; the hierarchy variants walk getSuperclass() to cover inherited
 * declarations. The invoke helpers call setAccessible(true) and take a caller-supplied fallback,
 * which they return unchanged when lookup or invocation throws. getServiceInterface and hasService
 * fetch a binder through android.os.ServiceManager and wrap it with the AIDL Stub.asInterface
 * convention.
 */
package app.telephony;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具类
 */
public class ReflectUtils2 {

    /**
     * 判断对象的类或其父类是否声明了指定方法
     * @param obj 对应类对象
     * @param methodName 方法名称
     * @return true/false
     */
    public static boolean hasMethodInHierarchy(Object obj, String methodName,
            Class<?>[] parameterTypes) {
        // Starts at the runtime class and climbs to Object, swallowing each level's
        // NoSuchMethodException so the walk continues. Parameter types must match exactly, and a
        // null obj ends in the outer catch and returns false.
        try {
            Class methodClass = obj.getClass();
            while (null != methodClass) {
                try {
                    Method method = methodClass.getDeclaredMethod(methodName,
                            parameterTypes);
                    if (null != method) {
                        return true;
                    }
                } catch (Exception e) {
                }
                methodClass = methodClass.getSuperclass();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断类是否存在
     * @param className 对应类名称
     * @return true/false
     */
    public static boolean classExists(String className){
        try {
            // Class.forName(String) also initializes the class, so the class's static initializers
            // run as a side effect of the check.
            Class c = Class.forName(className);
            if(c != null){
                return true;
            }
        } catch (ClassNotFoundException e) {
           return false;
        }
        return false;
    }
    
    /**
     * 判断类或其父类是否声明了指定方法
     * @param className 对应类名称
     * @param methodName 方法名称
     * @return true/false
     */
    public static boolean hasMethodInClass(String className, String methodName,
            Class<?>[] parameterTypes) {
        try {
            // Same walk as hasMethodInHierarchy, but starting from a class loaded by name; an
            // unknown name ends in the outer catch and returns false.
            Class methodClass = Class.forName(className);
            while (null != methodClass) {
                try {
                    Method method = methodClass.getDeclaredMethod(methodName,
                            parameterTypes);
                    if (null != method) {
                        return true;
                    }
                } catch (Exception e) {
                }
                methodClass = methodClass.getSuperclass();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 调用对象的类中声明的方法，失败时返回默认值
     */
    public static Object invokeDeclaredMethod(Object superClazz, String methodName,
            Object clazz, Class<?>[] parameterTypes, Object ...initParams) {
        try {
            Class c = superClazz.getClass();
            // Only the runtime class's own declarations are searched, not its superclasses;
            // invokeSuperMethod covers the direct parent.
            Method method = c.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // If the method runs, its result replaces the fallback even when it is null, and a
            // void method also yields null.
            clazz = method.invoke(superClazz, initParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * 读取对象的类中声明的字段值
     * @param currentClazz 对应类对象
     * @param fieldName 字段名称
     * @param clazz 失败时的默认返回值
     * @return 字段值
     */
    public static Object getFieldValue(Object currentClazz, String fieldName,
            Object clazz) {
        try {
            // Unlike the invoke helpers, this does not override accessibility. A field this class
            // may not read therefore ends in the catch, and the fallback is returned.
            Field field = currentClazz.getClass().getDeclaredField(fieldName);
            clazz = field.get(currentClazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * 调用对象的类中声明的方法
     * @param superClazz 对应类对象
     * @param methodName 方法名称
     * @param clazz 失败时的默认返回值
     * @param err 判断值 0/1
     * @param parameterTypes 参数类型
     * @param initParams 调用参数
     * @return 返回值
     */
    public static Object invokeMethodWithStatus(Object superClazz, String methodName,
            Object clazz, int[] err, Class<?>[] parameterTypes, Object ...initParams) {
        // err must be a non-null array with at least one element, because it is written before the
        // try. Afterwards err[0] is 0 on success and 1 on failure, which separates a failed call
        // from a method that returned null or a value equal to the fallback.
        err[0] = 0;
        try {
            Class c = superClazz.getClass();
            Method method = c.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            clazz = method.invoke(superClazz, initParams);
        } catch (Exception e) {
            err[0] = 1;
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * 通过ServiceManager获取服务，并转换为指定接口
     * @param className 接口类名称
     * @param serviceName 服务名称
     * @return 接口对象，失败时为null
     */
    public static Object getServiceInterface(String className, String serviceName) {
        Object service = null;
        try {
            Class<?> c = Class.forName("android.os.ServiceManager");
            Method method = c.getMethod("checkService",
                    new Class[] { String.class });
            // checkService is static, so the Class object passed as receiver plays no part in the
            // call.
            IBinder binder = (IBinder) method.invoke(c,
                    new Object[] { serviceName });

            // AIDL generates a nested Stub class for each interface, so className must name the
            // interface itself and '$Stub' selects the nested class.
            Class<?> stubClass = Class.forName(className + "$Stub");
            Method asInterfaceMethod = stubClass.getMethod("asInterface",
                    new Class[] { IBinder.class });
            service = asInterfaceMethod.invoke(stubClass,
                    new Object[] { binder });
        } catch (Exception e) {
        }
        return service;
    }

    /**
     * 判断查询结果是否包含全部指定列
     * @param context 上下文信息
     * @param uri 标识信息
     * @param colNames 字段信息
     * @return true/false
     */
    public static boolean hasColumns(Context context, Uri uri, String... colNames) {
        // Queries with a null projection so the cursor exposes every column, then counts the
        // requested names found among them, each requested entry counting at most once.
        int length = colNames.length;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                int columns = 0;
                int all = cursor.getColumnCount();
                for (int i = 0; i < length; i++) {
                    for (int j = 0; j < all; j++) {
                        String col = cursor.getColumnName(j);
                        if (col.equals(colNames[i])) {
                            ++columns;
                            break;
                        }
                    }
                }
                // Duplicate entries in colNames are counted separately. An empty colNames gives 0
                // == 0, so any non-null cursor returns true.
                if (columns == length) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // above.
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 反射调用父类中声明的方法，失败时返回默认值
     */
    public static Object invokeSuperMethod(Object superClazz, String methodName,
            Object clazz, Class<?>[] parameterTypes, Object ...initParams) {
        try {
            // Only the immediate superclass of the runtime class is searched, not further
            // ancestors.
            Class superClass = superClazz.getClass().getSuperclass();
            Method method = superClass.getDeclaredMethod(methodName,
                    parameterTypes);
            method.setAccessible(true);
            clazz = method.invoke(superClazz, initParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }
    
    
    public static boolean hasService(String className, String serviceName) {
        // True only when both the binder lookup and the Stub wrapping yield a non-null object.
        return getServiceInterface(className,serviceName) != null;
    }
    
    public static boolean hasDeclaredMethod(String className, String methodName,
            Class<?>[] parameterTypes) {
        try {
            Class<?> clazz = Class.forName(className);
            // Only the named class's own declarations are searched, so inherited methods report
            // false.
            return clazz != null && clazz.getDeclaredMethod(methodName,parameterTypes) != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean hasDeclaredField(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            // As with hasDeclaredMethod, only the named class's own fields count; inherited fields
            // report false.
            return clazz != null && clazz.getDeclaredField(fieldName) != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 调用类的静态方法，失败时返回默认值
     */
    public static Object invokeStaticMethod(String className, String methodName,
            Object clazz, Class<?>[] parameterTypes, Object ...initParams) {
        try {
            // The receiver is null, so an instance method fails and yields the fallback. Every
            // Throwable, including linkage errors, is swallowed silently.
            Method method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            clazz = method.invoke(null, initParams);
        } catch (Throwable e) {
        }
        return clazz;
    }

    /**
     * 按名称查找类中声明的方法（不论参数），找不到时返回null
     */
    public static Method findMethod(String className, String methodName) {
        try {
            // Parameters are ignored and the first name match is returned. getDeclaredMethods
            // returns methods in no particular order, so for overloaded names which one comes back
            // is not fixed.
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

}
