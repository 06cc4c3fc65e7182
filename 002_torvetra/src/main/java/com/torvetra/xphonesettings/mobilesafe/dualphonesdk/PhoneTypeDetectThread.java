/*
 * A background worker that finds a system service declaring getPhoneTypeFromProperty, queries both
 * phone slots and stores a combined type in its owner's phoneType. After each run it increments
 * the owner's retryCount. While that count is at most 5, it sleeps 5 seconds and calls
 * detectPhoneType on the owner again.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.content.Context;

import java.lang.reflect.Method;

class PhoneTypeDetectThread extends Thread {
	final Context context;
	final PhoneTypeChecker owner;

	PhoneTypeDetectThread(PhoneTypeChecker owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		try {
			String[] serviceNames = PhoneTypeChecker.serviceNames;
			int count = serviceNames.length;
			Method method = null;
			Object service = null;
			// 在候选系统服务中查找 getPhoneTypeFromProperty 方法
			for (int index = 0; index < count; ++index) {
				String name = serviceNames[index];
				service = this.context.getApplicationContext().getSystemService(name);
				if (service == null) {
					continue;
				}
				try {
					method = service.getClass().getDeclaredMethod("getPhoneTypeFromProperty",new Class[] { Integer.TYPE });
					if (method == null) {
						continue;
					}
				} catch (SecurityException ex) {
					continue;
				} catch (NoSuchMethodException ex) {
					continue;
				}
				break;
			}
			method.setAccessible(true);

			int firstType = ((Integer) method.invoke(service, new Object[] { Integer.valueOf(PhoneTypeChecker.getPhoneId(0)) })).intValue();
			int secondType = ((Integer) method.invoke(service, new Object[] { Integer.valueOf(PhoneTypeChecker.getPhoneId(1)) })).intValue();
			// The sum decides the result: 1+1=2 gives 1, 1+2=3 gives 2, and any other sum gives 1.
			int typeSum = firstType + secondType;
			if (typeSum == 2) {
				this.owner.phoneType = 1;
			} else if (typeSum == 3) {
				this.owner.phoneType = 2;
			} else {
				this.owner.phoneType = 1;
			}
		} catch (Exception ex) {
			// Any failure while looking up or invoking the method also stores 1.
			this.owner.phoneType = 1;
		}

		this.owner.retryCount++;
		if (this.owner.retryCount <= 5) {
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			this.owner.detectPhoneType(this.context);
		}

	}
}
