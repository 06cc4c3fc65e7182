/*
 * Replays both slots' stored call states, with an empty number, to a newly added listener when
 * DualSimStateReceiver's delayed message 1 arrives.
 */
package app.telephony;

import android.os.Handler;
import android.os.Message;

class StateHandler extends Handler {

   final DualSimStateReceiver owner;


   StateHandler(DualSimStateReceiver owner) {
      this.owner = owner;
   }

   @Override
   public void handleMessage(Message msg) {
      if(msg.what == 1) {
         PhoneStateCallback listener = (PhoneStateCallback)msg.obj;
         listener.onCallStateChanged(this.owner.states[0], "", 0);
         listener.onCallStateChanged(this.owner.states[1], "", 1);
      }

   }
}
