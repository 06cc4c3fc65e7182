package app.telephony;

import android.os.RemoteException;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class SimPhoneListener
        extends PhoneStateListener
{
    private final SlotKey callback;
    /**
     * -1 guarantees that the first matching state is forwarded.
     */
    private int lastState = -1;
    private final int slot;
    private DualSimManager7 owner = null;
    
    public SimPhoneListener(DualSimManager7 owner,SlotKey callback, int slot)
    {
        this.callback = callback;
        this.slot = slot;
        this.owner = owner;
    }
    
    // Only forwards changes that match this slot's own call state.
    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
        int slot2SimState = 0;
        try
        {
            // getHandlers refills the list when it is short, so this.slot, 0 or 1, is always a
            // valid index.
            slot2SimState = this.owner.getHandlers().get(this.slot).getSimState2();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        // The state must equal this slot's own call state. Repeats are dropped: the same state
        // twice in a row is forwarded once.
        if ((state == slot2SimState) && (state != this.lastState))
        {
            this.lastState = state;
            this.callback.onCallStateChanged(state, incomingNumber, this.slot);
        }
    }
    
    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        // Cell location and service state are forwarded unfiltered.
        this.callback.onCellLocationChanged(location, this.slot);
    }
    
    @Override
    public void onServiceStateChanged(ServiceState serviceState)
    {
        this.callback.onServiceStateChanged(serviceState, this.slot);
    }
}
