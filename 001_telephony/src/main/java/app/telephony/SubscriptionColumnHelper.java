/*
 * Converts between slot numbers 0 and 1 and the values that intents and provider rows store for
 * them, and names the columns and extra keys that hold those values. getInstance picks a single
 * helper per process from the device model. The base class passes values through and uses sub_id,
 * while each nested subclass remaps call values and renames the call column. In every variant, SMS
 * and MMS values pass through unchanged.
 */
package app.telephony;

import android.telephony.TelephonyManager;

/**
 * Default subscription column helper. For unknown devices no conversion between subscription IDs
 * and column values is done; three subclasses cover specific device models.
 */
public class SubscriptionColumnHelper {

    private static SubscriptionColumnHelper instance;

    /**
     * Instances come from getInstance().
     */
    private SubscriptionColumnHelper() {
    }

    /**
     * Returns the helper for the current device model, created once.
     *
     * @return Implementation of this object for current device
     */
    public static SubscriptionColumnHelper getInstance() {
        // The first call fixes the helper for the process, and later calls return it without
        // checking the model again. The model checks run in order, so a model appearing in more
        // than one list gets the first matching helper.
        if (instance != null) {
            return instance;
        } else if (DeviceCheck.isModelIn("HS-U8", "EPHONE W8")) {
            instance = new SubscriptionColumnHelper.SubtypeColumnHelper();
        } else if (DeviceCheck.isModelIn("S8600")) {
            instance = new SubscriptionColumnHelper2();
        } else if (DeviceCheck.isModelIn("HUAWEI Y210-0010", "HUAWEI Y210-2010")) {
            instance = new SubscriptionColumnHelper.SlotMapColumnHelper();
        } else {
            instance = new SubscriptionColumnHelper();
        }
        return instance;
    }


    /**
     * The base mapping is the identity: the stored value is the slot number.
     */
    public int toSubscriptionId(SimServiceTypes.ServiceType type, int column) {
        return column;
    }

    public int fromSubscriptionId(SimServiceTypes.ServiceType type, int column) {
        return column;
    }

    public String getSubIdColumn() {
        return "sub_id";
    }

    public String getSubtypeColumn() {
        return "sub_id";
    }


    public String getSubscriptionExtraKey() {
        return "Subscription";
    }

    public String getSubIdColumnName() {
        return "sub_id";
    }


    /**
     * For two models, calls are stored in the subscription column as one value for slot 1 and
     * another for slot 0, both set in the constructor.
     */
    static class SlotMapColumnHelper extends SubscriptionColumnHelper {

        private int offsetSubId = 0;
        private int callSubIdValue = 1;

        /**
         * The model that sets offsetSubId to 1 stores slot 0 as 1 and slot 1 as 4; the other model
         * stores slot 0 as 2 and slot 1 as 4.
         */
        public SlotMapColumnHelper() {
            super();
            if (DeviceCheck.isModelIn("HUAWEI Y210-2010")) {
                offsetSubId = 1;
                callSubIdValue = 4;
            } else if (DeviceCheck.isModelIn("HUAWEI Y210-0010")) {
                offsetSubId = 2;
                callSubIdValue = 4;
            }
        }

        @Override
        public int toSubscriptionId(SimServiceTypes.ServiceType type, int column) {
            switch (type) {
                case CALL:
                    return column == callSubIdValue ? 1 : 0;
                case SMS:
                case MMS:
                    break;
            }
            return column;
        }

        @Override
        public int fromSubscriptionId(SimServiceTypes.ServiceType type, int column) {
            switch (type) {
                case CALL:
                    return column == 1 ? callSubIdValue : offsetSubId;
                case SMS:
                case MMS:
                    break;
            }
            return column;
        }

        @Override
        public String getSubtypeColumn() {
            return "subscription";
        }
    }

    /**
     * For HS-U8 and EPHONE W8, calls map between SIM flags and subscription IDs through
     * TelephonyManager.
     */
    static class SubtypeColumnHelper extends SubscriptionColumnHelper {

        private SubtypeColumnHelper() {
            super();
        }

        @Override
        public int toSubscriptionId(SimServiceTypes.ServiceType type, int column) {
            int flag = 0;
            if (type.equals(SimServiceTypes.ServiceType.CALL)) {
                try {
                    TelephonyManager tm = TelephonyManager.getDefault();
                    flag = (Integer) tm.getClass().getDeclaredMethod("getSimSubByFlag", int.class).invoke(tm, column) == 1 ? 1 : 0;
                } catch (Exception ignored) {
                }
            } else {
                flag = super.toSubscriptionId(type, column);
            }
            return flag;
        }

        @Override
        public int fromSubscriptionId(SimServiceTypes.ServiceType type, int column) {
            int flag = column;
            if (type.equals(SimServiceTypes.ServiceType.CALL)) {
                try {
                    TelephonyManager tm = TelephonyManager.getDefault();
                    flag = (int) tm.getClass().getDeclaredMethod("getSimFlag", int.class).invoke(tm, column);
                    return flag;
                } catch (Exception ignored) {
                }
            } else {
                flag = super.fromSubscriptionId(type, column);
            }
            return flag;
        }

        @Override
        public String getSubtypeColumn() {
            return "subtype";
        }

    }

    /**
     * For the S8600, calls map SIM slots 0 and 1 to the values 1 and 4.
     */
    static class SubscriptionColumnHelper2 extends SubscriptionColumnHelper {

        private SubscriptionColumnHelper2() {
            super();
        }

        /**
         * A stored 4 is slot 1; a stored 1, or any unexpected value such as 7, reads as slot 0.
         */
        @Override
        public int toSubscriptionId(SimServiceTypes.ServiceType type, int subscription) {
            switch (type) {
                case CALL:
                    if (subscription == 1) {
                        return 0;
                    } else if (subscription == 4) {
                        return 1;
                    }
                    return 0;

                case SMS:
                case MMS:
                    break;
            }
            return subscription;
        }

        /**
         * Slot 1 gives 4, and slot 0 or any out-of-range slot gives 1, so this side only ever
         * writes values that toSubscriptionId maps back to a slot.
         */
        @Override
        public int fromSubscriptionId(SimServiceTypes.ServiceType type, int subscription) {
            switch (type) {
                case CALL:
                    if (subscription == 0) {
                        return 1;
                    } else if (subscription == 1) {
                        return 4;
                    }
                    return 1;

                case SMS:
                case MMS:
                    break;
            }
            return subscription;
        }

        @Override
        public String getSubtypeColumn() {
            return "subscription";
        }
    }
}
