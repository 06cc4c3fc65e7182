/*
 * Provides a DualSim over the context's TELEPHONY_SERVICE manager that reads SIM state through a
 * reflected getIccState(int), keyed by a card ID rather than a slot index. The card ID for a
 * position comes from getMainPhoneType or getSubPhoneType when that returns a positive value, and
 * otherwise from the fixed fallbacks 1 and 5. getInstance stores the Context before anything else
 * and returns the manager only if getIccState answers for IDs 1 and 2. Calls are delegated to
 * DualSimUtils.CommonDirectCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HtcDualSimD1 implements DualSim{
private TelephonyManager mMSimTelephonyManager;
/**
 * Fallback card IDs, used when the phone-type query gives no positive value: position 0 takes the
 * first, every other position the second.
 */
private int mCardId1 = 1;
private int mCardId2 = 5;
private Context context;
@Override
public Object getInstance(Context context) {
	Object result = null;
	try {
		this.context = context;
		Object telephonymanager = getMSimTelephonyManager(0);
		Class telephonyClass = telephonymanager.getClass();
		Method getSimState = telephonyClass.getMethod("getIccState",
				int.class);
		int sim0state = 0;
		// The probe passes IDs 1 and 2; the results are discarded, and only an exception matters,
		// since it leaves result null.
		sim0state = ((Integer) getSimState.invoke(
				telephonymanager, 1)).intValue();
		int sim1state = 0;
		sim1state = ((Integer) getSimState.invoke(
				telephonymanager, 2)).intValue();
		result = telephonymanager;
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	return result;
}

public TelephonyManager getMSimTelephonyManager(int position)
{
if(mMSimTelephonyManager == null )
{
	try
	{
		mMSimTelephonyManager = (TelephonyManager)context.getClass().getMethod("getSystemService",String.class).invoke(context, Context.TELEPHONY_SERVICE);	 
	}catch(Throwable e)
	{
		
	}
	 
}
return mMSimTelephonyManager;
}
@Override
public boolean isSimStateIsReady(int position) {
	TelephonyManager telephonymanager = getMSimTelephonyManager(position);
	if ( telephonymanager != null )
	{
		try {
			Class phoneClass = telephonymanager.getClass();
			Method getState = phoneClass.getMethod("getIccState", int.class);
			// Example: position 1 with getSubPhoneType returning 0 resolves to the fallback 5,
			// which is then passed to getIccState.
			int type = GetCardIdByPos(position);
			int state = ((Integer) getState.invoke(telephonymanager, type))
					.intValue();
			// Only a state of exactly 5 counts as ready; any exception gives false.
			return state == 5;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	return false;
}
/**
 * A positive phone type wins; zero or the -1 default falls back to the stored card IDs.
 */
private int GetCardIdByPos(int position) throws Exception {
	int type = getPhoneType(position);
	if (type > 0)
		return type;
	if (position == 0) {
		return mCardId1;
	}
	return mCardId2;
}
/**
 * Position 0 asks getMainPhoneType, 1 asks getSubPhoneType, and any other position also asks
 * getMainPhoneType. It returns -1 when the manager is missing or the reflected call throws.
 */
private int getPhoneType(int position) {
	TelephonyManager telephonymanager = getMSimTelephonyManager(position);
	if ( telephonymanager == null ) return -1;
	int type = -1;
	if (position == 0) {

		try {
			type =	((Integer) ReflecterHelper.invokeMethod(telephonymanager,
					"getMainPhoneType")).intValue();
		} catch (Throwable e) {

		}
	} else if (position == 1) {
		try {
			type =	((Integer) ReflecterHelper.invokeMethod(telephonymanager,
					"getSubPhoneType")).intValue();
		} catch (Exception e) {

			e.printStackTrace();
		}
	} else {
		try {
			type = ((Integer) ReflecterHelper.invokeMethod(telephonymanager,
					"getMainPhoneType")).intValue();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	return type;
}
@Override
public boolean directCall(Context context, String sNumber,
		int phoneID) {
	return DualSimUtils.CommonDirectCall(context, sNumber, phoneID);

}
}
