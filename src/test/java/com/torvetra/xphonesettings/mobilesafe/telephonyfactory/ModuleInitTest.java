package com.torvetra.xphonesettings.mobilesafe.telephonyfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualApnProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The module as the program's entry loads it. */
@RunWith(RobolectricTestRunner.class)
public class ModuleInitTest {

    private static final String KEY = "dual_init_pkg_key";
    private Context ctx;

    @Before
    public void setUp() {
        ctx = ModuleTwoSims.setUp();
    }

    @After
    public void tearDown() {
        ModuleTwoSims.dropModule();
    }

    @Test
    public void initWithSchemeServesTheModule() {
        TorvetraIDualModule module = TorvetraDualMainEntry.getDualModule();
        module.init(ctx, "00");

        assertEquals("00", module.getDualSchemeId());
        assertEquals(2, module.getDualVersion());
        assertEquals(1, module.commonInterface(1));
        assertNull(module.commonInterface(9));
        // ops 2-4: the SDK's call checks (legacy call handling is off under "00" on API 21+)
        assertEquals(false, module.commonInterface(2));
        assertEquals(false, module.commonInterface(3));
        Intent offhook = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra("subscription", -1);
        assertEquals(true, module.commonInterface(4, offhook));
        assertSame(module.getDualTelephony(), TorvetraDualMainEntry.getDualTelephony());
        assertSame(ctx, TorvetraDualMainEntry.getAppContext());
    }

    @Test
    public void unknownSchemeFallsBackToDefault() {
        TorvetraIDualModule module = TorvetraDualMainEntry.getDualModule();
        module.init(ctx, "77");

        assertEquals("00", module.getDualSchemeId());
        assertEquals(0, module.commonInterface(1));
        assertEquals("46000", module.getDualPhone(ctx, 0).getCardOperator());
    }

    @Test
    public void initForCacheReusesTheSchemeOfTheSameAppVersion() {
        TorvetraDualMainEntry.HostAppUtils host = TorvetraDualMainEntry.getHostAppUtils();
        TorvetraDualMainEntry.init(ctx);
        String version = host.getAppVersion();
        // The device's own detection (no config asset here) gives "00", and it is stored.
        assertEquals("00", TorvetraDualMainEntry.getDualSchemeId());
        assertEquals(version + "_00", host.getString(ctx, KEY));

        ModuleTwoSims.setUp();
        host.setString(ctx, KEY, version + "_8");
        TorvetraDualMainEntry.init(ctx);
        assertEquals("8", TorvetraDualMainEntry.getDualSchemeId());
        assertTrue(TorvetraDualMainEntry.getDualEnv() instanceof DualApnProvider);

        ModuleTwoSims.setUp();
        host.setString(ctx, KEY, "old" + version + "_8");
        TorvetraDualMainEntry.init(ctx);
        assertEquals("00", TorvetraDualMainEntry.getDualSchemeId());
        assertEquals(version + "_00", host.getString(ctx, KEY));
    }

    @Test
    public void forceUpdateMovesListenersAndBroadcasts() {
        TorvetraIDualModule module = TorvetraDualMainEntry.getDualModule();
        module.init(ctx, "8");
        TorvetraDualTelephony old = module.getDualTelephony();
        TorvetraDualPhoneStateListener listener = new TorvetraDualPhoneStateListener() {
        };
        old.listen(listener, 32);
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(DualModuleImpl.ACTION_DUAL_MODULE_UPDATE));

        assertTrue(module.forceUpdateDualModuleConfig(ctx));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("00", module.getDualSchemeId());
        assertNotSame(old, module.getDualTelephony());
        assertTrue(module.getAllDualPhoneStateListeners().contains(listener));
    }
}
