package com.torvetra.xphonecontacts.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

/**
 * Device facts and the vendor-neutral ways of dialling on a SIM slot, shared by the dual-SIM
 * strategies in utils.dual.
 */
public class DualSimUtils {

    /**
     * Dials the number on the 0-based slot: ACTION_CALL carrying the slot under the extra keys the
     * vendor dialers read and, where the system knows it, the slot's phone account. False when
     * the call could not be started (e.g. CALL_PHONE not granted).
     */
    public static boolean CommonDirectCall(Context context, String number, int slot) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("com.android.phone.extra.slot", slot);
        intent.putExtra("simId", slot);
        intent.putExtra("simSlot", slot);
        intent.putExtra("slot_id", slot);
        intent.putExtra("subscription", slot);
        PhoneAccountHandle account = getPhoneAccountHandle(context, slot);
        if (account != null) {
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        }
        return call(context, intent);
    }

    /**
     * The call-capable phone account of the SIM in the slot, or null.
     */
    private static PhoneAccountHandle getPhoneAccountHandle(Context context, int slot) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (info == null || telecom == null) {
                return null;
            }
            for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                if (handle.getId().equals(String.valueOf(info.getSubscriptionId()))
                        || handle.getId().equals(info.getIccId())) {
                    return handle;
                }
            }
        } catch (SecurityException e) {
            LogUtils.i("DualSimUtils", "no phone accounts: " + e);
        }
        return null;
    }

    /**
     * Starts the prepared call intent; false on any failure.
     */
    public static boolean call(Context context, Intent intent) {
        try {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            LogUtils.i("DualSimUtils", "call failed: " + e);
            return false;
        }
    }

    /**
     * Android 4.0 and older MTK phones: asks the phone app for the call by broadcast.
     */
    public static boolean doOutGoingCall(Context context, String number, int slot) {
        try {
            Intent intent = new Intent("out_going_call_to_phone_app");
            intent.putExtra("number", number);
            intent.putExtra("simId", slot);
            intent.putExtra("launch_from_dialer", true);
            intent.putExtra("is_sip_call", false);
            context.sendBroadcast(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The two named system services, when both (an empty name is skipped) are of the given class
     * and not the same object; else null.
     */
    public static Object[] getMSimTelephonyManager(Context context, String service1, String service2, String type) throws Exception {
        Object[] tms = new Object[2];
        if (!TextUtils.isEmpty(service1)) {
            tms[0] = context.getSystemService(service1);
            if (tms[0] == null || !tms[0].getClass().getName().equals(type)) {
                return null;
            }
        }
        if (!TextUtils.isEmpty(service2)) {
            tms[1] = context.getSystemService(service2);
            if (tms[1] == null || !tms[1].getClass().getName().equals(type)) {
                return null;
            }
        }
        if (tms[0] == tms[1]) {
            return null;
        }
        return tms;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufaturer() {
        return Build.MANUFACTURER;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Above Android 4.0 (API 15). */
    public static boolean isSDKVersionMore4_0() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    /** Above Android 4.1 (API 16). */
    public static boolean isSDKVersionMore4_1() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSDKVersionMoreOrEqual4_4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isSDKVersionMoreOrEqual5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** An IMSI is 6 to 15 digits. */
    public static boolean isValidIMSI(String imsi) {
        return !TextUtils.isEmpty(imsi) && imsi.matches("[0-9]{6,15}");
    }
}
