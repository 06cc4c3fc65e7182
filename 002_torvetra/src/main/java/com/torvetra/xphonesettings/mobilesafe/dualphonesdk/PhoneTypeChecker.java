package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

/**
 * 检测两张卡的类型组合: PhoneTypeDetectThread reads both slots in the background and writes
 * phoneType (1 = GSM + GSM or unknown, 2 = GSM + CDMA).
 */
public class PhoneTypeChecker {

	/** Phone services tried in order for getPhoneTypeFromProperty. */
	static final String[] serviceNames = {"phone_msim", "phone"};
	/** 1 until a detection round finds a CDMA slot. */
	int phoneType = 1;
	/** Shared with PhoneTypeDetectThread: counts rounds, none starts once it exceeds 5. */
	int retryCount = 0;

	/** The phone id that getPhoneTypeFromProperty takes for a card slot (0 or 1). */
	static int getPhoneId(int slot) {
		return slot;
	}

	void detectPhoneType(Context context) {
		new PhoneTypeDetectThread(this, context).start();
	}
}
