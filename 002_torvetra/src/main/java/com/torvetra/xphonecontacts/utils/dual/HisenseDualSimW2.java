/*
 * Gives a DualSim whose manager comes only from the static getDefault of
 * android.telephony.MSimTelephonyManager, called through ReflecterHelper and cached after the
 * first call that does not fail. getInstance records the Context and returns the manager only if
 * getSimState works for slots 0 and 1, so a null result marks this variant as unusable. Readiness
 * uses the slot-indexed getSimState, and calls use a tel: ACTION_CALL intent with a "subscription"
 * extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HisenseDualSimW2 implements DualSim{
private Object mMSimTelephonyManager;
private Context context;
@Override
public Object getInstance(Context context) {

	Object result = null;
	try {
		this.context = context;
		Object  telephonymanager  = getMSimTelephonyManager(0);
		Class telephonyClass = telephonymanager.getClass();
		Method getSimState = telephonyClass.getMethod("getSimState",
				int.class);
		int sim0state = 0;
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
public Object getMSimTelephonyManager(int position)
{
	if(mMSimTelephonyManager == null )
	{
		try
		{
			// The position argument is ignored; a failure is swallowed and leaves the field null,
			// so the next call tries again.
			mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault",null,null);
		}catch(Throwable e)
		{
			
		}
 
	}
	return mMSimTelephonyManager;
}

 

@Override
public boolean isSimStateIsReady(int position) {
	Object phonemanager = getMSimTelephonyManager(position);
	if ( phonemanager != null )
	{
		try
		{
			int simState = ((Integer)ReflecterHelper.invokeMethod(phonemanager,"getSimState", new Object[]{position})).intValue();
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
	callIntent.putExtra("subscription", phoneID);
	return DualSimUtils.call(context,callIntent);
 
}
}
