/*
 * Callback for changes to the current slot and the SIM state.
 */
package app.telephony;

public interface SlotCallback {
    public void onSlotChanged(int currentSlot);
    public void onSimStateChanged(PushStatus pushStatus);
}
