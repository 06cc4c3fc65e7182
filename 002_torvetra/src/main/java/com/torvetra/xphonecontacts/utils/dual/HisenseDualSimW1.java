/*
 * Builds a DualSim from two per-slot TelephonyManager objects. It uses the "phone0" and "phone1"
 * system services when both exist, are plain android.telephony.TelephonyManager instances and
 * differ; otherwise it calls TelephonyManager.getDefault(0) and getDefault(1) reflectively. The
 * pair is cached in an array, and getMSimTelephonyManager picks element 0 for positions at or
 * below 0 and element 1 for anything higher. getInstance stores the Context first, since the
 * lookup depends on it, and returns slot 0's manager only if its getSimState answers for indexes 0
 * and 1. Calls use a tel: ACTION_CALL intent with the slot under both spellings of the
 * subscription key.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HisenseDualSimW1 implements DualSim{
/**
 * Holds one manager per slot, or null until a lookup completes.
 */
private TelephonyManager[] mMSimTelephonyManager;
private Context context;
@Override
public Object getInstance(Context context) {
	Object result = null;
	try {
		this.context = context;
		Object telephonymanager = getMSimTelephonyManager(0);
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
public TelephonyManager getMSimTelephonyManager(int position)
{
	if(mMSimTelephonyManager == null )
	{
		try
		{
			// Both service names are set, so a result exists only when both services match the
			// class name and are different objects.
			Object[] sts = getMSimTelephonyManager("phone0","phone1","android.telephony.TelephonyManager");
			if ( sts != null )
			{
				 mMSimTelephonyManager = new TelephonyManager[2];
				 mMSimTelephonyManager[0] = (TelephonyManager)sts[0];
				 mMSimTelephonyManager[1] = (TelephonyManager)sts[1];
			}else
			{
				// The array is assigned before the reflective calls, so a throw in either call
				// leaves it cached with null entries, and that slot then returns null.
				mMSimTelephonyManager = new TelephonyManager[2];
				 mMSimTelephonyManager[0] = (TelephonyManager)ReflecterHelper.invokeStaticMethod( "android.telephony.TelephonyManager", "getDefault", new Object[]{0} );
				 mMSimTelephonyManager[1] = (TelephonyManager)ReflecterHelper.invokeStaticMethod( "android.telephony.TelephonyManager", "getDefault", new Object[]{1} );
			}
		}catch(Throwable e)
		{
			
		}
 
	}
	if ( mMSimTelephonyManager == null ) return null;
	// Example: position -1 or 0 selects element 0; position 1, 2 or higher selects element 1.
	return mMSimTelephonyManager[ position <= 0 ? 0 : 1];
}
/**
 * Each non-blank name must resolve to a service whose class name equals clsName, or the whole
 * result is null; two identical entries also give null.
 */
public Object[] getMSimTelephonyManager(String sendManager, String recManager, String clsName) {
	 Object[] managers = new Object[2];
	 if ( !TextUtils.isEmpty(sendManager) )
	    {
	    	Object systemService = this.context.getSystemService(sendManager);
			if (systemService != null && systemService.getClass().getName().equals(clsName) ) 
				 managers[0] = systemService;
			else return null;
	    }
	 
	 if ( !TextUtils.isEmpty(recManager) )
	    {
	    	Object systemService = this.context.getSystemService(recManager);
			if (systemService != null && systemService.getClass().getName().equals(clsName) ) 
				 managers[1] = systemService;
			else return null;
	    } 
	 if ( managers[0] == managers[1] ) return null;
	return managers;
}
@Override
public boolean isSimStateIsReady(int position) {
	TelephonyManager phonemanager = getMSimTelephonyManager(position);
	if ( phonemanager != null )
	{
		try
		{
			// The slot's own manager is still asked with the position index, and only state 5
			// counts as ready.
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
	Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
			"tel", sNumber, null));
	callIntent.putExtra("Subscription", phoneID);
	callIntent.putExtra("subscription", phoneID);
	return DualSimUtils.call(context,callIntent);

	
}
}
