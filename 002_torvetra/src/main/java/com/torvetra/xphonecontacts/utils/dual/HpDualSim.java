/*
 * Implements a DualSim over the single TELEPHONY_SERVICE manager, and builds a TelephonyManager
 * from the Context reflectively when that service is null. getInstance stores the Context and
 * returns the manager only if an int-argument getSimState answers for slots 0 and 1.
 * isSimStateIsReady reuses that method for positions 0 and 1. directCall tags a tel: ACTION_CALL
 * intent with a "simId" extra holding a SimId enum constant read reflectively: SIM2 for positive
 * phone IDs, SIM1 otherwise. It returns false if building or sending the intent throws.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.io.Serializable;
import java.lang.reflect.Method;

public class HpDualSim implements DualSim {

	private Context context;
	private TelephonyManager mMSimTelephonyManager;
	@Override
	public Object getInstance(Context context) {
		Object result = null;
		try {
			this.context = context;
			Object  telephonymanager = getMSimTelephonyManager(0);
			Class telephonyClass = telephonymanager.getClass();
			Method getSimState = telephonyClass.getMethod("getSimState",
					int.class);
			int sim0state = 0;
			sim0state = ((Integer) getSimState.invoke(telephonymanager, 0))
					.intValue();
			int sim1state = 0;
			sim1state = ((Integer) getSimState.invoke(telephonymanager, 1))
					.intValue();
			result = telephonymanager; 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
	protected TelephonyManager getMSimTelephonyManager(int position)
	{
		if(mMSimTelephonyManager == null )
		{
			try
			{
				mMSimTelephonyManager = (TelephonyManager) context.getClass().getMethod("getSystemService",String.class).invoke(context, Context.TELEPHONY_SERVICE);
				// Only a null service triggers the constructor fallback; a throw in either step
				// leaves the field null.
				if(mMSimTelephonyManager == null)
				{
					mMSimTelephonyManager = (TelephonyManager)ReflecterHelper.newInstance(TelephonyManager.class.getName(), new Object[]{this.context}, new Class<?>[]{Context.class}); 
				}
			}catch(Throwable e)
			{
				
			}
			 
		}
		return mMSimTelephonyManager;
	} 
	@Override
	public boolean isSimStateIsReady(int position) {
		boolean isReady = false;
		try{
			// The index passed here does not matter to the cached lookup; the slot is chosen by
			// the argument given to getSimState below.
			Object  phonemanager = getMSimTelephonyManager(0);
			Class telephonyClass = phonemanager.getClass();
			Method getSimState = telephonyClass.getMethod("getSimState",
					int.class);
			// Positions other than 0 and 1 fall through to false.
			if ( position == 0 )
			{
				int simState = ((Integer) getSimState.invoke(phonemanager, 0))
						.intValue();
				return simState == 5;
			}else if (  position == 1 )
			{
				int simState = ((Integer) getSimState.invoke(phonemanager, 1))
						.intValue();
				return simState == 5;
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return isReady;
	}

	@Override
	public boolean directCall(Context context, String sNumber,
			int phoneID) {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				sNumber, null));
		try
		{
			Serializable enum1 = getSimCardID(phoneID);
			// Without a constant the intent is still sent, just without the simId extra.
			if ( enum1 != null )
			{
				callIntent.putExtra("simId",enum1);
			}  
			return DualSimUtils.call(context, callIntent); 
		}catch(Throwable e){}
		return false; 

	}
	
	/**
	 * Example: phoneID 1 or 2 reads SIM2; 0 or -1 reads SIM1. Only the SIM1 read is guarded here,
	 * so a failed SIM2 read reaches directCall's catch, which returns false.
	 */
	private Enum getSimCardID(int phoneID) {
		Enum enumType = null;
		if (phoneID > 0) {
			enumType = (Enum) ReflecterHelper.getStaticProperty(
					"com.android.internal.telephony.PhoneConstants$SimId",
					"SIM2");
		} else {
			try {
				enumType = (Enum) ReflecterHelper.getStaticProperty(
						"com.android.internal.telephony.PhoneConstants$SimId",
						"SIM1");
			} catch (Throwable e) {

			}
		}
		return enumType;

	}  
}
