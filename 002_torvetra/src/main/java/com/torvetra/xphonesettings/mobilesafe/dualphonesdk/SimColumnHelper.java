/*
 * Decides once per process how SIM identity is stored in call-log and SMS columns on this device,
 * and translates slot indexes to and from the stored values. The first getInstance call probes
 * system properties and provider columns, then fixes the singleton, context and owner, so later
 * arguments are ignored. The base class translates through the owner's SIM ids, while the two
 * subclasses keep values as they are or shift them by one. The probes also set the static flags
 * that DualSimTelephony5 reads.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;
import android.net.Uri;
import android.os.SystemProperties;
import android.text.TextUtils;
import app.telephony.ReflectUtils2;

public class SimColumnHelper {

	private static Context appContext;
	private static SimColumnHelper instance;
	private static DualSimTelephony5 owner;

	private static boolean itemInfoSupported = false;

	private SimColumnHelper() {
	}

	/**
	 * Lowercases the model property and matches a fixed prefix.
	 */
	public static boolean isCoolpad() {
		return SystemProperties.get("ro.product.model").toLowerCase().trim()
				.startsWith("coolpad");
	}

	private static String simIdColumn = "sim_id";

	private static boolean subIdSupported = false;

	public static boolean isSubIdSupported() {
		return subIdSupported;
	}

	/**
	 * Needs both a matching brand and a "subscription" call-log column. As a side effect it picks
	 * sim_id or sub_id for SMS, and sub_id also sets subIdSupported.
	 */
	public static boolean isHuawei() {
		String brand = SystemProperties.get("ro.product.brand");
		boolean ret = false;
		if (!TextUtils.isEmpty(brand)) {
			ret = "huawei".equalsIgnoreCase(brand.trim());
			if (ret) {
				ret = ReflectUtils2.hasColumns(appContext,
						Uri.parse("content://call_log/calls"), "subscription");
				if (ret) {
					if (ReflectUtils2
							.hasColumns(appContext, Uri.parse("content://sms"),
									"sim_id")) {
						simIdColumn = "sim_id";
					} else if (ReflectUtils2.hasColumns(appContext,
							Uri.parse("content://sms"), "sub_id")) {
						simIdColumn = "sub_id";
						subIdSupported = true;
					}
				}
			}
		}
		return ret;
	}

	public static SimColumnHelper getInstance(Context context,
			DualSimTelephony5 dualSimTelephony) {
		if (instance != null) {
			return instance;
		}
		// Assigned before the probes run, because they query providers through appContext.
		appContext = context;
		owner = dualSimTelephony;
		if (isHuawei()) {
			instance = new HuaweiSimColumns();
		} else if (isCoolpad()) {
			instance = new CoolpadSimColumns();
			if (ReflectUtils2.hasColumns(appContext,
					Uri.parse("content://sms"), "itemInfoid")) {
				itemInfoSupported = true;
			}
		} else {
			instance = new SimColumnHelper();
		}
		return instance;
	}

	public int toSystemId(int cardId) {
		return owner.getSystemId(cardId);
	}

	public int fromSystemId(int systemId) {
		// Any value other than slot 0's id maps to 1.
		return owner.getSystemId(0) == systemId ? 0 : 1;
	}

	static class HuaweiSimColumns extends SimColumnHelper {
		private HuaweiSimColumns() {
			super();
		}

		@Override
		public int toSystemId(int cardId) {
			return cardId;
		}

		@Override
		public int fromSystemId(int systemId) {
			return systemId;
		}

		@Override
		public String getSimIdColumn() {
			return simIdColumn;
		}

		@Override
		public String getCardColumn() {
			return "subscription";
		}
	}

	static class CoolpadSimColumns extends SimColumnHelper {
		private CoolpadSimColumns() {
			super();
		}

		@Override
		public int toSystemId(int cardId) {
			// Slot 0 is stored as 1 and slot 1 as 2; fromSystemId reverses this.
			return cardId + 1;
		}

		@Override
		public int fromSystemId(int systemId) {
			return systemId - 1;
		}

		@Override
		public String getSimIdColumn() {
			// When itemInfo is supported, SMS rows hold an itemInfo id instead of a SIM column.
			return isItemInfoSupported() ? "itemInfoid" : super
					.getSimIdColumn();
		}

		@Override
		public String getCardColumn() {
			return "moduletype";
		}

		
	}

	public boolean isItemInfoSupported() {
		return itemInfoSupported;
	}

	 public String getSimIdColumn() {
	 return "sim_id";
	 }

	 public String getCardColumn() {
	 return "simid";
	 }

}
