package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraIDualModule;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony.SysIdType;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualTelephony;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;

/**
 * The joined 001 dual-SIM classes, each reached through the module entry with its scheme id, on a
 * device whose vendor per-SIM services "phone0"/"phone1" hold two cards.
 */
@RunWith(RobolectricTestRunner.class)
public class Sdk001DualSimTest {

	private Application app;
	private Card sim0;
	private Card sim1;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
		reset();
		sim0 = card("46001", "460010000000001");
		sim1 = card("46003", "460030000000002");
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		context.setSystemService("phone0", sim0);
		context.setSystemService("phone1", sim1);
	}

	/** The module and the SDK's card lists are statics, which Robolectric does not reset. */
	@After
	public void reset() {
		Reflect.onClass(TorvetraDualMainEntry.class).set("dualModule", null);
		Reflect.onClass(DualSimManager6.class).set("phoneInstances", new ArrayList<>());
		Reflect.onClass(SubscriptionManager.class).set("phones", new ArrayList<>());
		Reflect.onClass(SimSlotProvider.class).set("sims", new ArrayList<>());
		Reflect.onClass(DualTelephony.class).set("phoneCardsList", new ArrayList<>());
		Reflect.onClass(SimHelper.class).set("instance", null);
	}

	/** A vendor per-SIM manager; Robolectric keeps SIM states per slot only, so each card keeps its own. */
	static class Card extends TelephonyManager {
		int simState = SIM_STATE_READY;

		Card(Context context) {
			super(context);
		}

		@Override
		public int getSimState() {
			return simState;
		}
	}

	private Card card(String operator, String imsi) {
		Card tm = new Card(app);
		shadowOf(tm).setSimOperator(operator);
		shadowOf(tm).setSubscriberId(imsi);
		return tm;
	}

	private TorvetraIDualModule init(String scheme) {
		TorvetraIDualModule module = TorvetraDualMainEntry.getDualModule();
		module.init(app, scheme);
		assertEquals(scheme, module.getDualSchemeId());
		return module;
	}

	static class Recorder extends TorvetraDualPhoneStateListener {
		final ArrayList<String> calls = new ArrayList<>();

		@Override
		public void onCallStateChanged(int state, String number, int slot) {
			calls.add(state + "/" + number + "/" + slot);
		}
	}

	/** DualSimManager6 with its SimPhoneImpl cards: card reads, per-SIM listening, SMS and call. */
	@Test
	public void dualSimManager6CardsListenAndSend() {
		TorvetraIDualModule module = init("23");
		assertTrue(module.getDualTelephony() instanceof DualSimManager6);
		assertEquals("460030000000002", module.getDualPhone(app, 1).getIMSI());
		assertEquals("46001", module.getDualPhone(app, 0).getCardOperator());

		Recorder recorder = new Recorder();
		module.getDualTelephony().listen(recorder, PhoneStateListener.LISTEN_CALL_STATE);
		shadowOf(sim1).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertTrue(recorder.calls.toString(), recorder.calls.contains("1/10086/1"));
		assertEquals(1, module.getAllDualPhoneStateListeners().size());

		assertTrue(module.getDualPhone(app, 1).sendTextMessage("10010", null, "hi", null, null));
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10010", sms.getDestinationAddress());

		assertTrue(module.getDualPhone(app, 1).phoneCall(app, "10000"));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals(1, call.getIntExtra("phone_id", -1));
	}

	/** SubscriptionManager: the SIM of a broadcast and of a call-log row, and the data SIM. */
	@Test
	public void subscriptionManagerSimOfIntentRowAndNetCard() {
		TorvetraIDualModule module = init("24");
		TorvetraDualTelephony telephony = module.getDualTelephony();
		assertTrue(telephony instanceof SubscriptionManager);
		assertEquals(1, telephony.getSimIdFromIntent(SysIdType.SMS, new Intent().putExtra("subscription", 1)));
		assertEquals(0, telephony.getSimIdFromIntent(SysIdType.MMS, new Intent().putExtra("subscription", 7)));

		String[] projection = telephony.addSimIdColumnToProjection(SysIdType.CALL, new String[] { "number" });
		ContentValues row = new ContentValues();
		telephony.setSimId(SysIdType.CALL, row, 1);
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(new Object[] { "10086", row.get(projection[1]) });
		cursor.moveToFirst();
		assertEquals(1, telephony.getSimId(SysIdType.CALL, cursor));

		// mobile data not on and only SIM 2 in service: SIM 2 is the net card
		sim0.simState = TelephonyManager.SIM_STATE_ABSENT;
		assertEquals(1, module.getNowNetWorkCard(app));
	}

	public static class ApnRows extends ContentProvider {
		static Uri lastUri;
		static ContentValues lastValues;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			lastUri = uri;
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "apn" });
			cursor.addRow(new Object[] { 3, "cmnet" });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			lastUri = uri;
			lastValues = values;
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
	}

	/** CarrierApnProvider: APN rows of a card and its preferred APN. */
	@Test
	public void carrierApnProviderReadsAndSetsPreferredApn() {
		Robolectric.setupContentProvider(ApnRows.class, "telephony");
		TorvetraIDualModule module = init("23");
		Cursor apns = module.getDualEnv().getApnCursor(app, 0, "3", null, null, null, null);
		assertEquals("content://telephony/carriers/3", ApnRows.lastUri.toString());
		assertEquals(1, apns.getCount());
		module.getDualEnv().setPrefApn(app, 0, 3);
		assertEquals("content://telephony/carriers/preferapn", ApnRows.lastUri.toString());
		assertEquals(Integer.valueOf(3), ApnRows.lastValues.getAsInteger("apn_id"));
	}

	/**
	 * SimSlotProvider on an "HM 1SC": SMS rows carry the SIM id (1/2 when the vendor SIMInfo is
	 * absent), and call state comes from the PHONE_STATE broadcast, not from the per-SIM listeners.
	 */
	@Test
	public void simSlotProviderRowsAndBroadcastCallStateOnHm1sc() {
		ShadowBuild.setModel("HM 1SC");
		shadowOf(app.getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfos(
				SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo(),
				SubscriptionInfoBuilder.newBuilder().setId(12).setSimSlotIndex(1).buildSubscriptionInfo());
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setTelephonyManagerForSubscriptionId(11, sim0);
		phone.setTelephonyManagerForSubscriptionId(12, sim1);
		TorvetraIDualModule module = init("9");
		TorvetraDualTelephony telephony = module.getDualTelephony();
		assertTrue(telephony instanceof SimSlotProvider);
		assertEquals("460030000000002", module.getDualPhone(app, 1).getIMSI());

		ContentValues row = new ContentValues();
		telephony.setSimId(SysIdType.SMS, row, 1);
		assertEquals(Integer.valueOf(2), row.getAsInteger("sim_id"));
		MatrixCursor cursor = new MatrixCursor(new String[] { "sim_id" });
		cursor.addRow(new Object[] { 2 });
		cursor.moveToFirst();
		assertEquals(1, telephony.getSimId(SysIdType.SMS, cursor));

		Recorder recorder = new Recorder();
		telephony.listen(recorder, PhoneStateListener.LISTEN_CALL_STATE);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086").putExtra("slot", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(recorder.calls.toString(), recorder.calls.contains("1/10086/1"));
		assertEquals(1, telephony.getAllPhoneStateListeners().size());
	}

	/** ApnProvider10 names each card's operator from DualTelephony's cards (GSM default: "phone2" first). */
	@Test
	public void apnProvider10OperatorOfDualTelephonyCards() {
		ShadowContextImpl context = Shadow.extract(app.getBaseContext());
		context.setSystemService("phone2", sim0);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46003");
		shadowOf(app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		TorvetraIDualModule module = init("25");
		assertEquals("46001", module.getDualEnv().getOperatorNumeric(0));
		assertEquals("46003", module.getDualEnv().getOperatorNumeric(1));
	}
}
