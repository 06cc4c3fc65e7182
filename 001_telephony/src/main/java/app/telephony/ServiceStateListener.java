/*
 * Copies each service-state change into the owning SimPhone's serviceState field, which
 * isServiceInService reads.
 */
package app.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

class ServiceStateListener extends PhoneStateListener {
    final SimPhone phone;

    ServiceStateListener(SimPhone phone) {
        this.phone = phone;
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        phone.serviceState = state.getState();
    }
}
