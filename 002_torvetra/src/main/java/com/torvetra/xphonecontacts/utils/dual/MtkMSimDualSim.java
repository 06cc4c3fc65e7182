/*
 * Reports per-slot SIM readiness through a single cached multi-SIM manager by calling
 * getSimState(0) or getSimState(1) on it. The manager is the "phone" service when its class is
 * exactly android.telephony.MSimTelephonyManager, and otherwise comes from that class's static
 * getDefault. getInstance must run first: it stores the Context and returns null when no manager
 * is found or getSimState(int) is missing. Calling is delegated to DualSimUtils.CommonDirectCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MtkMSimDualSim implements DualSim {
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
	 * The slot is ignored. A null result is not cached, so the lookup repeats on later calls.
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
			if (objTelephonyManager != null)
				telephonyManagerMSim = objTelephonyManager[0];
			else
				telephonyManagerMSim = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);
		} catch (Throwable throwable) {}
		return telephonyManagerMSim;
	}

	public Object[] getMSimTelephonyManager(String managerCurrent,
			String manager2, String className) throws Exception {
		Object[] objManager = new Object[2];

		if (TextUtils.isEmpty(managerCurrent) == false) {
			objManager[0] = context.getClass()
					.getMethod("getSystemService", String.class)
					.invoke(context, managerCurrent);

			if (objManager[0] == null
					|| objManager[0].getClass().getName()
							.equals(className) == false)
				return null;
		}

		if (TextUtils.isEmpty(manager2) == false) {
			objManager[1] = context.getClass()
					.getMethod("getSystemService", String.class)
					.invoke(context, manager2);

			if (objManager[1] == null
					|| objManager[1].getClass().getName()
							.equals(className) == false)
				return null;
		}

		// When both names are empty, both entries are null and the result is null. When only one
		// name is given, entry 1 stays null and the pair is returned.
		if (objManager[0] == objManager[1])
			objManager = null;

		return objManager;
	}

	@Override
	public boolean isSimStateIsReady(int nSim) {
		try {
			Object method = null;
			// Slot 0 is passed, but the argument has no effect on the lookup. A null manager fails
			// at getClass, and the method then returns false.
			Object daulSim = getMSimTelephonyManager(0);
			Class<?> class1 = daulSim.getClass();
			method = class1.getMethod("getSimState", new Class[] { int.class });

			// Only slots 0 and 1 are checked; any other nSim skips both branches and returns
			// false.
			if (nSim == 0) {
				int simState1 = (Integer) (((Method) method).invoke(daulSim,
						new Object[] { 0 }));
				if (simState1 == TelephonyManager.SIM_STATE_READY)
					return true;
				return false;
			} else if (nSim == 1) {
				int simState2 = (Integer) (((Method) method).invoke(daulSim,
						new Object[] { 1 }));
				if (simState2 == TelephonyManager.SIM_STATE_READY)
					return true;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {

		return DualSimUtils.CommonDirectCall(context, nummber, id);
	}
}
