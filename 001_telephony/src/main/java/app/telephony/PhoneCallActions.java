package app.telephony;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话与呼叫广播事件类
 * 该类维护一个电话相关广播事件的Action集合
 * 通过isMonitoredAction方法判断特定广播是否在集合中
 */
public class PhoneCallActions {
    /**打电话动作*/
    private static final String actionOutgoingCall = "android.intent.action.NEW_OUTGOING_CALL";
    /**电话状态发生变化*/
    private static final String actionPhoneState = "android.intent.action.PHONE_STATE";

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static List<String> actionList = new ArrayList<>();


    static {
        actionList.add(actionOutgoingCall);
        actionList.add(actionPhoneState);
    }


    /**
     * 判断指定的 Action 是否为需要监听的电话行为。
     * @param action 广播的 Action 字符串
     * @return 若为已注册的电话行为则返回 true，否则返回 false
     */
    public  static boolean isMonitoredAction(String action){
        // Exact, case-sensitive match. A null action returns false.
        return actionList.contains(action);
    }
}
