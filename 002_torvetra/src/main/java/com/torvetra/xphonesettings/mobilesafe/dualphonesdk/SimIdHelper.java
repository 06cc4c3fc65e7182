/*
 * Translates between slot indexes and the system SIM ids stored in call and message rows, and
 * names the columns and intent extras that carry them. create keeps one process-wide instance and
 * chooses the subclass for the listed device models. It sets the static dual reference only on the
 * first call, so every later caller shares the first DualTelephonyImpl3. The subclass returns the
 * same names and mappings as the base class.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import app.telephony.DeviceModelUtils;

public class SimIdHelper {

	private static DualTelephonyImpl3 dual;
    private static SimIdHelper instance;
    
    public static SimIdHelper create(DualTelephonyImpl3 dual) {
        if (instance == null) {
            SimIdHelper.dual = dual;
            if (DeviceModelUtils.isModelIn("MI NOTE LTE", "gucci", "2014813")) 
            {
            	instance = new MiSimIdHelper();
            } else {
            	instance = new SimIdHelper();
            }
        }

        return instance;
    }
    
    public int toCardId(TorvetraDualTelephony.SysIdType type, int sysId) {
    	
        // Only an id equal to slot 1's system id maps to 1; anything else maps to 0. For example,
        // with slot ids 3 and 4, id 4 gives 1 and id 7 gives 0. If both ids fell back to 0, id 0
        // gives 1.
        return dual.getSystemId(1) != sysId ? 0 : 1;
    }

    public String getSmsSimIdColumn() {
        return "sim_id";
    }

    public int toSystemId(TorvetraDualTelephony.SysIdType type, int simId) {
    	
        // Delegates to getSystemId, so simId 1 gives slot 1's id and any other value gives slot
        // 0's.
        return dual.getSystemId(simId);
    }

    public String getCallSimIdColumn() {
        return "simid";
    }

    public String getCallSlotExtra() {
        return "slot_id";
    }

    public String getSmsSlotExtra() {
        return "slot_id";
    }

    static class MiSimIdHelper extends SimIdHelper {
        
        private MiSimIdHelper() {
            super();
        }

        @Override
        public int toCardId(TorvetraDualTelephony.SysIdType type, int sysId) {
        	
            return dual.getSystemId(1) != sysId ? 0 : 1;
        }

        @Override
        public String getSmsSimIdColumn() {
            return "sim_id";
        }

        @Override
        public int toSystemId(TorvetraDualTelephony.SysIdType type, int simId) {
            return dual.getSystemId(simId);
        }

        @Override
        public String getCallSimIdColumn() {
        	
            return "simid";
        }

        @Override
        public String getCallSlotExtra() {
            return "slot_id";
        }

        @Override
        public String getSmsSlotExtra() {
            return "slot_id";
        }
    }
}
