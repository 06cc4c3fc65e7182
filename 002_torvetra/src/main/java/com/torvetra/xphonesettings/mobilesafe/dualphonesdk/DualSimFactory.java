package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualEnv;
import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;

/**
 * Builds the (environment, telephony) pair of a dual scheme id, and names the scheme id of a
 * detector section. "00" is the default, non-dual scheme: it builds on any device.
 */
public class DualSimFactory {

	private TorvetraDualEnv env;
	private TorvetraDualTelephony telephony;

	/**
	 * One line per scheme id. An id without a line throws IllegalArgumentException, which sends
	 * DualModuleImpl to its retry and then to "00".
	 */
	public DualSimFactory(Context context, String schemeId) {
		switch (schemeId == null ? "" : schemeId) {
		case "00": env = new ApnDualEnv(context); telephony = new DualPhoneTelephony(context); break;
		case "8": env = new DualApnProvider(context); telephony = new DualPhoneTelephony(context); break;
		case "1": env = new ApnProvider2(context); telephony = new DualPhoneManager(context); break;
		case "4": env = new ApnProvider(context); telephony = new DualTelephony(context); break;
		case "22": env = new CarrierEnv(context); telephony = new DualSimTelephony3(context); break;
		case "23": env = new app.telephony.CarrierApnProvider(context); telephony = new app.telephony.DualSimManager6(context); break;
		case "24": env = new app.telephony.CarrierApnProvider(context); telephony = new app.telephony.SubscriptionManager(context); break;
		case "9": env = new app.telephony.CarrierApnProvider(context); telephony = new app.telephony.SimSlotProvider(context); break;
		case "25": env = new app.telephony.ApnProvider10(); telephony = new DualTelephony(context); break;
		case "26": env = new app.telephony.ApnProvider2(context); telephony = new DualSimTelephony3(context); break;
		case "2": env = new GeminiApnEnv(context); telephony = new DualSimTelephony4(context); break;
		case "3": env = new GeminiApnEnv(context); telephony = new DualSimTelephony5(context); break;
		case "5": env = new ApnDualEnv(context); telephony = new DualTelephonyImpl(context); break;
		case "6": env = new CarrierEnv(context); telephony = new DualTelephonyImpl2(context); break;
		case "7": env = new ApnProvider2(context); telephony = new DualSimTelephonyImpl(context); break;
		case "10": env = new DualApnProvider(context); telephony = new DualTelephonyImpl3(context); break;
		case "18": env = new DualApnProvider(context); telephony = new DualPhoneManager(context); break;
		case "19": env = new DualCarrierEnv(context); telephony = new DualSimTelephony(context); break;
		case "21": env = new DualApnProvider(context); telephony = new DualSimTelephony3(context); break;
		case "11": env = new DualCarrierEnv(context); telephony = new DualSimTelephony2(context); break;
		default:
			throw new IllegalArgumentException("unknown dual scheme " + schemeId);
		}
	}

	public TorvetraDualEnv getEnv() {
		return env;
	}

	public TorvetraDualTelephony getTelephony() {
		return telephony;
	}

	/**
	 * The scheme id of a detector section that names no package of its own; an unknown section
	 * gets the default "00".
	 */
	public static String toSimCode(String section) {
		if (section == null) {
			return "00";
		}
		switch (section) {
		case "":
		case "MTK":
			return "2";
		case "mtk_6582":
			return "3";
		case "qrd_8225":
			return "5";
		case "sumsang_note":
			return "6";
		case "android5":
			return "7";
		case "android51":
			return "8";
		case "xiaomi":
			return "10";
		case "coolpad":
			return "19";
		case "HTC_T328":
			return "21";
		default:
			return "00";
		}
	}

	/** The carrier id logged for a section: 100000 plus its scheme number ("00" gives 100000). */
	public static String toCarrierId(String section) {
		return String.valueOf(100000 + Integer.parseInt(toSimCode(section)));
	}
}
