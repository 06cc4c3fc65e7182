/*
 * Checks SIM state and places calls on dual-SIM handsets through the manager returned by the
 * static MSimTelephonyManager.getDefault, reached by reflection. getInstance accepts that manager
 * only if getSimState(int) runs for slots 0 and 1, and caches it in a field that later calls
 * share. directCall marks the chosen slot with a "subscription" extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class ZTEDualSimV1 implements DualSim
{
    private Context context         = null;
    private Object  mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        try
        {
            this.context = context;
            mMSimTelephonyManager = getMSimTelephonyManager(0);
            // A null manager throws here and the exception is caught, so getInstance returns null.
            Class<?> telephonyManagerClass = mMSimTelephonyManager.getClass();
            Method mGetSimState = telephonyManagerClass.getMethod("getSimState", int.class);
            int sim1 = (Integer) mGetSimState.invoke(mMSimTelephonyManager, 0);
            int sim2 = (Integer) mGetSimState.invoke(mMSimTelephonyManager, 1);
            
            return mMSimTelephonyManager;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The slot argument is unused. The lookup is retried while the cache is null.
     */
    protected Object getMSimTelephonyManager(int simId) 
    {
		if (mMSimTelephonyManager == null) 
		{
			try
			{
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault", null, null);
			}
			catch (Throwable t)
			{
				
			}
		}
		return mMSimTelephonyManager;
	}
    
    @Override
	public boolean isSimStateIsReady(int simId) 
	{
  	    boolean isReady=false;
		Object mTelephonyManager=getMSimTelephonyManager(simId);
		
		if(mTelephonyManager != null)
		{
			 try 
			 {
				 // Ready means the slot's getSimState equals SIM_STATE_READY. A missing manager or
				 // a failed call gives false.
				 int retState= (Integer) ReflecterHelper.invokeMethod(mTelephonyManager, "getSimState", new Object[] { simId });
				 isReady=(retState==TelephonyManager.SIM_STATE_READY);
				 return isReady;
			 } catch (Throwable t)
			 {
				 
			 }
		}
		
 		return isReady;
	}
	
	
	@Override
	public boolean directCall(Context context, String number, int simId) 
	{
		Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",number, null));		
		intent2.putExtra("subscription", simId);
		return DualSimUtils.call(context, intent2);

	}

}
