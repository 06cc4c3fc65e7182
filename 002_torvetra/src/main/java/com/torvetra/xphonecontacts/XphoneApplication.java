package com.torvetra.xphonecontacts;

import android.app.Application;

import com.torvetra.xphonecontacts.model.ContactInfo;
import com.torvetra.xphonesettings.dualsim.manager.TorvetraDualMainEntry;

import java.util.ArrayList;

import app.telephony.HostCore;

/**
 * The app's start: keeps the running instance and the cached private contacts for the dial
 * screen's T9 search, hands the sandbox host its context and loads the dual-SIM module.
 */
public class XphoneApplication extends Application {

    private static XphoneApplication instance;

    private ArrayList<ContactInfo> contactBeanList;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HostCore.init(this);
        TorvetraDualMainEntry.init(this);
    }

    public static XphoneApplication getInstance() {
        return instance;
    }

    public ArrayList<ContactInfo> getContactBeanList() {
        return contactBeanList;
    }

    public void setContactBeanList(ArrayList<ContactInfo> contactBeanList) {
        this.contactBeanList = contactBeanList;
    }
}
