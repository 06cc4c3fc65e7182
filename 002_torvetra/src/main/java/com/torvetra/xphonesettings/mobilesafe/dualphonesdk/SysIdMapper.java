/*
 * Converts between the app's card index 0/1 and the value, column and intent extra key the system
 * uses to mark a SIM. getInstance picks one implementation by device model on its first call and
 * caches it in a static field. The base class maps values unchanged and uses "sub_id" for both SMS
 * and calls. Subclasses change only the CALL mapping and call column, leaving SMS and MMS as
 * passthrough.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import android.telephony.TelephonyManager;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony.SysIdType;

import java.lang.reflect.Method;
import app.telephony.DeviceModelUtils;

public class SysIdMapper {
	private static SysIdMapper instance;
	
	private SysIdMapper(){
		
	}
	
	public static SysIdMapper getInstance(){
		if(instance!=null)
			return instance;
		else{
			if(DeviceModelUtils.isModelIn("HS-U8", "EPHONE W8")){
				instance = new ReflectiveSysIdMapper();
			}
			else if(DeviceModelUtils.isModelIn("S8600")){
				instance = new SubscriptionSysIdMapper();
			}
			else if(DeviceModelUtils.isModelIn("HUAWEI Y210-0010", "HUAWEI Y210-2010")){
				instance = new ConfigurableSysIdMapper();
			}
			else{
				instance = new SysIdMapper();
			}
			
			return instance;
		}
	}
	
	public int toCardId(SysIdType type, int sysValue){
		return sysValue;
	}
	
	public int toSimValue(SysIdType type, int cardId){
		return cardId;
	}
	
	public String getSmsColumn(){
		return "sub_id";
	}
	
	public String getCallColumn(){
		return "sub_id";
	}
	
	public String getCallExtraKey(){
		return "Subscription"; 
	}
	
	public String getSmsExtraKey(){
		return "sub_id"; 
	}
	
	static class ReflectiveSysIdMapper extends SysIdMapper{

		private ReflectiveSysIdMapper() {
			super();
		}

		@Override
		public int toCardId(SysIdType type, int sysValue) {
			// Only CALL values go through the hidden getSimSubByFlag; a result of 1 gives card 1,
			// while any other result or a reflection failure gives card 0.
			if(type.equals(SysIdType.CALL)){
				boolean label = false;
				try {
					TelephonyManager telManager = TelephonyManager.getDefault();
					Method getSimSubByFlag = telManager.getClass().getDeclaredMethod("getSimSubByFlag", new Class[]{int.class});
					Object value = getSimSubByFlag.invoke(telManager, sysValue);
					label = (Integer)value==1;
				} catch (Exception e) {
					
				}
				return label ? 1 : 0;
			}
			else{
				return super.toCardId(type, sysValue);
			}
		}

		@Override
		public int toSimValue(SysIdType type, int cardId) {
			if(type.equals(SysIdType.CALL)){
				try {
					TelephonyManager telManager = TelephonyManager.getDefault();
					// Asks the hidden getSimFlag for the card's value and falls back to the card
					// index itself if the call fails.
					Method getSimSubByFlag = telManager.getClass().getDeclaredMethod("getSimFlag", new Class[]{int.class});
					Object value = getSimSubByFlag.invoke(telManager, cardId);
					return (Integer)value;
				} catch (Exception e) {
					return cardId;
				}
			}
			else{
				return super.toSimValue(type, cardId);
			}
		}

		@Override
		public String getCallColumn() {
			return "subtype";
		}
	}
	
	static class SubscriptionSysIdMapper extends SysIdMapper{
		private SubscriptionSysIdMapper() {
		}

		@Override
		public int toCardId(SysIdType type, int sysValue) {
			switch (type) {
			case CALL:
				// Fixed table for CALL: 1→card 0, 4→card 1, any other value→card 0; toSimValue is
				// the inverse, so 0→1→0 and 1→4→1 round-trip.
				if(sysValue==1)
					return 0;
				else if(sysValue==4)
					return 1;
				else
					return 0;
			case SMS:
			case MMS:
			default:
				return sysValue;
			}
		}

		@Override
		public int toSimValue(SysIdType type, int cardId) {
			switch (type) {
			case CALL:
				// Unknown card indices map to 1, the value for card 0.
				if(cardId==0)
					return 1;
				else if(cardId==1)
					return 4;
				else
					return 1;
			case SMS:
			case MMS:
			default:
				return cardId;
			}
		}

		@Override
		public String getCallColumn() {
			return "subscription";
		}
	}
	
	static class ConfigurableSysIdMapper extends SysIdMapper{
		private int zeroSubId = 0, oneSubId = 1;
		
		public ConfigurableSysIdMapper(){
			super();
			// Y210-2010 uses 1 and 4, Y210-0010 uses 2 and 4; any other model keeps 0 and 1.
			if(DeviceModelUtils.isModelIn("HUAWEI Y210-2010")){
				zeroSubId = 1;
				oneSubId = 4;
			}
			else if(DeviceModelUtils.isModelIn("HUAWEI Y210-0010")){
				zeroSubId = 2;
				oneSubId = 4;
			}
		}
		
		@Override
		public int toCardId(SysIdType type, int sysValue) {
			switch (type) {
			case CALL:
				// Only oneSubId yields card 1, e.g. on Y210-0010 the value 4→1 while 2 or 0→0.
				if(sysValue==oneSubId)
					return 1;
				else
					return 0;
			case SMS:
			case MMS:
			default:
				return sysValue;
			}
		}

		@Override
		public int toSimValue(SysIdType type, int cardId) {
			switch (type) {
			case CALL:
				// Any index other than 1, including out-of-range ones, maps to zeroSubId.
				if(cardId==1)
					return oneSubId;
				else
					return zeroSubId;
			case SMS:
			case MMS:
			default:
				return cardId;
			}
		}

		@Override
		public String getCallColumn() {
			return "subscription";
		}
	}
}
