package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import app.telephony.ReflectUtils2;

import java.util.Locale;

/**
 * 酷派双卡检测 ("coolpad"): 1 when the brand or maker is Coolpad/Yulong and the call log carries
 * the Coolpad "moduletype" card column; -1 otherwise, so the next detector is tried.
 */
public class DualSimTypeDetector extends PhoneTypeProbe {

	@Override
	public int getPhoneType(Context context) {
		int result = -1;
		String brand = Build.BRAND;
		String manu = Build.MANUFACTURER;
		if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(manu)) {
			return result;
		}
		brand = brand.toLowerCase(Locale.ROOT).trim();
		manu = manu.toLowerCase(Locale.ROOT).trim();
		if ("coolpad".equals(brand) || "yulong".equals(manu) || "coolpad".equals(manu)) {
			if (ReflectUtils2.hasColumns(context, CallLog.Calls.CONTENT_URI, "moduletype")) {
				result = 1;
			}
		}
		return result;
	}
}
