package app.telephony;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Stand-in for the sandbox engine's process manager, a host program that is not part of this
 * project. It finds the uid of a process id among the processes the device reports running
 * (this process included).
 */
public class ProcessManager {

    private static final ProcessManager INSTANCE = new ProcessManager();

    public static ProcessManager getInstance() {
        return INSTANCE;
    }

    /** The uid of the running process with this pid, or -1 when no such process is known. */
    public int getUidByPid(int pid) {
        if (pid == Process.myPid()) {
            return Process.myUid();
        }
        Context context = HostCore.get().getContext();
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.uid;
                    }
                }
            }
        }
        return -1;
    }
}
