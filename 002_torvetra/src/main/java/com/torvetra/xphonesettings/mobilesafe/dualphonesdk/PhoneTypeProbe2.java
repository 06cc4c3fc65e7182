/*
 * Runs off the calling thread to set the owning ApnDualEnv's cardMode from the phone types
 * reported for slots 0 and 1. It falls back to mode 1 when the method is missing, a call throws,
 * or the sum is not 3. After each pass it increments env.retryCount; while that count is 5 or
 * less, it sleeps five seconds and calls env.detectCardMode again, which starts a new probe, for
 * at most six passes.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 通过反射phone服务的getPhoneTypeFromProperty判断两张卡的类型组合，并定时重试
 */
class PhoneTypeProbe2 extends Thread{
	final ApnDualEnv env;
	final Context context;
	PhoneTypeProbe2(ApnDualEnv env, Context context){
		this.env = env;
		this.context = context;
	}
	
	@Override
	public void run() {
		super.run();
		Object target = null;
		try{
			Method getPhoneType = null;
			// The first service name that exposes the method wins; later names are not tried.
			for(String name : ApnDualEnv.phoneServiceNames){
				Object phoneService = context.getApplicationContext().getSystemService(name);
				if(phoneService!=null){
					try{
						getPhoneType = phoneService.getClass().getDeclaredMethod("getPhoneTypeFromProperty", new Class[]{int.class});
						if(getPhoneType!=null){
							target = phoneService;
							break;
						}
					}catch (SecurityException e) {
					} catch (NoSuchMethodException e) {
					}
				}
			}
			
			if(getPhoneType!=null && target!=null){
				getPhoneType.setAccessible(true);
				Integer type0 = (Integer) getPhoneType.invoke(target, new Object[]{0});
				Integer type1 = (Integer) getPhoneType.invoke(target, new Object[]{1});
				// A sum of 3 selects mode 2; a sum of 2 and every other sum select mode 1.
				int typeSum = type0 + type1;
				if(typeSum==2)
					env.cardMode = 1;
				else if(typeSum==3)
					env.cardMode = 2;
				else
					env.cardMode = 1;
			}
			else
				env.cardMode = 1;
		}catch(Exception e){
			env.cardMode = 1;
		}
		
		env.retryCount++;
		if(env.retryCount <= 5){
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			env.detectCardMode(context);
		}
	}
	
}
