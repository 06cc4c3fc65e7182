/*
 * Tracks the call state of two SIM slots from dual-phone broadcasts and forwards each change to
 * registered PhoneStateCallback listeners. onReceive maps the broadcast to a slot, stores the
 * parsed state in states and notifies every listener. updateListener adds or removes a listener,
 * and a new listener gets both stored states replayed by StateHandler after a delay.
 */
package app.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

public class DualSimStateReceiver extends BroadcastReceiver {

   /**
    * Last parsed call state for slot 0 and slot 1, package-visible so StateHandler can replay it.
    */
   final int[] states;
   private final ArrayList<TelephonyHelper> receivers;
   private final ArrayList<PhoneStateCallback> listeners;
   private final Handler handler = new StateHandler(this);


   public DualSimStateReceiver(ArrayList<TelephonyHelper> receivers) {
      this.receivers = receivers;
      this.listeners = new ArrayList();
      this.states = new int[]{0, 0};
   }

   /**
    * Unknown or missing state strings map to 0, the same code as IDLE.
    */
   private int parseState(String state) {
      int parsed = 0;
      if("RINGING".equalsIgnoreCase(state)) {
         parsed = 1;
      } else if("IDLE".equalsIgnoreCase(state)) {
         parsed = 0;
      } else if("OFFHOOK".equalsIgnoreCase(state)) {
         parsed = 2;
      }

      return parsed;
   }

   public ArrayList<PhoneStateCallback> getListeners() {
      return this.listeners;
   }

   /**
    * A listener is added only when bit 32 of state is set and removed when it is clear; duplicates
    * are ignored, and only a fresh add schedules the 300 ms replay.
    */
   public void updateListener(PhoneStateCallback listener, int state) {
      if((state & 32) == 0) {
         if(this.listeners.contains(listener)) {
            this.listeners.remove(listener);
         }
      } else if(!this.listeners.contains(listener)) {
         this.listeners.add(listener);
         Message message = this.handler.obtainMessage(1, listener);
         this.handler.sendMessageDelayed(message, 300);
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      if("android.intent.action.DUAL_PHONE_STATE".equals(intent.getAction())) {
         int state = this.parseState(intent.getStringExtra("state"));
         String number = intent.getStringExtra("incoming_number");
         // The extra is 1-based (missing means 1) and is shifted to 0-based, unless the first
         // slot's radio is off and the second's on, which forces slot 1. For example, phoneIdKey 2
         // with both radios on gives slot 1, and any out-of-range result falls back to 0.
         int phoneId = intent.getIntExtra("phoneIdKey", 1);
         boolean on1 = this.receivers.get(0).isRadioOn();
         boolean on2 = this.receivers.get(1).isRadioOn();
         if(!on1 && on2) {
            phoneId = 1;
         } else {
            --phoneId;
         }

         if(phoneId < 0 || phoneId > 1) {
            phoneId = 0;
         }

         this.states[phoneId] = state;
         Iterator iterator = this.listeners.iterator();

         while(iterator.hasNext()) {
            PhoneStateCallback listener = (PhoneStateCallback)iterator.next();
            listener.onCallStateChanged(state, number, phoneId);
         }
      }

   }
}
