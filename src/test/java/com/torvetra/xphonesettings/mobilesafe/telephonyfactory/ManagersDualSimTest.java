package com.torvetra.xphonesettings.mobilesafe.telephonyfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhone;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony.SysIdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SIM cards, the data card, per-SIM listening, SIM of intents/rows, per-card actions. */
@RunWith(RobolectricTestRunner.class)
public class ManagersDualSimTest {

    private Context ctx;
    private TorvetraIDualModule module;

    @Before
    public void setUp() {
        ctx = ModuleTwoSims.setUp();
        module = TorvetraDualMainEntry.getDualModule();
    }

    @After
    public void tearDown() {
        ModuleTwoSims.dropModule();
    }

    private ShadowTelephonyManager sim(int subId) {
        return shadowOf(ctx.getSystemService(TelephonyManager.class).createForSubscriptionId(subId));
    }

    /** Records what a host listener hears: "state/number/slot". */
    static class Recorder extends TorvetraDualPhoneStateListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCallStateChanged(int state, String number, int slot) {
            calls.add(state + "/" + number + "/" + slot);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState, int slot) {
            calls.add("service/" + slot);
        }
    }

    @Test
    public void listsTheTwoCardsAndReadsEach() {
        ShadowTelephonyManager second = sim(2);
        second.setSimSerialNumber("89860002");
        second.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        second.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        second.setDataState(TelephonyManager.DATA_CONNECTED);
        second.setSimState(0, TelephonyManager.SIM_STATE_PIN_REQUIRED);
        module.init(ctx, "00");

        ArrayList<TorvetraDualPhone> cards = TorvetraDualMainEntry.getDualTelephony().getPhoneCardsList();
        assertEquals(2, cards.size());
        TorvetraDualPhone card = module.getDualPhone(ctx, 1);
        assertEquals(Arrays.asList("46002", "460029876543210", "89860002"),
                Arrays.asList(card.getCardOperator(), card.getIMSI(), card.getSimSerialNumber()));
        assertEquals(TelephonyManager.SIM_STATE_READY, card.getCardState());
        assertEquals(TelephonyManager.PHONE_TYPE_CDMA, card.getPhoneType());
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, card.getNetworkType());
        assertEquals(TelephonyManager.DATA_CONNECTED, card.getDataState());
        assertTrue(card.hasIccCard() && card.isAvailable());
        // a PIN-locked card is there but not usable
        TorvetraDualPhone first = cards.get(0);
        assertEquals("46000", first.getCardOperator());
        assertTrue(first.hasIccCard());
        assertFalse(first.isAvailable());
        // a slot without a subscription reads as an absent card
        sim(2).setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(ctx.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        assertFalse(card.hasIccCard());
        assertEquals("", card.getIMSI());
    }

    @Test
    public void dataCardAndMobileData() {
        assertEquals("00", TorvetraDualMainEntry.init(ctx).getDualSchemeId());

        // both SIMs ready: the card of the default data subscription
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        assertEquals(1, module.getNowNetWorkCard(ctx));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        assertEquals(0, module.getNowNetWorkCard(ctx));
        // only SIM 2 ready: its card
        sim(1).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(1, module.getNowNetWorkCard(ctx));

        TorvetraDualTelephony telephony = module.getDualTelephony();
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_CONNECTED);
        assertEquals(1, telephony.getCurrentMobileState(ctx));
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_DISCONNECTED);
        assertEquals(0, telephony.getCurrentMobileState(ctx));
        // only the settings screen opens, for the user to choose
        assertFalse(telephony.setMobileDataState(ctx, true, true));
        assertEquals(Settings.ACTION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void dataCardByDataStateKeepsTheLastCardWhenNoneHasData() {
        module.init(ctx, "6");
        assertEquals("6", module.getDualSchemeId());

        sim(2).setDataState(TelephonyManager.DATA_CONNECTED);
        assertEquals(1, module.getNowNetWorkCard(ctx));
        sim(2).setDataState(TelephonyManager.DATA_DISCONNECTED);
        sim(1).setDataState(TelephonyManager.DATA_CONNECTED);
        assertEquals(0, module.getNowNetWorkCard(ctx));
        // no data anywhere, both SIMs ready: the manager has no answer (-1), the module keeps the last card
        sim(1).setDataState(TelephonyManager.DATA_DISCONNECTED);
        assertEquals(0, module.getNowNetWorkCard(ctx));

        TorvetraDualTelephony telephony = module.getDualTelephony();
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        sim(2).setDataEnabled(true);
        assertEquals(1, telephony.getCurrentMobileState(ctx));
        sim(2).setDataEnabled(false);
        assertEquals(0, telephony.getCurrentMobileState(ctx));
        // the framework here has no setMobileDataEnabled: false, and the settings screen opens
        assertFalse(telephony.setMobileDataState(ctx, true, true));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.settings.WirelessSettings", settings.getComponent().getClassName());
        assertFalse(telephony.setMobileDataState(ctx, true, false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void listensPerSimAndForwardsWithTheSlot() {
        module.init(ctx, "00");
        TorvetraDualTelephony telephony = module.getDualTelephony();
        Recorder host = new Recorder();
        telephony.listen(host, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
        assertEquals(Arrays.asList(host), telephony.getAllPhoneStateListeners());
        host.calls.clear();

        sim(2).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        sim(1).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10010");
        sim(2).setServiceState(new ServiceState());
        // each change is reported with the SIM it happened on
        assertEquals(Arrays.asList("1/10086/1", "2/null/0", "service/1"), host.calls);

        telephony.listen(host, PhoneStateListener.LISTEN_NONE);
        sim(2).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals(3, host.calls.size());
        assertTrue(telephony.getAllPhoneStateListeners().isEmpty());
    }

    @Test
    public void phoneStateReceiverTagsTheBroadcastSlot() {
        ShadowBuild.setModel("M821");
        module.init(ctx, "7");
        assertEquals("7", module.getDualSchemeId());
        Recorder host = new Recorder();
        module.getDualTelephony().listen(host, PhoneStateListener.LISTEN_CALL_STATE);

        Intent ringing = new Intent("android.intent.action.PHONE_STATE")
                .putExtra("state", TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra("incoming_number", "10086").putExtra("slot", 1);
        ctx.sendBroadcast(ringing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/10086/1", host.calls.get(0));
        // 300 ms after registering, the stored state of each slot is replayed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(Arrays.asList("1/10086/1", "0//0", "1//1"), host.calls);
        // with only the second card usable, a broadcast counts for it whatever slot it names
        sim(1).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        ctx.sendBroadcast(new Intent(ringing).putExtra("state", TelephonyManager.EXTRA_STATE_OFFHOOK).putExtra("slot", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/10086/1", host.calls.get(3));
    }

    @Test
    public void simOfIntentsAndRows() {
        module.init(ctx, "00");
        TorvetraDualTelephony telephony = module.getDualTelephony();

        // incoming call carries the subscription, SMS the slot
        assertEquals(1, telephony.getSimIdFromIntent(SysIdType.CALL, new Intent().putExtra("subscription", 2)));
        assertEquals(0, telephony.getSimIdFromIntent(SysIdType.CALL, new Intent().putExtra("subscription", 1)));
        assertEquals(1, telephony.getSimIdFromIntent(SysIdType.SMS, new Intent().putExtra("slot", 1)));
        assertEquals(0, telephony.getConnectActionCardId(new Intent().putExtra("extraInfo", "ctwap")));
        assertEquals(1, telephony.getConnectActionCardId(new Intent()));

        String[] projection = telephony.addSimIdColumnToProjection(SysIdType.CALL, new String[] {"_id"});
        assertEquals(2, projection.length);
        assertNull(telephony.addSimIdColumnToProjection(SysIdType.SMS, null));
        ContentValues row = new ContentValues();
        telephony.setSimId(SysIdType.CALL, row, 1);
        MatrixCursor c = new MatrixCursor(projection);
        c.addRow(new Object[] {7, row.get(projection[1])});
        c.moveToFirst();
        assertEquals(1, telephony.getSimId(SysIdType.CALL, c));
        assertEquals(1, telephony.getSimId(SysIdType.CALL, c, 1));
        c.close();
        // an out-of-range SIM is written as the first one
        telephony.setSimId(SysIdType.CALL, row, 5);
        c = new MatrixCursor(projection);
        c.addRow(new Object[] {8, row.get(projection[1])});
        c.moveToFirst();
        assertEquals(0, telephony.getSimId(SysIdType.CALL, c));
        c.close();

        // a long SMS is split into a copy of the parts (the device's "isms" service answers defaults)
        ISms sms = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
        char[] text = new char[200];
        Arrays.fill(text, 'a');
        List<?> parts = (List<?>) telephony.getSmsFragmentText(new String(text));
        assertEquals(2, parts.size());
        assertEquals(new String(text), "" + parts.get(0) + parts.get(1));

        // MMS connectivity on SIM 2: the connectivity manager's status (3, request failed: no mobile network here)
        assertEquals(3, telephony.beginMMSConnectivity(ctx, 1));
        telephony.endMMSConnectivity(ctx, 1);
    }

    @Test
    public void callsAndTextsOnTheChosenSim() throws Exception {
        module.init(ctx, "00");
        TorvetraDualPhone second = module.getDualPhone(ctx, 1);

        assertTrue(second.phoneCall(ctx, "10086"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(2, call.getIntExtra("subscription", -1));

        assertTrue(second.sendTextMessage("10086", null, "hi", null, null));
        assertEquals("hi", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
        assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams());
        ArrayList<String> parts = new ArrayList<>(Arrays.asList("a", "b"));
        assertTrue(second.sendMultipartTextMessage("10086", null, parts, null, null));
        assertEquals(parts, shadowOf(SmsManager.getSmsManagerForSubscriptionId(2))
                .getLastSentMultipartTextMessageParams().getParts());

        second.dailPhone(ctx, "10010");
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        second.dailPhone(ctx, "*#06#");
        assertEquals("*#06#", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getSchemeSpecificPart());
        assertFalse(second.isRinging());
        ctx.getSystemService(TelecomManager.class).addNewIncomingCall(
                new PhoneAccountHandle(new ComponentName(ctx, "sim"), "2"), new Bundle());
        assertTrue(second.isRinging());
        second.silenceRinger();
        assertFalse(second.isRinging());
    }
}
