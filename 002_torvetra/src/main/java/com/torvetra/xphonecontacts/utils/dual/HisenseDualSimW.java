/*
 * Provides a DualSim that asks the stored Context for the "phone_msim" system service and accepts
 * it only if its runtime class name is exactly android.telephony.MSimTelephonyManager. Otherwise
 * it calls that class's static getDefault through ReflecterHelper. The manager is cached once
 * found. getInstance records the Context and returns the manager only if getSimState answers for
 * slots 0 and 1. Readiness is asked per slot, and calls go out as a tel: ACTION_CALL intent
 * carrying the slot under the "subscription" extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HisenseDualSimW implements DualSim{
private Object mMSimTelephonyManager;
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
protected Object getMSimTelephonyManager(int position)
{
	if(mMSimTelephonyManager == null )
	{
		try
		{
			// Only a send service name is given, so a match yields the manager in element 0 and
			// null in element 1.
			Object[] sts = getMSimTelephonyManager("phone_msim",null,"android.telephony.MSimTelephonyManager");
			if ( sts != null )
			{
				mMSimTelephonyManager = sts[0];
			}else
			{ 
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod( "android.telephony.MSimTelephonyManager", "getDefault", null, null);
			}
		}catch(Throwable e)
		{
			
		}
		
	}
	return mMSimTelephonyManager;
}

/**
 * Fetches up to two named system services and keeps each only when its class name equals clsName.
 * A blank name leaves its element null, while a missing or mismatched service makes the whole
 * result null. Example: sendManager "phone_msim" with recManager null gives [service, null]. When
 * both elements are the same object, including both null for two blank names, null is returned
 * too, so a non-null result always holds two different entries.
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
	Object phonemanager = getMSimTelephonyManager(position);
	if ( phonemanager != null )
	{
		try
		{
			int simState = ((Integer)ReflecterHelper.invokeMethod(phonemanager,"getSimState", new Object[]{position})).intValue();
			// Only state 5 counts as ready; a null manager or any reflection failure yields false.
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
