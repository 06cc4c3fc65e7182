/*
 * Handles SIM readiness and calls through the telephony service. The service comes from
 * Context.getSystemService with TELEPHONY_SERVICE, called by reflection, or from
 * TelephonyManager.getDefault when that gives null. getInstance stores the Context first because
 * the lookup reads it, then accepts the manager only if getSimState(int) runs for slots 0 and 1.
 * The manager is cached and queried per slot, and directCall carries the slot in an extra named
 * "Subscription".
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class ZTEDualSimW2 implements DualSim
{
    private Context context         = null;
    private Object  mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        try
        {
            // Must come before the lookup. With context null, the reflective call throws and is
            // swallowed, the manager stays null, and getInstance returns null.
            this.context = context;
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
     * simId is unused. The result is cached after the first non-null lookup.
     */
    protected Object getMSimTelephonyManager(int simId)
	{
		if (mMSimTelephonyManager == null)
		{
			try
			{
				mMSimTelephonyManager = ((Object) (context)).getClass().getMethod("getSystemService",
						new Class[]
						{ String.class }).invoke(context, new Object[]
				{ Context.TELEPHONY_SERVICE });
				// Falls back to getDefault only when the service lookup returns null. An exception
				// in the first lookup skips the fallback.
				if (mMSimTelephonyManager == null)
				{
					mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager",
							"getDefault", null, null);
				}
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
		boolean isReady = false;
		Object mTelephonyManager = getMSimTelephonyManager(simId);
		if (mTelephonyManager != null)
		{
			try
			{
				// Compares the slot's state with SIM_STATE_READY. A null manager or a reflective
				// failure gives false.
				int retState = (Integer) ReflecterHelper.invokeMethod(mTelephonyManager, "getSimState",
						new Object[]
						{ (int) simId });
				isReady = retState == TelephonyManager.SIM_STATE_READY;
				return isReady;
			}
			catch (Throwable t)
			{

			}
		}
		return isReady;

	}

	@Override
	public boolean directCall(Context context, String number, int simId)
	{
		Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent2.putExtra("Subscription", simId);

		return DualSimUtils.call(context, intent2);
	}
}
