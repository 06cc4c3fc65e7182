/*
 * Resolves the multi-SIM telephony manager from MSimTelephonyManager.getDefault by reflection and
 * caches it once getSimState(int) works for slots 0 and 1. isSimStateIsReady queries that cached
 * manager per slot. directCall builds an ACTION_CALL intent that carries the slot as
 * "subscription", plus two fixed string extras and a new-task flag.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;

public class ZTEDualSimV3 implements DualSim
{
    private Context context         = null;
    private Object  mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        try
        {
            this.context = context;
            // A null manager fails at getClass, and the catch returns null.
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
     * Slot is ignored; one cached manager answers for both slots.
     */
    protected Object getMSimTelephonyManager(int simId)
	{
		if (mMSimTelephonyManager == null)
		{
			try
			{
				mMSimTelephonyManager = ReflecterHelper
 								.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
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
				// The slot is ready only when getSimState equals SIM_STATE_READY. Any exception
				// leaves the result false.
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
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));

		// 选择使用哪个卡
		intent.putExtra("subscription", simId);
		// Both extras are set to the string "true" on every call, whatever the slot.
		intent.putExtra("Bluetooth", "true");
		intent.putExtra("redial", "true");
		// setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK. Android needs that
		// flag when an activity is started from a non-Activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return DualSimUtils.call(context, intent);
	}
}
