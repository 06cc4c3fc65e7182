/*
 * Runs in the background to read both slots' phone types through a getPhoneTypeFromProperty(int)
 * method found by reflection on a system service, and stores the resulting mode in
 * apnProvider.apnMode. After each run it increments apnProvider.apnVariant. While that count is at
 * most five, it waits five seconds and calls apnProvider.initApnMode again.
 */
package app.telephony;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 探测 SIM 类型
 */

class SimTypeProbeThread extends Thread {

    private final Context context;
    private final ApnProvider4 apnProvider;

    SimTypeProbeThread(ApnProvider4 apnProvider, Context context) {
        this.apnProvider = apnProvider;
        this.context = context;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because no Runnable was passed to the Thread constructor.
        super.run();
        try {
            Method getPhoneTypeFromProperty = null;
            Object tm = null;
            for (String service : ApnProvider4.phoneServiceNames) {
                tm = context.getApplicationContext().getSystemService(service);
                if (tm != null) {
                    try {
                        // getDeclaredMethod only sees methods declared on the service's own
                        // runtime class, not inherited ones. When the method is found, the loop
                        // stops with tm still pointing at that service, which the invoke calls
                        // below require.
                        getPhoneTypeFromProperty = tm.getClass().getDeclaredMethod("getPhoneTypeFromProperty", int.class);
                    } catch (SecurityException | NoSuchMethodException ignored) {
                    }
                    if (getPhoneTypeFromProperty != null) {
                        break;
                    }
                }
            }
            if (getPhoneTypeFromProperty == null) {
                apnProvider.apnMode = 1;
            } else {
                getPhoneTypeFromProperty.setAccessible(true);
                int slot0 = (int) getPhoneTypeFromProperty
                        .invoke(tm, 0);
                int slot1 = (int) getPhoneTypeFromProperty
                        .invoke(tm, 1);
                // The two phone types are summed. One GSM slot (1) plus one CDMA slot (2) gives 3
                // and mode 2. Two GSM slots give 2 and mode 1, and every other sum or any failure
                // also gives mode 1.
                int type = slot0 + slot1;
                if (type == 2) {
                    apnProvider.apnMode = 1;
                } else if (type == 3) {
                    apnProvider.apnMode = 2;
                } else {
                    apnProvider.apnMode = 1;
                }
            }
        } catch (Exception e) {
            apnProvider.apnMode = 1;
        }
        // The counter is kept on the provider, so its value persists between runs.
        ++apnProvider.apnVariant;
        // retry up to five times, five seconds apart
        if (apnProvider.apnVariant <= 5) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            apnProvider.initApnMode(context);
        }
    }
}
