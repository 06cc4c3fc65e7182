package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualTelephony;
import app.telephony.DeviceModelUtils;

/**
 * Per-model column names and intent extra keys, plus conversion between stored sim IDs and slot
 * indices 0 and 1. The base class passes IDs through unchanged.
 */
public class SimIdMapper {

	private static SimIdMapper instance;

	/**
	 * Get an instance of the appropriate mapper for this system
	 */
	public static SimIdMapper getInstance() {
		// Cached after the first call, so the first matching model branch fixes the mapper for the
		// process.
		if (instance != null) {
			return instance;
		}

		if (DeviceModelUtils.isModelIn("GT-I9082", "GT-S7562C",
				"GT-I9082L", "GT-S7278", "GT-S7278U")) {
			instance = new SlotSimIdMapper();
        } else if (DeviceModelUtils.isModelIn("GT-I9082i", "GT-I9082I")) {
            instance = new ImsiSimIdMapper();
		} else if (DeviceModelUtils.isModelIn("GT-B9062", "SCH-W999")){
			instance = new SwappedBandSimIdMapper();
		} else if(DeviceModelUtils.isModelIn("GT-B9120")) {
			instance = new BandSimIdMapper();
		} else {
			instance = new SimIdMapper();
		}

		return instance;
	}

	/**
	 * Convert a system sim ID to a sim index
	 *
	 * @param type
	 *            The type of system sim ID
	 * @param index
	 *            The system sim ID
	 * @return The index of the sim that matches the system sim ID
	 */
	public int toSimIndex(TorvetraDualTelephony.SysIdType type, int index) {
		return index;
	}

	/**
	 * Convert a sim index to a system sim ID
	 *
	 * @param type
	 *            The type of system sim ID
	 * @param index
	 *            The index of the sim
	 * @return The system sim ID that matches the index
	 */
	public int fromSimIndex(TorvetraDualTelephony.SysIdType type, int index) {
		return index;
	}

	/**
	 * Get the column name that holds the sim id of messages
	 */
	public String getSimIdColumn() {
		return "sim_id";
	}

	/**
	 * Get the column name that refers to calls
	 */
	public String getCallColumn() {
		return "sim_id";
	}


	public String getCallExtraKey() {
		return "simId";
	}

	public String getSmsExtraKey() {
		return "simId";
	}

	static class SlotSimIdMapper extends SimIdMapper {
		private SlotSimIdMapper() {
		}

		@Override
		public String getSimIdColumn() {
			return "sim_slot";
		}

		@Override
		public String getSmsExtraKey() {
			return "simSlot";
		}
	}

	/**
	 * Uses the same names as SwappedBandSimIdMapper but no conversion; DualTelephonyImpl2 applies
	 * the 1-based call offset for GT-B9120 itself.
	 */
	static class BandSimIdMapper extends SimIdMapper {
		private BandSimIdMapper() {
		}

		@Override
		public String getSimIdColumn() {
			return "band";
		}

		@Override
		public String getCallColumn() {
			return "simnum";
		}

		@Override
		public String getCallExtraKey() {
			return "simnum";
		}

		@Override
		public String getSmsExtraKey() {
			return "phone";
		}
	}

    /**
     * The sim column holds an IMSI, so DualTelephonyImpl2 compares IMSIs directly on these models
     * instead of calling toSimIndex.
     */
    static class ImsiSimIdMapper extends SimIdMapper {
        private ImsiSimIdMapper() {
        }

        @Override
        public String getSimIdColumn() {
            return "sim_imsi";
        }

        @Override
        public String getSmsExtraKey() {
            return "simSlot";
        }
    }

	static class SwappedBandSimIdMapper extends SimIdMapper {
		private SwappedBandSimIdMapper() {
		}

		@Override
		public String getSimIdColumn() {
			return "band";
		}

		@Override
		public String getCallColumn() {
			return "simnum";
		}

		@Override
		public String getCallExtraKey() {
			return "simnum";
		}

		@Override
		public String getSmsExtraKey() {
			return "phone";
		}

		/**
		 * CALL: 2 maps to 0 and anything else to 1. SMS/MMS: 1 maps to 0 and anything else to 1.
		 */
		@Override
		public int toSimIndex(TorvetraDualTelephony.SysIdType type, int index) {
			switch (type) {
				case CALL:
					return (index == 2) ? 0 : 1;
				case SMS:
				case MMS:
					return (index == 1) ? 0 : 1;
			}
			return index;
		}

		@Override
		public int fromSimIndex(TorvetraDualTelephony.SysIdType type, int index) {
			switch (type) {
				case CALL:
					return (index == 0) ? 2 : 1;
				case SMS:
				case MMS:
					return (index == 1) ? 0 : 1;
			}
			return index;
		}
	}
}
