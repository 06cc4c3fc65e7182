/*
 * Finds one multi-SIM manager and caches it for readiness checks through getSimState(slot). It
 * first uses the "phone" system service when that object's class is exactly
 * android.telephony.MSimTelephonyManager, and otherwise calls that class's static getDefault.
 * getInstance must run first, because it stores the Context used by the lookup. It returns null
 * when no manager is found or the manager lacks getSimState(int). Calls pass the slot as the
 * "subscription" extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MotoDualSim2 implements DualSim {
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
	 * The slot is ignored. A null result is not cached, so every later call tries the lookup
	 * again.
	 */
	protected Object getMSimTelephonyManager(int slotID) {
		if (mMSimTelephonyManager == null)
			mMSimTelephonyManager = getTelephonyManagerMSim();
		return mMSimTelephonyManager;
	}

	private Object mMSimTelephonyManager;

	public Object getTelephonyManagerMSim() {
		Object telephonyManagerMSim = null;
		try {
			Object[] objTelephonyManager = getMSimTelephonyManager("phone",
					null, "android.telephony.MSimTelephonyManager");
			// Only entry 0 matters here, because the second service name is passed as null.
			if (objTelephonyManager != null)
				telephonyManagerMSim = objTelephonyManager[0];
			else
				telephonyManagerMSim = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);
		} catch (Throwable throwable) {}
		return telephonyManagerMSim;
	}

	// returns null if a service is missing, of another class, or both are the same
	public Object[] getMSimTelephonyManager(String managerCurrent,
			String manager2, String className) {
		// With a single name, entry 1 stays null, so the identity check only removes pairs the
		// class check already rejected. For example, ("phone", null, name) returns {manager,
		// null}. With both names empty, both entries are null and the result is null.
		Object[] objManager = new Object[2];
		if (TextUtils.isEmpty(managerCurrent) == false) {
			objManager[0] = context
					.getSystemService(managerCurrent);

			// The exact class name is compared, so a subclass of the expected class is rejected.
			if (objManager[0] == null
					|| objManager[0].getClass().getName()
							.equals(className) == false)
				return null;
		}

		if (TextUtils.isEmpty(manager2) == false) {
			objManager[1] = context
					.getSystemService(manager2);

			if (objManager[1] == null
					|| objManager[1].getClass().getName()
							.equals(className) == false)
				return null;
		}

		if (objManager[0] == objManager[1])
			objManager = null;

		return objManager;
	}

	@Override
	public boolean isSimStateIsReady(int nSim) {
		Object mgr = getMSimTelephonyManager(nSim);
		if (mgr != null) {
			try {
				// The slot goes to getSimState as an Integer. Any reflective failure yields false.
				int simState = (Integer) ReflecterHelper.invokeMethod(mgr,
						"getSimState", new Object[] { nSim });
				return simState == TelephonyManager.SIM_STATE_READY;
			} catch (Throwable t) {}
		}
		return false;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {
		Intent goIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				nummber, null));
		goIntent.putExtra("subscription", id);
		return DualSimUtils.call(context, goIntent);
	}
}
