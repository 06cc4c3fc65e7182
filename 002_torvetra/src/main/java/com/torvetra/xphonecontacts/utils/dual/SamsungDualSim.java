/*
 * Builds one TelephonyManager per SIM slot and caches the pair for readiness checks and calls.
 * Sources are tried in turn: the telephony and "phone2" services, then
 * MultiSimTelephonyManager.getDefault(0 and 1), then TelephonyManager.getFirst or getDefault
 * together with getSecondary. The code moves to the next source whenever isValidTelephoneMgr
 * rejects the pair, and the last source is kept without a check. getInstance must run first: it
 * sets the call extras and the Context, and it returns null unless both slots answer
 * isIccCardReady.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class SamsungDualSim implements DualSim {
	private Context context;

	/**
	 * 拨号时 simnum 附加值
	 */
	private String mCallNetwork1;
	private String mCallNetwork2;

	private TelephonyManager[] mMSimTelephonyManager;

	@Override
	public Object getInstance(Context context) {
		Object daulSimTelephony = null;
		try {
			init();

			this.context = context;
			daulSimTelephony = getMSimTelephonyManager(0);

			Class<?> class1 = daulSimTelephony.getClass();
			Method method = class1.getMethod("isIccCardReady");
			boolean simState0 = (Boolean) method.invoke(daulSimTelephony);

			Object secondTelephony = getMSimTelephonyManager(1);
			class1 = secondTelephony.getClass();
			method = class1.getMethod("isIccCardReady");
			boolean simState1 = (Boolean) method.invoke(secondTelephony);

		} catch (Exception e) {
			e.printStackTrace();
			daulSimTelephony = null;
		}

		return daulSimTelephony;
	}

	private void init() {
		// directCall parses these values as the "simnum" extra, so slot 0 sends 1 and slot 1 sends
		// 2.
		mCallNetwork1 = "1";
		mCallNetwork2 = "2";

	}

	protected TelephonyManager getMSimTelephonyManager(int slotID) {
		// The array is rebuilt when it is absent or both entries are null, so a fully failed
		// lookup is retried on the next call.
		if (mMSimTelephonyManager == null || (mMSimTelephonyManager[0] == null && mMSimTelephonyManager[1] == null)) {
			mMSimTelephonyManager = new TelephonyManager[2];
			try {
				mMSimTelephonyManager[0] = (TelephonyManager) context.getClass()
						.getMethod("getSystemService", String.class)
						.invoke(context, Context.TELEPHONY_SERVICE);
				mMSimTelephonyManager[1] = (TelephonyManager) context.getClass()
						.getMethod("getSystemService", String.class)
						.invoke(context, "phone2");
			} catch (Throwable t) {}

			// A rejected pair has already been cleared to nulls, so each fallback starts from an
			// empty pair.
			if (!isValidTelephoneMgr()) {
				try {
					mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper.invokeStaticMethod(
							"android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
					mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper.invokeStaticMethod(
							"android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
				} catch (Throwable t) {
					mMSimTelephonyManager[0] = null;
				}
			}
			if (!isValidTelephoneMgr()) {
				try {
					mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper.invokeStaticMethod(
							"android.telephony.TelephonyManager", "getFirst");
				} catch (Throwable t) {
					mMSimTelephonyManager[0] = null;
				}
				// getDefault is used only when getFirst returned null or threw.
				if (mMSimTelephonyManager[0] == null) {
					try {
						mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper.invokeStaticMethod(
								"android.telephony.TelephonyManager", "getDefault");
					} catch (Throwable t) {
						mMSimTelephonyManager[0] = null;
					}
				}
				try {
					mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper.invokeStaticMethod(
							"android.telephony.TelephonyManager", "getSecondary");
				} catch (Throwable t) {
					mMSimTelephonyManager[1] = null;
				}
			}
		}
		// A slot past the array length, such as 2, gives null.
		return mMSimTelephonyManager != null && mMSimTelephonyManager.length > slotID ? mMSimTelephonyManager[slotID] : null;
	}

	private boolean isValidTelephoneMgr() {
		// A pair is accepted only when both entries are non-null, they are distinct objects and
		// their device IDs differ. Two managers reporting the same ID are treated as one and
		// cleared.
		if (mMSimTelephonyManager[0] == null || mMSimTelephonyManager[1] == null) {
			mMSimTelephonyManager[0] = mMSimTelephonyManager[1] = null;
			return false;
		}
		if (mMSimTelephonyManager[0] == mMSimTelephonyManager[1]) {
			telephonyManagerArr = mMSimTelephonyManager;
			mMSimTelephonyManager[0] = mMSimTelephonyManager[1] = null;
			return false;
		}
		if (getIMEI(mMSimTelephonyManager[0]).equals(getIMEI(mMSimTelephonyManager[1])) == true) {
			telephonyManagerArr = mMSimTelephonyManager;
			mMSimTelephonyManager[0] = mMSimTelephonyManager[1] = null;
			return false;
		}
		return true;
	}

	private TelephonyManager[] telephonyManagerArr;

	/**
	 * A null ID, or a getDeviceId that throws, becomes "". As a result, two managers without an ID
	 * compare equal and the pair is rejected.
	 */
	private String getIMEI(TelephonyManager manager) {
		String imei = null;
		try {
			imei = manager.getDeviceId();
		} catch (Throwable t) {}
		if (imei == null) {
			imei = "";
		}
		return imei;
	}

	@Override
	public boolean isSimStateIsReady(int nSim) {
		try {
			TelephonyManager manager = getMSimTelephonyManager(nSim);
			if (manager != null) {
				// When getSimState is not READY, the code falls back to isIccCardReady. Any
				// failure returns false.
				boolean readyFirst = ((manager.getSimState() == TelephonyManager.SIM_STATE_READY));
				if (readyFirst) {
					return true;
				}
				return (Boolean) ReflecterHelper.invokeMethod(manager, "isIccCardReady");
			}
		} catch (Throwable t) {}
		return false;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {

		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", nummber, null));

		// For id 0 the extras are simnum 1, simId 0 and simSlot 0, and any nonzero id sends simnum
		// 2. The parse relies on init having run in getInstance.
		intent.putExtra("simnum", Integer.parseInt(id == 0 ? mCallNetwork1 : mCallNetwork2));
		intent.putExtra("simId", id);
		intent.putExtra("simSlot", id);
		return DualSimUtils.call(context, intent);
	}
}
