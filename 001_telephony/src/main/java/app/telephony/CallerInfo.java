package app.telephony;

import android.os.Binder;
import android.os.UserHandle;

/**
 * Resolves the uid, app id and user of the process behind the current Binder call.
 */
public class CallerInfo {
    
    /**
     * The uid is looked up from the calling pid through ProcessManager, not taken from
     * Binder.getCallingUid().
     */
    public static int getCallingUid() {
        return ProcessManager.getInstance().getUidByPid(Binder.getCallingPid());
    }

    public static int getCallingAppId() {
        return UserHandle.getAppId(getCallingUid());
    }

    public static int getCallingPid() {
        return Binder.getCallingPid();
    }
    /**
     * Returns a new handle each time, built from the looked-up uid.
     */
    public static UserHandle getCallingUserHandle() {
        return new UserHandle(UserHandle.getUserId(getCallingUid()));
    }
}
