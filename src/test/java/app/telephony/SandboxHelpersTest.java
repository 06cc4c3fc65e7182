package app.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The sandbox helpers of part 001, each through its public call. */
@RunWith(RobolectricTestRunner.class)
public class SandboxHelpersTest {

    @Test
    public void wrapsListAsParceledListSlice() throws Exception {
        List<ServiceInfo> list = Arrays.asList(new ServiceInfo(), new ServiceInfo());
        Object slice = ParceledListCompat.createParceledList(list);
        assertEquals(list, ((ParceledListSlice<?>) slice).getList());
        assertTrue(ParceledListCompat.isParceledListSliceMethod(ParceledListSlice.class.getMethod("emptyList")));
        assertFalse(ParceledListCompat.isParceledListSliceMethod(List.class.getMethod("size")));
        assertFalse(ParceledListCompat.isParceledListSliceMethod(null));
    }

    @Test
    public void identifiesBinderCallerThroughItsProcess() {
        int uid = UserHandle.getUid(10, 10057);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.example.caller", 4242, null);
        process.uid = uid;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ShadowBinder.setCallingPid(4242);
        ShadowBinder.setCallingUid(1000); // not what is reported: the uid comes from the process table

        assertEquals(4242, CallerInfo.getCallingPid());
        assertEquals(uid, CallerInfo.getCallingUid());
        assertEquals(10057, CallerInfo.getCallingAppId());
        assertEquals(10, CallerInfo.getCallingUserHandle().getIdentifier());
    }

    @Test
    public void readsMemoModeFromFloatButtonProvider() {
        assertEquals("private_space", MemoModeProvider.getInstance().queryMemoMode()); // no provider yet
        Robolectric.setupContentProvider(FloatButtonProvider.class, "floatbutton.sandbox.example");
        assertEquals("private_space", MemoModeProvider.getInstance().queryMemoMode()); // no row yet
        ContentValues memo = new ContentValues();
        memo.put(FloatButtonContract2.memoColumn, 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(FloatButtonContract2.floatButtonUri, memo);
        assertEquals("memorandum", MemoModeProvider.getInstance().queryMemoMode());
    }

    @Test
    public void storesMessageCountsPerPackage() {
        Robolectric.setupContentProvider(MessageCountProvider.class, "message-count.sandbox.example");
        MessageCountStore store = MessageCountStore.getInstance();
        assertNull(store.queryCount("com.example.a"));
        store.insertCount("com.example.a", 3);
        store.insertCount("com.example.b", 7);
        store.updateCount("com.example.a", 5);
        assertEquals("5", store.queryCount("com.example.a"));
        assertEquals("7", store.queryCount("com.example.b"));
    }

    @Test
    public void redSquareFollowsDrag() {
        TouchDrawView view = new TouchDrawView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        final float[] drawnAt = new float[2];
        final Bitmap[] drawn = new Bitmap[1];
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn[0] = bitmap;
                drawnAt[0] = left;
                drawnAt[1] = top;
            }
        });
        assertEquals(120f, drawnAt[0], 0f);
        assertEquals(80f, drawnAt[1], 0f);
        assertEquals(400, drawn[0].getWidth());
    }

    @Test
    public void utilities() throws Exception {
        IntObjectMap<String> map = new IntObjectMap<>(0);
        for (int key : new int[]{30, 10, 20, 40}) {
            map.put(key, "v" + key);
        }
        map.remove(20);
        map.append(50, "v50");
        assertNull(map.get(20));
        assertEquals("v30", map.get(30));
        assertEquals("{10=v10, 30=v30, 40=v40, 50=v50}", map.toString());
        assertEquals(1, map.indexOfKey(30));
        assertEquals(~2, map.indexOfKey(35));
        assertEquals(3, map.indexOfValue(map.get(50)));
        map.put(20, "again");
        assertEquals(20, map.keyAt(1));

        CountDownLatch ran = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            TaskExecutor.getInstance().execute(ran::countDown);
        }
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        assertTrue(LauncherPackages.isLauncherPackage("com.example.sandbox.launcher"));
        assertFalse(LauncherPackages.isLauncherPackage("com.example.sandbox"));
        assertTrue(PackageActionFilter.isPackageAction(Intent.ACTION_PACKAGE_REPLACED));
        assertFalse(PackageActionFilter.isPackageAction("android.intent.action.PHONE_STATE"));
        assertTrue(PhoneCallActions.isMonitoredAction(Intent.ACTION_NEW_OUTGOING_CALL));
        assertFalse(PhoneCallActions.isMonitoredAction(null));
        assertTrue(SafeEquals.isEqual(null, null));
        assertFalse(SafeEquals.isEqual(null, "a"));
    }
}
