/*
 * Offers a DualSim over a multi-SIM manager whose class is android.telephony.MSimTelephonyManager.
 * It is found first as the "phone_msim" system service through DualSimUtils, and otherwise through
 * that class's static getDefault invoked reflectively. getInstance stores the Context and probes
 * getSimState for slots 0 and 1, returning the manager or null. It must run before the other
 * methods, since the lookup reads the stored Context. Readiness is read per slot through the same
 * reflected method, and calls are delegated to DualSimUtils.CommonDirectCall.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class HisenseDualSimD1 implements DualSim{
private Object mMSimTelephonyManager;
private Context context;
@Override
public Object getInstance(Context context) {
	Object result = null;
	try {
		this.context = context;
		Object telephonymanager = getMSimTelephonyManager();
		Class telephonyClass = telephonymanager.getClass();
		Method getSimState = telephonyClass.getMethod("getSimState",int.class);
		int sim0state = 0;
		sim0state = ((Integer) getSimState.invoke(
				telephonymanager, 0)).intValue();
		int sim1state = 0;
		sim1state = ((Integer) getSimState.invoke(
				telephonymanager, 1)).intValue();
		result =  telephonymanager;
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	return result;

}
protected Object getMSimTelephonyManager()
{
	if(mMSimTelephonyManager == null )
	{
		try
		{
			// Only the first element of the returned pair is used; a null result means the service
			// did not match, and the static factory is tried instead.
			Object[]target = DualSimUtils.getMSimTelephonyManager(context, "phone_msim", null, "android.telephony.MSimTelephonyManager");
			if ( target != null )
			{
				mMSimTelephonyManager = target[0];
			}else
			{
				 mMSimTelephonyManager = invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault",null,null);
			}
			
		}catch(Throwable e)
		{
			
		}
 
	}
	return mMSimTelephonyManager;
}

/**
 * Looks the method up among the class's declared methods, and falls back to its direct superclass
 * when that lookup throws. It then forces accessibility and invokes the method with the Class
 * object as receiver, which a static method ignores. With null types the lookup matches a
 * no-argument method, such as getDefault here.
 */
public  Object invokeStaticMethod(String fqCN,String methodName,Object[] objects,Class<?> [] types)throws Exception{
	boolean flag = false;
	Class<?> classs = null;
	Method method = null;
	try {
		classs = Class.forName(fqCN);
		method = classs.getDeclaredMethod(methodName,types); 
		
	} catch (Exception e) {
		 if(!flag && (classs.getSuperclass() != null) )
			 method = classs.getSuperclass().getDeclaredMethod(methodName,types); 
		
	}
	method.setAccessible(true);
	Object retValue = method.invoke(classs, objects); 
	return retValue;
    }

@Override
public boolean isSimStateIsReady(int position) {
	boolean isReady = false;
	try {
		Object phonemanager = getMSimTelephonyManager();
		Class telephonyClass = phonemanager.getClass();
		Method getSimState = telephonyClass.getMethod("getSimState",int.class);
		// Only positions 0 and 1 are queried; any other position, or any reflection failure,
		// returns false.
		if ( position == 0 )
		{
			int simState = ((Integer)getSimState.invoke(phonemanager, 0)).intValue();
			return simState == 5;
		}else if (  position == 1 )
		{
			int simState = ((Integer)getSimState.invoke(phonemanager, 1)).intValue();
			return simState == 5;
		}
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	return isReady;
}

@Override
public boolean directCall(Context context, String sNumber,
		int phoneID) {
	 
	 return DualSimUtils.CommonDirectCall(context, sNumber, phoneID);

}
}
