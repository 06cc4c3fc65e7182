/*
 * Reaches two telephony managers through getSystemService, the standard telephony service and
 * "phone2", to report SIM readiness per slot and to place calls on a chosen slot. getInstance must
 * run first, because it stores the Context that the lookups read. It returns null when slot 0's
 * manager is missing or has no getSimState(int). The pair of managers is fetched once and cached,
 * while isSimStateIsReady queries the services afresh on each call.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class MotoDualSim implements DualSim {
	private Context context;

	@Override
	public Object getInstance(Context context) {
		Object daulSimTelephony = null;
		try {
			this.context = context;
			daulSimTelephony = getMSimTelephonyManager(0);

			Class<?> class1 = daulSimTelephony.getClass();
			// The two results are discarded: invoking getSimState for slots 0 and 1 only proves
			// the method works. Any failure, including a null manager, makes getInstance return
			// null.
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

	protected Object getMSimTelephonyManager(int slotID) throws Exception {
		TelephonyManager phone = (TelephonyManager) context.getClass()
				.getMethod("getSystemService", String.class)
				.invoke(context, Context.TELEPHONY_SERVICE);
		// A negative slot, or a ready SIM on a GSM default phone, forces slot 0. For example,
		// slotID 1 on such a phone returns entry 0, and slotID 5 on any other phone becomes 1.
		if (slotID < 0
				|| (phone.getSimState() == TelephonyManager.SIM_STATE_READY && phone
						.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)) {
			slotID = 0;
		}
		if (slotID > 1)
			slotID = 1;
		return getMSimTelephonyManager()[slotID];
	}

	private Object[] mMSimTelephonyManager;

	private Object[] getMSimTelephonyManager() {
		// The lookup runs once. If it throws, the array keeps its null entries and is not retried.
		if (mMSimTelephonyManager == null) {
			try {
				mMSimTelephonyManager = new Object[2];
				mMSimTelephonyManager[0] = context
						.getClass()
						.getMethod("getSystemService", String.class)
						.invoke(context, Context.TELEPHONY_SERVICE);
				mMSimTelephonyManager[1] = context
						.getClass()
						.getMethod("getSystemService", String.class)
						.invoke(context, "phone2");
			} catch (Throwable t) {
			}
		}
		return mMSimTelephonyManager;
	}

	@Override
	public boolean isSimStateIsReady(int nSim) {
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) context
					.getClass().getMethod("getSystemService", String.class)
					.invoke(context, Context.TELEPHONY_SERVICE);
			// An nSim of 0 or below counts as ready on a ready CDMA default phone; higher values
			// count as ready on a ready GSM one.
			if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY
					&& mTelephonyManager.getPhoneType() == (nSim <= 0 ? TelephonyManager.PHONE_TYPE_CDMA
							: TelephonyManager.PHONE_TYPE_GSM))
				return true;
			if (1 == nSim) {// 双卡兼容：另一张卡通过 phone2 服务获取状态
				Object miTelephonymanagerCompat = context.getClass()
						.getMethod("getSystemService", String.class)
						.invoke(context, "phone2");
				if (miTelephonymanagerCompat != null) {
					Class<?> class1 = miTelephonymanagerCompat.getClass();
					Method method = class1.getDeclaredMethod(
							"getSimState", (Class[]) null);
					if (method != null) {
						method.setAccessible(true);
						int simState = (Integer) method.invoke(
								miTelephonymanagerCompat, (Object[]) null);
						if (TelephonyManager.SIM_STATE_READY == simState)
							return true;
					}
				}
			}
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public boolean directCall(Context context, String nummber, int id) {
		int simID = id;

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				nummber, null));
		// An id of -1 leaves out the "phone" extra. Otherwise 0 sends "CDMA", 1 sends "GSM" and
		// any other value sends "UNKNOWN".
		if (simID != -1) {
			intent.putExtra("phone", getNetWorkNameBySimSlot(id));
		}
		return DualSimUtils.call(context, intent);
	}

	public String getNetWorkNameBySimSlot(int id) {
		return (id == 0) ? "CDMA"
				: (id == 1 ? "GSM" : "UNKNOWN");
	}

}
