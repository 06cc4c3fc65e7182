/*
 * Provides a DualSim backed by the context's TELEPHONY_SERVICE manager. SIM slots are read through
 * an int-argument getSimState, and calls are placed with a tel: ACTION_CALL intent tagged with the
 * slot. getInstance must run first, because it stores the Context that getMSimTelephonyManager
 * later uses to fetch and cache the manager. It returns null when that manager cannot answer
 * getSimState for slots 0 and 1, which lets a detector skip this variant.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HisenseDualSim implements DualSim {
/**
 * Cached after the first successful lookup, so the position argument never changes which manager
 * is returned.
 */
private TelephonyManager mMSimTelephonyManager;
private Context context;
@Override
public Object getInstance(Context context) {
	Object result = null;
	try {
		this.context = context;
		Object telephonymanager = getMSimTelephonyManager(0);
		Class telephonyClass = telephonymanager.getClass();
		Method getSimState = telephonyClass.getMethod("getSimState",int.class);
		int sim0state = 0;
		// The two reads act as a probe: their values are discarded, but any exception, including
		// one from a null manager, jumps to the catch and leaves result null.
		sim0state = ((Integer) getSimState.invoke(
				telephonymanager, 0)).intValue();
		int sim1state = 0;
		sim1state = ((Integer) getSimState.invoke(
				telephonymanager, 1)).intValue();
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
			// Any failure is swallowed and leaves the field null, so the next call tries the
			// lookup again.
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
		try
		{
			int simState = ((Integer)ReflecterHelper.invokeMethod(telephonymanager, "getSimState", new Object[]{position})).intValue();
			// Only a state of exactly 5 counts as ready; any reflection failure falls through to
			// false.
			return simState == 5;
		}catch(Throwable e)
		{
			
		}
		 
	}
	return false;
}

@Override
public boolean directCall(Context context, String sNumber,
		int phoneID) {
	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",sNumber, null));
	// The slot index is stored under both spellings of the key, so a receiver reading either one
	// finds it.
	callIntent.putExtra("Subscription", phoneID);
	callIntent.putExtra("subscription", phoneID);
	return DualSimUtils.call(context,callIntent);

}
}
