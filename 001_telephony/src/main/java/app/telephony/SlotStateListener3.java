/*
 * Listens to phone state for one slot and forwards call state, cell location and service state
 * events to a SlotKey, adding the slot index the listener was built for.
 */
package app.telephony;

import android.os.RemoteException;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

    public class SlotStateListener3 extends PhoneStateListener {

        private DualSimManager4 manager = null;
        /**
         * -1 matches no call state, so the first confirmed state is always forwarded.
         */
        private int lastCallState = -1;
        private final int subscriptionId;
        private final SlotKey listener;

        public SlotStateListener3(DualSimManager4 manager, SlotKey listener,
                                  int subscriptionId) {
            super(subscriptionId);
            this.manager = manager;
            this.listener = listener;
            this.subscriptionId = subscriptionId;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Forwards a state only when the slot handler reports the same state and it differs
            // from the last one forwarded; for example, two RINGING (1) events in a row produce
            // one callback. If the lookup throws, currentState stays 0, so only the idle state can
            // pass.
            int currentState = 0;
            try {
                currentState = manager.getHandlers().get(this.subscriptionId).getSimState2();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (state == currentState) {
                if (state != lastCallState) {
                    lastCallState = state;
                    listener.onCallStateChanged(state, incomingNumber,
                            subscriptionId);
                }
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            listener.onCellLocationChanged(location, subscriptionId);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            listener.onServiceStateChanged(serviceState, subscriptionId);
        }

    }
