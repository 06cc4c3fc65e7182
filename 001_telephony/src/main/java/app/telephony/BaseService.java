package app.telephony;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service基类
 * Service的抽象基类，为Service子类提供统一的基础实现
 * 当前提供空绑定实现
 */
public abstract class BaseService extends Service {

    /**
     * 绑定Service回调
     * 返回null表示不支持绑定，需要绑定功能的子类需重写此方法
     * @param intent 绑定意图
     * @return 始终返回null
     */
    @Override
    public IBinder onBind(Intent intent) {
        // A subclass that does not override this gives binding clients no binder.
        return null;
    }

}
