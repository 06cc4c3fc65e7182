package com.torvetra.virtual.helper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import app.telephony.HostCore;

/**
 * The id and version this client reports to the server.
 */
public class ClientInfo {

    /**
     * The client is known to the server by its device id.
     */
    public static String getClientId() {
        return DeviceUtils.getDeviceId();
    }

    /**
     * The app's versionName; null when the package manager does not know it.
     */
    public static String getClientVersion() {
        Context context = HostCore.get().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
