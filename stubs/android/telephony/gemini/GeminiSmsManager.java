package android.telephony.gemini;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import app.telephony.SubscriptionUtil;

/**
 * Stand-in for the MTK vendor framework class of the same name, which no framework jar here holds
 * (a device's own framework class takes its place there). It sends through the platform SmsManager
 * of the subscription in the given slot (0/1), or the default one when the slot holds none.
 */
public class GeminiSmsManager {

    public static void sendTextMessageGemini(String destAddr, String scAddr, String text, int slot,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        forSlot(slot).sendTextMessage(destAddr, scAddr, text, sentIntent, deliveryIntent);
    }

    public static void sendMultipartTextMessageGemini(String destAddr, String scAddr,
            ArrayList<String> parts, int slot, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        forSlot(slot).sendMultipartTextMessage(destAddr, scAddr, parts, sentIntents, deliveryIntents);
    }

    private static SmsManager forSlot(int slot) {
        int subId = SubscriptionUtil.getSubIdForSlot(slot);
        return subId >= 0 ? SmsManager.getSmsManagerForSubscriptionId(subId) : SmsManager.getDefault();
    }
}
