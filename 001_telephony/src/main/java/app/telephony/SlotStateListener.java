/*
 * Adapts platform phone-state events for one slot into PhoneStateCallback calls tagged with that
 * slot's index. Call-state events are checked against the slot's dual call state and repeats are
 * dropped through lastState. Cell location and service state pass through unchanged.
 */
package app.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class SlotStateListener extends PhoneStateListener {
   private final int slotIndex;
   private final SimSlot sim;
   private final PhoneStateCallback owner;
   /**
    * Starts at -1 so that the first qualifying call state is always reported.
    */
   private int lastState;

   public SlotStateListener(final PhoneStateCallback callback, final int slotIndex, final SimSlot simSlot) {
      this.owner = callback;
      this.slotIndex = slotIndex;
      this.sim = simSlot;
      this.lastState = -1;
   }

   @Override
   public void onCallStateChanged(int state, String incomingNumber) {
      int simState = this.sim.getSimState2();
      // A sim state of 3 is skipped unless the last report was 1, and is then reported as 2. Slot
      // 0 forwards the platform state only when it equals the sim state. Slot 1 forwards the sim
      // state itself, so with lastState 1 and sim state 3 it reports 2.
      if (simState != 3 || this.lastState == 1) {
         if (simState == 3) {
            simState = 2;
         }

         if (this.slotIndex == 0 && state == simState && state != this.lastState) {
            this.lastState = state;
            this.owner.onCallStateChanged(state, incomingNumber, this.slotIndex);
         }

         if (this.slotIndex == 1 && simState != this.lastState) {
            this.lastState = simState;
            this.owner.onCallStateChanged(simState, incomingNumber, this.slotIndex);
         }

      }
   }

   @Override
   public void onCellLocationChanged(CellLocation location) {
      this.owner.onCellLocationChanged(location, this.slotIndex);
   }

   @Override
   public void onServiceStateChanged(ServiceState serviceState) {
      this.owner.onServiceStateChanged(serviceState, this.slotIndex);
   }
}
