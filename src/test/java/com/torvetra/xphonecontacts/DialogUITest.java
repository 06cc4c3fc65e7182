package com.torvetra.xphonecontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.torvetra.xphonecontacts.utils.DialogUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message dialog with its two buttons, shown over the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogUITest {

    @Test
    public void buttonsCallTheirListenerAndClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final int[] clicks = new int[2];
        DialogUI dialog = new DialogUI(activity, "Delete this contact?", "OK", "Cancel");
        dialog.setOnActiveClickListener(() -> clicks[0]++);
        dialog.setOnNegativeClickListener(() -> clicks[1]++);
        dialog.show();
        assertEquals("Delete this contact?", ((TextView) dialog.findViewById(R.id.contentInfo)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.negativeBtn)).getText().toString());
        dialog.findViewById(R.id.activeBtn).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(dialog.isShowing());

        dialog.show();
        dialog.findViewById(R.id.negativeBtn).performClick();
        assertEquals(1, clicks[1]);
        assertFalse(dialog.isShowing());

        DialogUI single = new DialogUI(activity, "Saved", "OK", "");
        single.show();
        assertTrue(single.isShowing());
        assertEquals(View.GONE, single.findViewById(R.id.negativeBtn).getVisibility());
    }
}
