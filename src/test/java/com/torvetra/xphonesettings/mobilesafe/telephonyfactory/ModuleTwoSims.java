package com.torvetra.xphonesettings.mobilesafe.telephonyfactory;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;

import org.joor.Reflect;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** A device with two ready SIMs (subscriptions 1 and 2 in slots 0 and 1) and a fresh module. */
final class ModuleTwoSims {

    static Context setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        dropModule();
        shadowOf(ctx.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        ShadowTelephonyManager main = shadowOf(ctx.getSystemService(TelephonyManager.class));
        main.setTelephonyManagerForSubscriptionId(1, sim(ctx, 1, 0, "46000", "460001234567890"));
        main.setTelephonyManagerForSubscriptionId(2, sim(ctx, 2, 1, "46002", "460029876543210"));
        return ctx;
    }

    /** The entry keeps its module across tests (not an Android class): each test starts and ends without. */
    static void dropModule() {
        Reflect.onClass(TorvetraDualMainEntry.class).set("dualModule", null);
    }

    private static TelephonyManager sim(Context ctx, int subId, int slot, String operator, String imsi) {
        TelephonyManager tm = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ClassParameter.from(Context.class, ctx), ClassParameter.from(int.class, subId));
        ShadowTelephonyManager s = shadowOf(tm);
        s.setSimOperator(operator);
        s.setSubscriberId(imsi);
        s.setSimState(slot, TelephonyManager.SIM_STATE_READY);
        return tm;
    }
}
