package com.torvetra.xphonecontacts.utils;

import android.net.Uri;
import android.provider.CallLog;

/**
 * Addresses outside the app: the system call log.
 */
public class ContactsContractOutUri {

    public static final Uri CallsUri = CallLog.Calls.CONTENT_URI;
}
