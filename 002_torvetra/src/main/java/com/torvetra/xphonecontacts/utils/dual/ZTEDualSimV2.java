/*
 * Resolves the multi-SIM telephony manager from MSimTelephonyManager.getDefault by reflection,
 * uses it to report SIM readiness, and sends calls as ACTION_CALL intents. getInstance must be
 * able to call getSimState for slots 0 and 1 before it returns the manager, which stays cached for
 * isSimStateIsReady. The slot for a call travels in the "subscription" extra.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class ZTEDualSimV2 implements DualSim
{
    private Context context         = null;
    private Object  mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        try
        {
            this.context = context;
            // Any exception, including a null manager failing at getClass, makes getInstance
            // return null.
            mMSimTelephonyManager = getMSimTelephonyManager(0);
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
     * Ignores simId. A failed lookup leaves the cache null, so the next call tries again.
     */
    protected Object getMSimTelephonyManager(int simId) {
		if (mMSimTelephonyManager == null) {

			try {
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager","getDefault", null, null);
			} catch (Throwable t) {
				
			}

		}
		return mMSimTelephonyManager;
	}
    
    @Override
	public boolean isSimStateIsReady(int simId) 
	{
		boolean isReady=false;
		Object mTelephonyManager=getMSimTelephonyManager(simId);
		if(mTelephonyManager != null){
			 try 
			 {
				// The slot index is passed unchanged, and any failure gives false.
				int retState= (Integer) ReflecterHelper.invokeMethod(mTelephonyManager, "getSimState", new Object[] { simId });
				isReady=(retState==TelephonyManager.SIM_STATE_READY);
				return isReady;
			 } catch (Throwable t) {
				 
			 }
		}
		return isReady;
		
	}
	
	@Override
	public boolean directCall(Context context, String number, int simId) 
	{
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				number, null));
        // The slot number is passed through as given, so simId 1 becomes subscription=1.
        intent.putExtra("subscription", simId);

		return DualSimUtils.call(context, intent);

	}
}
