/*
 * Chooses, on the first getInstance call, the naming scheme used to reach each SIM slot's services
 * and to label SIM ids in call, SMS and MMS records. getInstance probes for services named phone0,
 * phone1, isms0 and isms1. It uses PhoneIdConfig when all four exist or the device model is in a
 * fixed list, and the base scheme otherwise. The base scheme uses no suffix and "2" for services,
 * columns slot and sim_id, and stores call SIM ids one above the slot. PhoneIdConfig uses suffixes
 * 0 and 1, columns phone_id and phoneid, and stores slot indexes unchanged.
 */
package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import app.telephony.DeviceModelUtils;
import app.telephony.ReflectUtils2;

public class SimConfig {
    private static SimConfig instance;
    /**
     * Set only by checkDualSimSupport, which runs on the first getInstance call; isDualSimEnabled
     * reports that result.
     */
    private static boolean dualSimEnabled = false;

    private SimConfig() {
    }

    public static SimConfig getInstance() {
        if (instance != null) {
            return instance;
        }

        // checkDualSimSupport is evaluated first, so dualSimEnabled is recorded even on listed
        // models.
        if (checkDualSimSupport() || DeviceModelUtils.isModelIn("Coolpad 8076D", "Coolpad 8079", "TCL_J305T", "JX8118", "Coolpad 8089", "Lenovo A398t")) {
            instance = new PhoneIdConfig();
        } else {
            instance = new SimConfig();
        }
        return instance;
    }

    private static boolean checkDualSimSupport() {
        // is dual sim supported?
        boolean iTelephonyPhone0Mtd = ReflectUtils2.hasService("com.android.internal.telephony.ITelephony", "phone0");
        boolean iTelephonyPhone1Mtd = ReflectUtils2.hasService("com.android.internal.telephony.ITelephony", "phone1");
        boolean iSmsPhone0Mtd = ReflectUtils2.hasService("com.android.internal.telephony.ISms", "isms0");
        boolean iSmsPhone1Mtd = ReflectUtils2.hasService("com.android.internal.telephony.ISms", "isms1");
        dualSimEnabled = iTelephonyPhone0Mtd && iTelephonyPhone1Mtd && iSmsPhone0Mtd && iSmsPhone1Mtd;

        return dualSimEnabled;
    }

    /**
     * Base scheme: call records store the SIM id as slot + 1, so sim_id 1 maps to slot 0 and 2
     * maps to slot 1. SMS and MMS values pass through unchanged.
     */
    public int toSlotIndex(TorvetraDualTelephony.SysIdType idType, int simId) {
        int result = simId;
        switch (idType) {
            case CALL:
                result = simId - 1;
                break;
            case SMS:
            default:
                result = simId;
        }
        return result;
    }

    /**
     * Inverse of toSlotIndex; slot 1 of a call is stored as 2.
     */
    public int toSimId(TorvetraDualTelephony.SysIdType idType, int slotIndex) {
        int result = slotIndex;
        switch (idType) {
            case CALL:
                result = slotIndex + 1;
                break;
            case SMS:
            default:
                result = slotIndex;
        }
        return result;
    }

    public boolean isDualSimEnabled() {
        return dualSimEnabled;
    }

    public String getSlotKey() {
        return MMS_SMS_SLOT_KEY;
    }

    public String getSimIdKey() {
        return SIM_ID_KEY;
    }

    public String getPrimarySuffix() {
        return "";
    }

    public String getSecondarySuffix() {
        return "2";
    }

    public String getIntentIdKey() {
        return "";
    }

    public String getSmsSuffix() {
        return "";
    }

    public String getSecondSmsSuffix() {
        return "2";
    }

    public String getSlot2ExtraKey() {
        return "android.phone.extra.slot2";
    }

    private static final String MMS_SMS_SLOT_KEY = "slot";
    private static final String SIM_ID_KEY = "sim_id";

    /**
     * Scheme for devices whose per-slot services are numbered from 0. Here ids equal slot indexes
     * for every record type.
     */
    static class PhoneIdConfig extends SimConfig {
        private static final String MMS_SMS_SLOT_KEY = "phone_id";
        private static final String SIM_ID_KEY = "phoneid";

        private PhoneIdConfig() {
            super();
        }

        @Override
        public int toSlotIndex(TorvetraDualTelephony.SysIdType idType, int simId) {
            return simId;
        }

        @Override
        public int toSimId(TorvetraDualTelephony.SysIdType idType, int slotIndex) {
            return slotIndex;
        }

        @Override
        public String getSlotKey() {
            return MMS_SMS_SLOT_KEY;
        }

        @Override
        public String getSimIdKey() {
            return SIM_ID_KEY;
        }

        @Override
        public String getPrimarySuffix() {
            return "0";
        }

        @Override
        public String getSecondarySuffix() {
            return "1";
        }

        @Override
        public String getIntentIdKey() {
            return "phone_id";
        }

        @Override
        public String getSmsSuffix() {
            return "0";
        }

        @Override
        public String getSecondSmsSuffix() {
            return "1";
        }

        @Override
        public String getSlot2ExtraKey() {
            return "subscription";
        }
    }
}
