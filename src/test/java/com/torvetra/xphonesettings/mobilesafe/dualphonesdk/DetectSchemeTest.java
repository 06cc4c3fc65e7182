package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** Scheme detection as the module's init runs it, with the config asset absent. */
@RunWith(RobolectricTestRunner.class)
public class DetectSchemeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void resetModule() {
        Reflect.onClass(TorvetraDualMainEntry.class).set("dualModule", null);
    }

    @Test
    public void initWithoutSchemeDetectsTheDefaultSchemeWhenTheConfigAssetIsAbsent() {
        TorvetraIDualModule module = TorvetraDualMainEntry.init(context);

        assertEquals("00", module.getDualSchemeId());
        // 1: the first attempt built the detected scheme (0 would mean the failure fallback to "00")
        assertEquals(Integer.valueOf(1), module.commonInterface(1));
        // "1;<result package>;<step flags>": the missing asset is logged, nothing was parsed
        String[] log = module.getArriveAtLog().split(";");
        assertEquals("1", log[0]);
        assertEquals("00", log[log.length - 2]);
        String steps = log[log.length - 1];
        assertEquals('1', steps.charAt(DualSimDetector2.ProbeStep.decryptAssetsFailed.getValue()));
        assertEquals('0', steps.charAt(DualSimDetector2.ProbeStep.init.getValue()));
    }

    private boolean matches(String rule) {
        return Reflect.onClass(DualSimDetector2.class).call("matchRule", rule, context).<Boolean>get();
    }

    @Test
    public void versionRuleComparesTheDisplayIdsVersionWith213() {
        ShadowSystemProperties.override("ro.build.display.id", "ROM_V2.20");
        assertTrue(matches("version_detect@1"));
        ShadowSystemProperties.override("ro.build.display.id", "ROM_V2.09");
        assertTrue(matches("version_detect@0"));
    }
}
