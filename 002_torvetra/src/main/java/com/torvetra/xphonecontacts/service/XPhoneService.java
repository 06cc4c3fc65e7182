package com.torvetra.xphonecontacts.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Holds the address of the app's own call log (served by provider.XphoneCallsProvider).
 */
public class XPhoneService extends Service {

    public static Uri calls_content_uri = Uri.parse("content://xphone_contacts/calls");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
