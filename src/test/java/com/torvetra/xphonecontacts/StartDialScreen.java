package com.torvetra.xphonecontacts;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.torvetra.providers.xphonecontacts.XphoneContactsProvider;
import com.torvetra.sim.bind.SimBindProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The program's start under Robolectric (not a test: run it by name, see README): registers the
 * other apps' provider stand-ins, feeds them the contacts of -Dxphone.contacts (a file, one
 * contact a line: name,number[,number...]) and the SIM binding of -Dxphone.bindsim, launches the
 * launcher activity, types the keys of -Dxphone.type and writes the screen to
 * target/dial-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDialScreen {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(XphoneContactsProvider.class).create(XphoneContactsProvider.AUTHORITY);
        Robolectric.buildContentProvider(SimBindProvider.class).create(SimBindProvider.AUTHORITY);
        String contacts = System.getProperty("xphone.contacts", "");
        if (!contacts.isEmpty()) {
            for (String line : Files.readAllLines(new File(contacts).toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split(",");
                if (parts.length > 1) {
                    DialScreenTest.addPrivateContact(app.getContentResolver(), parts[0].trim(),
                            java.util.Arrays.copyOfRange(parts, 1, parts.length));
                }
            }
        }
        ContentValues bind = new ContentValues();
        bind.put("bindsim", System.getProperty("xphone.bindsim", "0"));
        app.getContentResolver().insert(Uri.parse("content://com.torvetra.sim.bind/bindsim"), bind);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (char c : System.getProperty("xphone.type", "").toCharArray()) {
            activity.findViewById(R.id.dialNum1 + "123456789*0#".indexOf(c)).performClick();
        }
        for (int i = 0; i < 50; i++) {   // let the T9 filter publish
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("xphone.screenshot", "target/dial-screen.png"));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("dial screen written to " + out.getAbsolutePath());
    }
}
