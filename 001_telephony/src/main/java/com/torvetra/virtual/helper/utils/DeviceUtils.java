package com.torvetra.virtual.helper.utils;

import android.provider.Settings;

import app.telephony.HostCore;

/**
 * Device facts read through the host's context.
 */
public class DeviceUtils {

    /**
     * The device's Android id; null when the device has none.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(HostCore.get().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
