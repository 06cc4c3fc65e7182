package com.torvetra.xphonesettings.mobilesafe.telephonyfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** The APN environment per SIM and the capability flags, as the module serves them. */
@RunWith(RobolectricTestRunner.class)
public class ModuleApnEnvTest {

    /** The device's APN table: records what it is asked and answers with one row. */
    public static class Carriers extends ContentProvider {
        static Uri uri;
        static String selection;
        static ContentValues values;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            uri = u;
            selection = s;
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "apn"});
            c.addRow(new Object[] {7, "cmwap"});
            return c;
        }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) {
            uri = u;
            values = v;
            return 1;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
    }

    private Context ctx;
    private TorvetraIDualModule module;

    @Before
    public void setUp() {
        ctx = ModuleTwoSims.setUp();
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        ShadowSystemProperties.override("gsm.sim.operator.numeric.2", "46002");
        module = TorvetraDualMainEntry.getDualModule();
        module.init(ctx, "8");
    }

    @After
    public void tearDown() {
        ModuleTwoSims.dropModule();
    }

    @Test
    public void secondSimApnEnvironment() {
        TorvetraDualEnv env = module.getDualEnv();

        assertEquals("46002", env.getOperatorNumeric(1));
        Cursor apn = env.getApnCursor(ctx, 1, null, new String[] {"_id", "apn"}, null, null, null);
        assertEquals(1, apn.getCount());
        assertEquals("content://telephony/carriers", Carriers.uri.toString());
        assertEquals("numeric='46002' and name='cmwap'", Carriers.selection);

        env.setPrefApn(ctx, 1, 7);
        assertEquals(env.getPreferAPNUri(1), Carriers.uri);
        assertEquals("content://telephony/carriers/preferapn2", Carriers.uri.toString());
        assertEquals(7, (int) Carriers.values.getAsInteger("apn_id"));

        assertEquals(1, env.getCardType(1));
        assertEquals("com.android.phone", env.getApnSetIntent(1).getComponent().getPackageName());
        assertTrue((env.getDataConnectionIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void capabilityFlagsFollowModelAndScheme() {
        assertTrue(module.isSupportIPCall());
        assertFalse(module.needSplitLongSMS());
        assertTrue(module.sptIncallId());
        assertTrue(module.sptInsmsId());
        // On API 21+ this flag holds only under the default scheme "00" (and an unlisted model).
        assertFalse(module.sptOutcallId());
        assertFalse(module.isDualPhoneNeed(ctx));

        module.destoryMySelf();
        module.init(ctx, "00");
        assertTrue(module.sptOutcallId());

        ShadowBuild.setModel("Coolpad 9070");
        assertFalse(module.sptOutcallId());
        assertFalse(module.sptInsmsId());
        ShadowBuild.setBrand("Coolpad");
        assertTrue(module.isDualPhoneNeed(ctx));
    }
}
