/*
 * Gets one TelephonyManager per slot from MultiSimTelephonyManager.getDefault(slot) and caches the
 * pair. When the two slots are not distinct objects, isDs is set and readiness comes from
 * getSimStateDs(slot) on a single manager. Otherwise each slot's own manager is asked getSimState
 * and then isIccCardReady. getInstance must run first, because init sets isDs. It returns null
 * unless getSimStateDs(int) works on slot 0's manager or both slots answer isIccCardReady.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class SamsungDualSim2 implements DualSim {
	private Context context;

	private boolean isDs;

	@Override
	public Object getInstance(Context context) {
		Object daulSimTelephony = null;
		try {
			init();

			this.context = context;
			daulSimTelephony = getMSimTelephonyManager(0);

			Class<?> class1 = daulSimTelephony.getClass();
			// The single-manager form is tried first; on failure, the catch tests the per-slot
			// isIccCardReady form.
			Method method = class1.getMethod("getSimStateDs", int.class);
			int simState0 = (Integer) method.invoke(daulSimTelephony,
					0);
			int simState1 = (Integer) method.invoke(daulSimTelephony,
					1);

		} catch (Exception e) {
			e.printStackTrace();
			try {
				daulSimTelephony = getMSimTelephonyManager(0);
				Class<?> class1 = daulSimTelephony.getClass();
				Method method = class1.getMethod("isIccCardReady");
				boolean simState0 = (Boolean) method.invoke(daulSimTelephony);

				Object secondTelephony = getMSimTelephonyManager(1);
				class1 = secondTelephony.getClass();
				method = class1.getMethod("isIccCardReady");
				boolean simState1 = (Boolean) method.invoke(secondTelephony);

			} catch (Exception e1) {
				e1.printStackTrace();
				daulSimTelephony = null;
			}
		}

		return daulSimTelephony;
	}

	private void init() {
		isDs = false;
		// isDs is set when either slot has no manager or both slots share one instance.
		if (getMSimTelephonyManager(0) == null
				|| getMSimTelephonyManager(1) == null
				|| (getMSimTelephonyManager(0) == getMSimTelephonyManager(1))){
			isDs = true;
		}
	}

	protected TelephonyManager getMSimTelephonyManager(int slotID){
		// Once allocated, the array is never rebuilt, even when getDefault threw partway through.
		if (mMSimTelephonyManager == null) {
			try {
				mMSimTelephonyManager = new TelephonyManager[2];

				mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
						.invokeStaticMethod(
								"android.telephony.MultiSimTelephonyManager",
								"getDefault", new Object[]{0 });
				mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
						.invokeStaticMethod(
								"android.telephony.MultiSimTelephonyManager",
								"getDefault", new Object[]{1 });

			} catch (Throwable t) {
			}
		}
		return mMSimTelephonyManager !=null &&  mMSimTelephonyManager.length>slotID?mMSimTelephonyManager[slotID]:null;
	}

	private TelephonyManager[] mMSimTelephonyManager;

	@Override
	public boolean isSimStateIsReady(int nSim) {
		boolean readyFirst = false ;
		TelephonyManager manager;
		try {
			manager = getMSimTelephonyManager(nSim);
			// In isDs mode a missing slot manager falls back to slot 0, and the slot number goes
			// to getSimStateDs. Any failure returns false.
			if (isDs) {
				if (manager == null) {
					manager = getMSimTelephonyManager(0);
				}
				int simState = (Integer) ReflecterHelper.invokeMethod(manager,
						"getSimStateDs", new Object[] { nSim });
				return simState == TelephonyManager.SIM_STATE_READY;
			}
		} catch (Throwable t) { 
			return false ;
		}
		// This point is reached only without isDs, so slots 0 and 1 had distinct managers at init.
		readyFirst = ((manager
				.getSimState() == TelephonyManager.SIM_STATE_READY));
		if(readyFirst == false){
			boolean ready = false;
			try {
				ready = (Boolean) ReflecterHelper.invokeMethod(manager,
						"isIccCardReady");
			} catch (Exception e) {
				e.printStackTrace();
			}
			readyFirst = ready;
		}
		return readyFirst ;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {
 
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
				"tel", nummber, null));
		try{
		// getSimCardID returns the enum constant for the slot, and the plain int id is sent when
		// it is null. simnum is id + 1, so slot 0 sends 1. Any throwable yields false.
		Serializable simid = getSimCardID(id );
		if(simid!=null){
			intent.putExtra("simId",simid );
		}else{
			intent.putExtra("simId", id);
		}
		intent.putExtra("simSlot", id);
		intent.putExtra("simnum", id + 1);
		return DualSimUtils.call(context, intent);
		}catch(Throwable t){
			return false;
		}
	}

	private Enum getSimCardID(int slotIndex) {

		Enum objSimId = null;
		// Any positive slot maps to SIM2, while zero or a negative slot maps to SIM1. Only the
		// SIM1 lookup is guarded, so a throwable from the SIM2 lookup reaches directCall's catch.
		if (slotIndex > 0) {
			objSimId = (Enum) ReflecterHelper.getStaticProperty(
					"com.android.internal.telephony.PhoneConstants$SimId",
					"SIM2");

		} else {
			try {
				objSimId = (Enum) ReflecterHelper.getStaticProperty(
						"com.android.internal.telephony.PhoneConstants$SimId",
						"SIM1");
			} catch (Throwable t) {
			}
		}
		return objSimId;
	}
}
