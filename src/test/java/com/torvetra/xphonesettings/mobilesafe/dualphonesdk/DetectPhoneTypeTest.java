package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The detector chain of PhoneTypeDetector: order, and 1 = match / 2 = stop / other = next. */
@RunWith(RobolectricTestRunner.class)
public class DetectPhoneTypeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void setPhoneCount(int count) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(count);
    }

    @Test
    public void twoPhonesReachAndroid51AndOnePhoneStopsAtDefault() {
        PhoneTypeDetector detector = new PhoneTypeDetector(context);
        setPhoneCount(2);
        byte type = detector.detectPhoneType();
        assertEquals(8, type);
        assertEquals("android51", detector.getPhoneTypeName(type));

        // Android51Detector answers 2 (single card) for one phone: type 0, the single-card "default".
        setPhoneCount(1);
        type = detector.detectPhoneType();
        assertEquals(0, type);
        assertEquals("default", detector.getPhoneTypeName(type));
    }

    @Test
    public void coolpadMatchesBeforeThePhoneCountDetectors() {
        ShadowBuild.setBrand("Coolpad");
        ShadowBuild.setManufacturer("YuLong");
        Robolectric.setupContentProvider(CallLogColumns.class, "call_log");
        setPhoneCount(2);
        PhoneTypeDetector detector = new PhoneTypeDetector(context);
        byte type = detector.detectPhoneType();
        assertEquals(6, type);
        assertEquals("coolpad", detector.getPhoneTypeName(type));
    }

    /** A call log whose table has the Coolpad card column. */
    public static class CallLogColumns extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return new MatrixCursor(new String[] {"_id", "number", "moduletype"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
