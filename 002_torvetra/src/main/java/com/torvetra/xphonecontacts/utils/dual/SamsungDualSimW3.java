/*
 * Places calls and checks SIM state on dual-SIM handsets through a multi-SIM telephony manager
 * that is reached by reflection. getInstance stores the Context and then obtains the manager. It
 * accepts the manager only if getSimState(int), or else hasIccCard(int), can be invoked for slots
 * 0 and 1. The manager is looked up once and cached, and every slot asks for that same object.
 * isSimStateIsReady and getIMSI feed getAvailableSimPosList, and its size decides in directCall
 * whether a slot extra goes on the call intent.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class SamsungDualSimW3 implements DualSim
{
    /**
     * Set by getInstance and read by the service lookup, so getInstance has to run before any
     * other method.
     */
    private Context context = null;
    /**
     * Filled on the first successful lookup. While it is still null, each call retries the lookup.
     */
    private Object mMSimTelephonyManager = null;
    
    @Override
    public Object getInstance(Context context)
    {
        Object instance = null;
        try
        {
            this.context = context;
            // Only the reflective calls for slots 0 and 1 need to succeed. A null manager, a
            // missing method or a failed invocation throws, and control moves to the hasIccCard
            // probe.
            instance = getMSimTelephonyManager(0);
            Class<?> telephonyManagerClass = instance.getClass();
            Method mGetSimState = telephonyManagerClass.getMethod("getSimState", int.class);
            int sim1 = (Integer) mGetSimState.invoke(instance, 0);
            int sim2 = (Integer) mGetSimState.invoke(instance, 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // try hasIccCard instead
            try
            {
                // The second probe uses the same cached manager. If it also throws, null is
                // returned so the caller can try another implementation.
                instance = getMSimTelephonyManager(0);
                Class<?> telephonyManagerClass = instance.getClass();
                Method mHasIccCard = telephonyManagerClass.getMethod("hasIccCard", int.class);
                boolean sim1 = (Boolean) mHasIccCard.invoke(instance, 0);
                boolean sim2 = (Boolean) mHasIccCard.invoke(instance, 1);
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }
    
    /**
     * The slot argument is ignored, so one manager serves both slots.
     */
    protected Object getMSimTelephonyManager(int simId)
    {
        if (mMSimTelephonyManager == null)
        {
            mMSimTelephonyManager = getTelephonyManagerMSim();
        }
        return mMSimTelephonyManager;
    }
    
    public Object getTelephonyManagerMSim()
    {
        try
        {
            // Uses the "phone" service only if its runtime class is exactly
            // android.telephony.MSimTelephonyManager. Otherwise it falls back to that class's
            // static getDefault, and any failure yields null.
            Object[] telephonyManagers = getMSimTelephonyManager("phone", null,
                    "android.telephony.MSimTelephonyManager");
            if (telephonyManagers != null)
            {
                return telephonyManagers[0];
            }
            return ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null,
                    null);
        }
        catch (Throwable e)
        {
            return null;
        }
    }
    
    /**
     * Each non-empty service name is resolved through context.getSystemService and must give an
     * object whose class name equals telephonyManagerType; otherwise the method returns null. When
     * serviceExpr2 is null, entry 1 stays null.
     */
    public Object[] getMSimTelephonyManager(String serviceExpr1, String serviceExpr2, String telephonyManagerType)
    {
        Object[] telphonyManagers = new Object[2];
        if (!TextUtils.isEmpty(serviceExpr1))
        {
            telphonyManagers[0] = context.getSystemService(serviceExpr1);
            if ((telphonyManagers[0] == null)
                    || (!((Object) telphonyManagers[0]).getClass().getName().equals(telephonyManagerType)))
            {
                return null;
            }
        }
        if (!TextUtils.isEmpty(serviceExpr2))
        {
            telphonyManagers[1] = context.getSystemService(serviceExpr2);
            if ((telphonyManagers[1] == null)
                    || (!((Object) telphonyManagers[1]).getClass().getName().equals(telephonyManagerType)))
            {
                return null;
            }
        }
        // Identical entries, including both null when neither name was given, count as no separate
        // per-slot manager and are reported as null.
        if (telphonyManagers[0] == telphonyManagers[1])
        {
            telphonyManagers = null;
        }
        return telphonyManagers;
    }

	/**
	 * True only when a slot reports SIM_STATE_READY; any reflective failure leaves it false.
	 */
	@Override
	public boolean isSimStateIsReady(int simId) 
	{
        boolean isReady=false;
		Object  mTelephonyManager=getMSimTelephonyManager(simId);
		
		if(mTelephonyManager != null){
			try {
				// A slot that reports no ICC card is not ready. If hasIccCard cannot be invoked,
				// this check is skipped.
				boolean ishasIccCard=(Boolean) ReflecterHelper.invokeMethod(mTelephonyManager, "hasIccCard", new Object[]{simId});
				if(!ishasIccCard) return isReady;
			} catch (Throwable e) {
				
			}
			
            try {
                // For slot 1 with no card in slot 0, a READY state on slot 0 makes slot 1 report
                // ready.
                if (simId == 1) {
                    if (!((Boolean) ReflecterHelper.invokeMethod(mTelephonyManager,"hasIccCard",new Object[] { 0 })))
                    {
                        int mSimState = (Integer) ReflecterHelper.invokeMethod(mTelephonyManager,"getSimState",new Object[] { 0 });
                        if (mSimState == TelephonyManager.SIM_STATE_READY)
                        {
                            return true;
                        }
                    }
                }
            } catch (Throwable t2) {
                // ignore
            }
			
			try {
				int retState=(Integer) ReflecterHelper.invokeMethod(mTelephonyManager, "getSimState", new Object[] { simId });
				isReady=retState==TelephonyManager.SIM_STATE_READY;
			
			} catch (Throwable t) {
				 
			}
		}
		
		return isReady;
	}
	
	
	/**
	 * Builds a tel: ACTION_CALL intent. For example, model GT-I8552 with only one available slot
	 * dials without the simId extra; every other case carries it.
	 */
	@Override
	public boolean directCall(Context context, String number, int simId) {
		Intent intent2 = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				number, null));

		String str_i9300 = DualSimUtils.getModel().toLowerCase(Locale.ROOT);
		if (str_i9300.indexOf("i8552") > -1 && countAvailableSim() < 2) {
		} else {
			intent2.putExtra("simId", simId);
		}

		return DualSimUtils.call(context, intent2);
	}
	public int countAvailableSim() {
		ArrayList<Integer> simArray = getAvailableSimPosList();
		if (simArray != null) {
			return simArray.size();
		}
		return 0;
	}
	
	/**
	 * A slot is kept if it is ready or if getIMSI gives a value that DualSimUtils.isValidIMSI
	 * accepts. An exception on one slot only skips that slot.
	 */
	public ArrayList<Integer> getAvailableSimPosList() {
		ArrayList<Integer> posList = new ArrayList<Integer>();

		// add every slot that is ready or has a valid IMSI
		for (int simSlot = 0; simSlot < 2; simSlot++) {
			try {
				if (isSimStateIsReady(simSlot)
						|| (DualSimUtils.isValidIMSI(getIMSI(simSlot, context)))) {
					posList.add(simSlot);
				}

			} catch (Throwable e) {
				// do nothing
			}
		}
		// Kept slots are compared in order. A slot whose valid IMSI equals the previous slot's
		// valid IMSI is removed, so [0,1] with the same valid IMSI becomes [0].
		String lastIMSI="";
		for (int i = 0; i < posList.size(); i++) {
			try {
				String imsi = getIMSI(posList.get(i), context);
				if ((DualSimUtils.isValidIMSI(lastIMSI))) {
					if ((DualSimUtils.isValidIMSI(imsi))) {
						if (lastIMSI.equals(imsi)) {
							posList.remove(i);
						}
					}
				}
				lastIMSI = imsi;
			} catch (Throwable e) {
				// do nothing
			}
		}
		return posList;
	}
	
	
/**
 * Returns null when the slot's hasIccCard is false. For slot 1 with no card in slot 0, slot 0's
 * subscriber id is returned if it is non-null, matching isSimStateIsReady. Otherwise
 * getSubscriberId(slot) is used, and any failure gives null.
 */
public String getIMSI(int simSlot, Context context) {
		


		Object  mTelephonyManager=getMSimTelephonyManager(simSlot);

		try {
		if (!(Boolean)ReflecterHelper.invokeMethod(mTelephonyManager, "hasIccCard", new Object[]{simSlot}))
		{
		return null;
		}
		} catch (Throwable t) {
		// do nothing
		}
		try {
		if (simSlot == 1 && 
		!((Boolean) ReflecterHelper.invokeMethod(mTelephonyManager, "hasIccCard", new Object[]{0})))
		{
		String imsi = (String) ReflecterHelper.invokeMethod(mTelephonyManager, "getSubscriberId", new Object[]{0});
		if (imsi != null)
		{
		return imsi;
		}
		}
		} catch (Throwable t) {
		// do nothing
		}
		String r = null;
		try {
			r = (String) ReflecterHelper.invokeMethod(mTelephonyManager, "getSubscriberId", new Object[]{simSlot});
		} catch (Throwable t) {
			// do nothing
		}
		return r;
			
}

}
