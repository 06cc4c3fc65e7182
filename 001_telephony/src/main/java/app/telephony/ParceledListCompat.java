/*
 * Wraps a plain List in a ParceledListSlice through mirror reflection and tells whether a method
 * returns that type. The construction path depends on which mirror constructor handle is present
 * at runtime, not on the API level.
 */
package app.telephony;

import java.lang.reflect.Method;
import java.util.List;

import mirror.android.content.pm.ParceledListSlice;
import mirror.android.content.pm.ParceledListSliceJBMR2;

/**
 * 兼容不同Android版本的ParceledListSlice处理类
 * 将普通List转换为ParceledListSlice实例以适配不同版本SDK
 */
public class ParceledListCompat {

    /**
     * 创建ParceledListSlice实例
     * 根据当前Android版本，使用不同的构造方式创建ParceledListSlice对象
     * @param list 要包装的列表
     * @return ParceledListSlice实例
     */
    public static Object createParceledList(List list) {

        // With the list-taking constructor the whole list is passed at once. Otherwise an empty
        // slice is created, each record is appended in list order, and setLastSlice(true) is
        // called once after the loop.
        if(ParceledListSliceJBMR2.ctor != null) {
            return ParceledListSliceJBMR2.ctor.newInstance(list);
        } else {
            Object parceledListSlice = ParceledListSlice.ctor.newInstance();

            for (Object record:list) {
                ParceledListSlice.append.call(parceledListSlice,record);
            }
            ParceledListSlice.setLastSlice.call(parceledListSlice,true);
            return parceledListSlice;
        }

    }

    /**
     * 判断方法的返回类型是否为ParceledListSlice
     * @param method 要检查的方法
     * @return 如果返回类型是ParceledListSlice则返回true
     */
    public static boolean isParceledListSliceMethod(Method method){
        // A null method gives false instead of throwing; the return type is compared by identity
        // against the mirrored class.
        return method != null && method.getReturnType() == ParceledListSlice.TYPE;
    }

}
