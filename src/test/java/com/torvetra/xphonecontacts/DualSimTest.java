package com.torvetra.xphonecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.dual.DualSim;
import com.torvetra.xphonecontacts.utils.dual.HisensePriorityDetector;
import com.torvetra.xphonecontacts.utils.dual.IDualDetector;
import com.torvetra.xphonecontacts.utils.dual.LenovoPriorityDetector;
import com.torvetra.xphonecontacts.utils.dual.MTKDualSim;
import com.torvetra.xphonecontacts.utils.dual.MotoPriorityDetector;
import com.torvetra.xphonecontacts.utils.dual.SamsungPriorityDetector;
import com.torvetra.xphonecontacts.utils.dual.ZTEDualSimD1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The dual-SIM strategies and detectors on the Robolectric device (API 35, one "phone" service). */
@RunWith(RobolectricTestRunner.class)
public class DualSimTest {

    static final String[] STRATEGIES = ("CommonDualSimLL CommonDualSimW1 HisenseDualSim HisenseDualSimD1 HisenseDualSimW"
            + " HisenseDualSimW1 HisenseDualSimW2 HpDualSim HtcDualSimD1 KTouchDualSim LenovoDualSim1 LenovoDualSim2"
            + " LenovoDualSim3 LenovoDualSimW1 LewaDualSim MSimDualSim MSimDualSimW1 MTKDualSim MTKDualSim2 MTKDualSim3"
            + " MotoDualSim MotoDualSim1 MotoDualSim2 MtkMSimDualSim SamsungDualSim SamsungDualSim2 SamsungDualSim3"
            + " SamsungDualSim4 SamsungDualSimD1 SamsungDualSimW SamsungDualSimW2 SamsungDualSimW3 ZTEDualSimD1"
            + " ZTEDualSimV1 ZTEDualSimV2 ZTEDualSimV3 ZTEDualSimW2").split(" ");

    private Application app;
    private TelephonyManager telephony;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
    }

    static DualSim strategy(String name) throws Exception {
        return (DualSim) Class.forName("com.torvetra.xphonecontacts.utils.dual." + name).getConstructor().newInstance();
    }

    @Test
    public void everyStrategyProbesAndDialsOnASlot() throws Exception {
        List<String> answering = new ArrayList<String>();
        for (String name : STRATEGIES) {
            DualSim sim = strategy(name);
            if (sim.getInstance(app) != null) {
                answering.add(name);
            }
            assertTrue(name, sim.directCall(app, "10086", 1));
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(name, Intent.ACTION_CALL, call.getAction());
            assertEquals(name, "tel:10086", call.getDataString());
        }
        // the strategies whose probe fits one TelephonyManager with getSimState(int)
        assertEquals("[HisenseDualSim, HpDualSim, MTKDualSim, MTKDualSim3, MotoDualSim, SamsungDualSim4, SamsungDualSimD1,"
                + " SamsungDualSimW, ZTEDualSimD1, ZTEDualSimW2]", answering.toString());
    }

    @Test
    public void mtkFallsBackToGetSimStateWhenGeminiIsMissing() {
        MTKDualSim mtk = new MTKDualSim();
        mtk.getInstance(app);
        assertTrue(mtk.isSimStateIsReady(1));
        assertFalse(mtk.isSimStateIsReady(0));
    }

    @Test
    public void zteReadsSlotStateFromTheManagerItsProbeAccepted() {
        ZTEDualSimD1 zte = new ZTEDualSimD1();
        zte.getInstance(app);
        assertTrue(zte.isSimStateIsReady(1));
        assertFalse(zte.isSimStateIsReady(0));
    }

    private static String pick(IDualDetector detector, Application app) {
        DualSim sim = detector.getDualSimDetector(app);
        return sim == null ? null : sim.getClass().getSimpleName();
    }

    @Test
    public void detectorsPickOne() {
        assertEquals("HisenseDualSim", pick(new HisensePriorityDetector(), app));
        assertEquals("MTKDualSim", pick(new LenovoPriorityDetector(), app));
        assertEquals("MotoDualSim", pick(new MotoPriorityDetector(), app));
        assertEquals("SamsungDualSimW", pick(new SamsungPriorityDetector(), app));
        // a two-slot Android 5+ phone: the common Lollipop way first (Samsung's chain tries it on API 22 only)
        shadowOf(telephony).setPhoneCount(2);
        assertEquals("CommonDualSimLL", pick(new HisensePriorityDetector(), app));
        assertEquals("CommonDualSimLL", pick(new LenovoPriorityDetector(), app));
        assertEquals("CommonDualSimLL", pick(new MotoPriorityDetector(), app));
        assertEquals("SamsungDualSimW", pick(new SamsungPriorityDetector(), app));
    }
}
