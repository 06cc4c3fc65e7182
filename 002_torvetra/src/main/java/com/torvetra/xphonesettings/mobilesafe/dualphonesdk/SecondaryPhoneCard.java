package com.torvetra.xphonesettings.mobilesafe.dualphonesdk;

/***
 * The card to do things for second sim: PrimaryPhoneCard on the config's secondary services,
 * "phone2"/"isms2" with the base config, "phone1"/"isms1" with PhoneIdConfig.
 */
public class SecondaryPhoneCard extends PrimaryPhoneCard {

    public SecondaryPhoneCard(int index, DualPhoneManager manager) {
        super(index, manager, SimConfig.getInstance().getSecondarySuffix(), SimConfig.getInstance().getSecondSmsSuffix());
    }
}
