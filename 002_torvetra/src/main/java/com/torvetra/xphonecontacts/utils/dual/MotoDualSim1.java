/*
 * Drives readiness and calls through one manager, taken from the static getDefault of
 * android.telephony.MSimTelephonyManager through ReflecterHelper and then cached. getInstance
 * stores the Context and returns null when that manager is missing or lacks getSimState(int).
 * Calls carry the slot as the "subscription" extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MotoDualSim1 implements DualSim {
	private Context context;

	@Override
	public Object getInstance(Context context) {
		Object daulSimTelephony = null;
		try {
			this.context = context;
			daulSimTelephony = getMSimTelephonyManager(0);

			Class<?> class1 = daulSimTelephony.getClass();
			Method method = class1.getMethod("getSimState", int.class);
			int simState0 = (Integer) method.invoke(daulSimTelephony,
					0);
			int simState1 = (Integer) method.invoke(daulSimTelephony,
					1);

		} catch (Exception e) {
			e.printStackTrace();
			daulSimTelephony = null;
		}

		return daulSimTelephony;
	}

	/**
	 * The slot is ignored, so both slots share the cached manager. A failed lookup leaves the
	 * field null, and the next call retries it.
	 */
	protected Object getMSimTelephonyManager(int slotID){
		if (mMSimTelephonyManager == null) {
			try {
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);

			} catch (Throwable t) {}
		}
		return mMSimTelephonyManager;
	}

	private Object mMSimTelephonyManager;

	@Override
	public boolean isSimStateIsReady(int nSim) {
		Object mgr = getMSimTelephonyManager(nSim);
		if (mgr != null) {
			try {
				// Any failure in the reflective call returns false instead of throwing.
				int simState = (Integer) ReflecterHelper.invokeMethod(mgr, "getSimState",new Object[]{ nSim });
				return simState == TelephonyManager.SIM_STATE_READY;
			} catch (Throwable t) {}

		}
		return false;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {
		final Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.fromParts("tel", nummber, null));
		intent.putExtra("subscription", id);
		// NEW_TASK allows the activity to start from a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return DualSimUtils.call(context, intent);
	}
}
