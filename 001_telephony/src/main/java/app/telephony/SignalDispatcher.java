/*
 * Forwards per-slot phone-state callbacks to a dual-SIM listener. The incoming slot number becomes
 * 1 when it equals the slot 1 phone type captured at construction, and 0 otherwise.
 */
package app.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.torvetra.xphonesettings.dualsim.manager.origin.TorvetraDualPhoneStateListener;
import com.torvetra.xphonesettings.mobilesafe.dualphonesdk.DualSimTelephony3;

public class SignalDispatcher
  extends PhoneStateListener
{
  private final TorvetraDualPhoneStateListener sink;
  private final DualSimTelephony3 slots;
  /**
   * Replaced by slot 1's phone type in the constructor; if that value is -1, the next call state
   * change reads it again.
   */
  private int baselineType = 5;
  private long lastEventTime = -1L;
  
  public SignalDispatcher(DualSimTelephony3 slots, TorvetraDualPhoneStateListener sink)
  {
    this.slots = slots;
    this.sink = sink;
    this.baselineType = this.slots.getPhoneTypeSlot1();
  }
  
  public void onCallStateChanged(int state, String number, int simIndex)
  {
    boolean isDefault = false;
    if (this.baselineType == -1) {
      this.baselineType = this.slots.getPhoneTypeSlot1();
    }
    // Example: with baselineType 2, simIndex 2 is forwarded as slot 1, and simIndex 1 is forwarded
    // as slot 0 after the event time is recorded.
    if (simIndex == this.baselineType) {
      isDefault = true;
    } else {
      if (System.currentTimeMillis() - this.lastEventTime > 1000L) {}
      this.lastEventTime = System.currentTimeMillis();
    }
    
    this.sink.onCallStateChanged(state, number, isDefault ? 1 : 0);
  }
  
  public void onCellLocationChanged(CellLocation location, int slot)
  {
    boolean isDefault = slot == this.baselineType;
    this.sink.onCellLocationChanged(location, isDefault ? 1 : 0);
  }
  
  public void onServiceStateChanged(ServiceState state, int slot)
  {
    boolean isDefault = slot == this.baselineType;
    this.sink.onServiceStateChanged(state, isDefault ? 1 : 0);
  }
}
