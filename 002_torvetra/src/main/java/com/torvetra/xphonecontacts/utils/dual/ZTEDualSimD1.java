/*
 * Checks SIM state on dual-SIM handsets through a telephony manager obtained by reflection, and
 * delegates calls to DualSimUtils.CommonDirectCall. getInstance accepts a source only if setValue
 * can find getDeviceId(int) and invoke getSimState(int) for slots 0 and 1. The accepted object is
 * cached, and isSimStateIsReady reads getSimState on it for slot 0 or 1.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class ZTEDualSimD1 implements DualSim
{
    private Context context         = null;
    private Object  mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        Object instance = null;
        // Order: the "phone" service, then TelephonyManager.getDefault, then
        // MSimTelephonyManager.getDefault. Returns null once all three fail. isSimStateIsReady
        // uses the manager from whichever source passed here.
        try
        {
            this.context = context;
            instance = getTelephonyManager1(context);
            setValue(instance);
        }
        catch (Exception e)
        {
            try
            {
                instance = getTelephonyManager2();
                setValue(instance);
            }
            catch (Exception e2) 
            {
                try
                {
                    instance = getMSimTelephonyManager();
                    setValue(instance);
                }catch (Exception e3)
                {
                    return null;
                }
               
            }
            
        }
        // Only an object that passed setValue reaches this cache.
        mMSimTelephonyManager = instance;
    	return instance;
    }
	
	/**
	 * Throws when either method is missing on the object's class or getSimState fails for slot 0
	 * or 1, and getInstance treats that as rejecting the source. A null object also throws, at
	 * getClass.
	 */
	public void setValue(Object telephonyManager) throws Exception
	{
		Class<?> telephonyManagerClass = telephonyManager.getClass();
		Method mGetDeviceId = telephonyManagerClass.getMethod("getDeviceId", int.class);
		Method mGetSimState = telephonyManagerClass.getMethod("getSimState", int.class);
		int sim1 = (Integer) mGetSimState.invoke(telephonyManager, 0);
		int sim2 = (Integer) mGetSimState.invoke(telephonyManager, 1);
	}
	
	/**
	 * Looks up the "phone" service by reflecting on getSystemService. A null result is returned as
	 * is, and setValue then rejects it.
	 */
	public Object  getTelephonyManager1(Context context) throws Exception
	{
	   Class<?> contextClass = context.getClass();
	   Method mGetSystemService = contextClass.getMethod("getSystemService", String.class);
	   Object instance = mGetSystemService.invoke(context, "phone");
	   return  instance;
	}
	protected Object getTelephonyManager2() throws Exception {
		 return invokeStaticMethod("android.telephony.TelephonyManager", "getDefault",null, null);
	}

	protected Object getMSimTelephonyManager() throws Exception {
		return invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault", null, null);
	}
	
	/**
	 * Finds the static method by name and parameter types on the named class. If that lookup
	 * throws, it tries the direct superclass only. It then makes the method accessible and invokes
	 * it with args. Exceptions from the fallback lookup or from invoke propagate to the caller.
	 */
	public Object invokeStaticMethod(String className, String methodName,
			  Object[] args, Class<?>[] cArgs) throws Exception {

		  Class cls = null;
		  Method mth = null;
		  boolean f_public = false;
		  
	      try {
	             cls = Class.forName(className);
	             mth = cls.getDeclaredMethod(methodName, cArgs);
	      }
	      catch (Exception e) {
	    	  if(!f_public && cls.getSuperclass() != null){
	          	mth = cls.getSuperclass().getDeclaredMethod(methodName, cArgs);
	          }
	      }
		  mth.setAccessible(true);
		  Object result = mth.invoke(cls, args);
		  return result;
	} 
	
	
	/**
	 * The slot is ignored. The manager that getInstance accepted, or else the first successful
	 * lookup, is cached, and lookup is retried while it is still null.
	 */
	protected Object getMSimTelephonyManager(int simId) 
	{
		if (mMSimTelephonyManager == null) 
		{
			try
			{
				mMSimTelephonyManager = invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault", null, null);
			}
			catch (Throwable t)
			{
				
			}
		}
		return mMSimTelephonyManager;
	}

	/**
	 * Slots other than 0 and 1 give false. A reflective failure also gives false, as does a null
	 * manager, which throws at getClass and is caught.
	 */
	@Override
	public boolean isSimStateIsReady(int simId) 
	{
		  boolean isReady=false;
		try {
			Object mTelephonyManager=getMSimTelephonyManager(0);
			
			Class<?> telephonyManagerClass = mTelephonyManager.getClass();
			Method getSimState=telephonyManagerClass.getMethod("getSimState",int.class);
			if (0 == simId)
			{
				int simState= (Integer) getSimState.invoke(mTelephonyManager,0);
				return simState==TelephonyManager.SIM_STATE_READY;
			}
			else if (1 == simId)
			{
				int simState= (Integer) getSimState.invoke(mTelephonyManager,1);
				return simState==TelephonyManager.SIM_STATE_READY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return isReady;
		}
		
		return isReady;
	}
	
	@Override
	public boolean directCall(Context context, String number, int simId)
	{
		return DualSimUtils.CommonDirectCall( context,  number,  simId);
	}
}
