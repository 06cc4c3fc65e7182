/*
 * Returns the first dual-SIM implementation whose getInstance gives non-null, or null if none
 * does. CommonDualSimLL is tried only when DualSimUtils.isSDKVersionMoreOrEqual5 holds, then
 * MotoDualSim2, MotoDualSim, MotoDualSim1 and KTouchDualSim. This order decides which path wins
 * when several would work.
 */
package com.torvetra.xphonecontacts.utils.dual;

import android.content.Context;

import com.torvetra.xphonecontacts.utils.DualSimUtils;

public class MotoPriorityDetector implements IDualDetector {

	@Override
	public DualSim getDualSimDetector(Context context) {
		DualSim daulsim=null;
		Object object=null;
		if(DualSimUtils.isSDKVersionMoreOrEqual5()){
			daulsim=new CommonDualSimLL();
			object=daulsim.getInstance(context);
		}
		if(object==null){
			daulsim=new MotoDualSim2();
			object=daulsim.getInstance(context);
		}
		
		if(object==null){
			daulsim=new MotoDualSim();
			object=daulsim.getInstance(context);
		}
		
		if(object==null){
			daulsim=new MotoDualSim1();
			object=daulsim.getInstance(context);
		}
		
		if(object==null){
			daulsim=new KTouchDualSim();
			object=daulsim.getInstance(context);
		}
		
		if(object==null){
			daulsim=null;
		}
		return daulsim;
	}

}
