package com.torvetra.xphonecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.providers.xphonecontacts.XphoneContactsProvider;
import com.torvetra.sim.bind.SimBindProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The dial screen, driven through the launcher activity with taps on its keys. */
@RunWith(RobolectricTestRunner.class)
public class DialScreenTest {

    private Application app;
    private MainActivity activity;

    @Before
    public void providers() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(XphoneContactsProvider.class).create(XphoneContactsProvider.AUTHORITY);
        Robolectric.buildContentProvider(SimBindProvider.class).create(SimBindProvider.AUTHORITY);
    }

    /** Adds a private contact to the contacts stand-in: a contacts row, a name row, phone rows. */
    static void addPrivateContact(ContentResolver resolver, String name, String... phones) {
        Uri contact = resolver.insert(Uri.parse("content://com.torvetra.xphonecontacts/contacts"), new ContentValues());
        long id = Long.parseLong(contact.getLastPathSegment());
        Uri data = Uri.parse("content://com.torvetra.xphonecontacts/data");
        ContentValues v = new ContentValues();
        v.put("contact_id", id);
        v.put("mimetype", "vnd.android.cursor.item/name");
        v.put("data1", name);
        resolver.insert(data, v);
        for (String phone : phones) {
            v.put("mimetype", "vnd.android.cursor.item/phone_v2");
            v.put("data1", phone);
            resolver.insert(data, v);
        }
    }

    private void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The next activity started by the screen, past the permission request. */
    private Intent nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            int i = "123456789*0#".indexOf(c);
            activity.findViewById(R.id.dialNum1 + i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String display() {
        return ((TextView) activity.findViewById(R.id.phone_view)).getText().toString();
    }

    private int deleteIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.delete)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void keysAppendAndDisplayKeepsLastTwelve() {
        start();
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        type("123456789*0#");
        assertEquals("123456789*0#", display());
        type("5");
        assertEquals("..23456789*0#5", display());
    }

    @Test
    public void deleteTapLongPressAndIconStates() {
        start();
        ImageView delete = (ImageView) activity.findViewById(R.id.delete);
        type("1234567890123");
        assertEquals(R.mipmap.x_2, deleteIcon());
        assertTrue(delete.isEnabled());
        delete.performClick();
        assertEquals("123456789012", display());
        delete.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.mipmap.shanchu1, deleteIcon());
        delete.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.mipmap.shanchu, deleteIcon());
        delete.performLongClick();
        assertEquals("", display());
        assertEquals(R.mipmap.x_1, deleteIcon());
        assertFalse(delete.isEnabled());
        type("7");
        assertEquals("7", display());
    }

    private ListView waitForList(int count) {
        ListView list = (ListView) activity.findViewById(R.id.contact_list);
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() != count); i++) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    @Test
    public void t9SearchOfPrivateContacts() {
        addPrivateContact(app.getContentResolver(), "张三", "138 0013 8000");
        addPrivateContact(app.getContentResolver(), "Li Si", "13912345678");
        addPrivateContact(app.getContentResolver(), "John Brown", "555 0100");
        start();
        assertEquals(3, XphoneApplication.getInstance().getContactBeanList().size());
        type("94");   // zh(angsan): full pinyin on the keys
        ListView list = waitForList(1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张三", ((com.torvetra.xphonecontacts.model.ContactInfo) list.getAdapter().getItem(0)).getName());
        activity.findViewById(R.id.delete).performLongClick();
        type("54");   // l(i) s(i): initials
        assertEquals("Li Si", ((com.torvetra.xphonecontacts.model.ContactInfo) waitForList(1).getAdapter().getItem(0)).getName());
        activity.findViewById(R.id.delete).performLongClick();
        type("52");   // J(ohn) B(rown): a Latin name's initials are its words' first letters
        assertEquals("John Brown", ((com.torvetra.xphonecontacts.model.ContactInfo) waitForList(1).getAdapter().getItem(0)).getName());
        activity.findViewById(R.id.delete).performLongClick();
        type("0013");  // a number, ignoring its spaces
        assertEquals("张三", ((com.torvetra.xphonecontacts.model.ContactInfo) waitForList(1).getAdapter().getItem(0)).getName());
        activity.findViewById(R.id.delete).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    private void bindSim(String value) {
        ContentValues v = new ContentValues();
        v.put("bindsim", value);
        app.getContentResolver().insert(Uri.parse("content://com.torvetra.sim.bind/bindsim"), v);
    }

    private String lastDialled() {
        Cursor c = app.getContentResolver().query(Uri.parse("content://xphone_contacts/calls_v"), null, null, null, null);
        try {
            assertTrue(c.getCount() <= 1);
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("number")) : null;
        } finally {
            c.close();
        }
    }

    @Test
    public void callKeyUsesDefaultDiallerWhenNotBound() {
        start();
        type("10086");
        activity.findViewById(R.id.sim).performClick();
        // without CALL_PHONE nothing is dialled nor recorded
        assertNull(nextStarted());
        assertNull(lastDialled());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.sim).performClick();
        Intent first = nextStarted();
        assertEquals(Intent.ACTION_CALL, first.getAction());
        assertEquals("tel:10086", first.getDataString());
        assertEquals("10086", lastDialled());
        type("1");
        activity.findViewById(R.id.sim).performClick();
        assertEquals("tel:100861", nextStarted().getDataString());
        assertEquals("100861", lastDialled());
        activity.findViewById(R.id.delete).performLongClick();
        type("*#06#");
        activity.findViewById(R.id.sim).performClick();
        assertEquals("*#06#", nextStarted().getData().getSchemeSpecificPart());
    }

    @Test
    public void callKeyDialsOnBoundSim() {
        bindSim("2");
        PhoneAccountHandle sim2 = new PhoneAccountHandle(
                new android.content.ComponentName("com.android.phone", "Telephony"), "2");
        shadowOf(app.getSystemService(android.telephony.SubscriptionManager.class)).setActiveSubscriptionInfos(
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                        .setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        app.getSystemService(TelecomManager.class).registerPhoneAccount(android.telecom.PhoneAccount.builder(sim2, "SIM 2")
                .setCapabilities(android.telecom.PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        type("10010");
        activity.findViewById(R.id.sim).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10010", call.getDataString());
        assertEquals(1, call.getIntExtra("com.android.phone.extra.slot", -1));
        assertEquals(sim2, call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals("10010", lastDialled());
    }

    @Test
    public void backKeyClosesTheScreen() {
        start();
        activity.findViewById(R.id.image_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
