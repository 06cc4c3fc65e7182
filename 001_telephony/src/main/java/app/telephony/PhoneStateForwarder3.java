/*
 * Relays call-state, cell-location and service-state callbacks to a PhoneStateCallback, adding the
 * slot fixed at construction so one callback can tell which SIM's listener fired. Other listener
 * events fall to the base class.
 */
package app.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class PhoneStateForwarder3 extends PhoneStateListener
{
  private final PhoneStateCallback callback;
  /**
   * Set once and appended to every forwarded call.
   */
  private final int slot;
  
  public PhoneStateForwarder3(PhoneStateCallback paramPhoneStateCallback, int paramInt)
  {
    this.callback = paramPhoneStateCallback;
    this.slot = paramInt;
  }
  
  @Override
  public void onCallStateChanged(int paramInt, String paramString)
  {
    this.callback.onCallStateChanged(paramInt, paramString, this.slot);
  }
  
  @Override
  public void onCellLocationChanged(CellLocation paramCellLocation)
  {
    this.callback.onCellLocationChanged(paramCellLocation, this.slot);
  }
  
  @Override
  public void onServiceStateChanged(ServiceState paramServiceState)
  {
    this.callback.onServiceStateChanged(paramServiceState, this.slot);
  }
}
