/*
 * Holds two lookup tables, filled once at class initialisation, that turn enum ordinals into case
 * numbers. ProvisionResult SUCCESS and PROFILE_UP_TO_DATE map to 1 and 2, and
 * NotificationButton.ButtonType Accept and Reject map to 1 and 2. Every other constant keeps 0 and
 * so matches no case.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

import app.provision.ProvisionManager.ProvisionResult;

class EnumSwitchMaps {
    static final int[] $SwitchMap$core$app$profile$update$ProfileUpdateResult = new int[ProvisionResult.values().length];
    static final int[] $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$Type;

    static {
        try {
            $SwitchMap$core$app$profile$update$ProfileUpdateResult[ProvisionResult.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$core$app$profile$update$ProfileUpdateResult[ProvisionResult.PROFILE_UP_TO_DATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The second array is final with no initializer, so it has to be created here, before its
        // entries are set.
        $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$Type = new int[NotificationButton.ButtonType.values().length];
        // A separate try for each entry means a constant missing at runtime leaves only its own
        // slot at 0.
        try {
            $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$Type[NotificationButton.ButtonType.Accept.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$Type[NotificationButton.ButtonType.Reject.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
