/*
 * Contract for strategies that report the device's primary card type.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

public abstract class PhoneTypeProbe {
	/**
	 * 获取设备的主卡类型
	 */
    public abstract int getPhoneType(Context context);
}
