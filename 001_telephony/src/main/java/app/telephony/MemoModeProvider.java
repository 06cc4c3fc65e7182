/*
 * Reads one integer from the floating-button content provider and maps it to a mode string. A
 * value of 0 becomes the memorandum mode. Any other value, a missing row, a null cursor or a
 * thrown exception becomes the private-space mode. One lazily created instance serves callers, and
 * each call queries the provider again with nothing cached.
 */
package app.telephony;

import android.content.ContentResolver;
import android.database.Cursor;

import com.torvetra.virtual.helper.utils.Logger;

/**
 * 备忘录模式查询类
 * 通过ContentProvider查询当前悬浮按钮的备忘录/文件空间模式
 * 单例模式实现
 * 返回模式值：memorandum 或 private_space
 */
public class MemoModeProvider {

    private static final String TAG = MemoModeProvider.class.getSimpleName();

    /** 单例实例 */
    private static MemoModeProvider instance;

    /**
     * 获取单例实例
     * @return MemoModeProvider单例
     */
    public static MemoModeProvider getInstance(){
        if(instance == null){
            instance = new MemoModeProvider();
        }
        return instance;
    }

    /**
     * 查询当前备忘录模式，查询失败或无数据时视为文件空间
     * @return memorandum-备忘录, private_space-文件空间
     */
    public String queryMemoMode(){
        Cursor c = null;
        // Starts at 1 so that any path that never reads a row ends as private space; only a read
        // value of 0 changes the result.
        int memo = 1;
        try {
            ContentResolver resolver = HostCore.getContextHolder().getContext().getContentResolver();
            c = resolver.query(FloatButtonContract2.floatButtonUri,FloatButtonContract2.memoProjection,null,null,null);
            if(c != null){
                if(c.moveToFirst()){
                    memo = c.getInt(c.getColumnIndex(FloatButtonContract2.memoColumn));
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG,"query memo content provider throw exception");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return memo == 0 ? FloatButtonContract2.modeMemorandum : FloatButtonContract2.modePrivateSpace;
    }
}
