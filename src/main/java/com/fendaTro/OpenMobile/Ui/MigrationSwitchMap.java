/*
 * Three lookup tables that turn an enum ordinal into a switch case number. MigrationResponse maps
 * RS_USER_RETRY_FAILED to 1 and HTTPINTERFACE_ERRORS to 2. NotificationButton.ButtonType maps
 * Accept to 1 and Reject to 2. ConnectionStatus maps ONLINE to 1 and DISCONNECTED to 2. Every
 * other constant maps to 0.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.sollevel.aca.AcaMigrationManager;

import app.core.model.ConnectionStatus;

class MigrationSwitchMap {
    /**
     * Sized and indexed by MigrationResponse ordinals.
     */
    static final int[] $SwitchMap$com$sollevel$aca$AcaMigrationManager$FailureReason =
    new int[AcaMigrationManager.MigrationResponse.values().length];
    static final int[] $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$ButtonType;
    static final int[] $SwitchMap$lib$core$connection$ConnectionStatus;

    static {
        // Each assignment catches NoSuchFieldError, so a constant missing at run time leaves its
        // slot at 0 and the later entries still load.
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$FailureReason[AcaMigrationManager.MigrationResponse.RS_USER_RETRY_FAILED.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$FailureReason[AcaMigrationManager.MigrationResponse.HTTPINTERFACE_ERRORS.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        // These final arrays are assigned only here in the static block, each just before its
        // entries are filled.
        $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$ButtonType =
                new int[NotificationButton.ButtonType.values().length];

        try {
            $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$ButtonType[NotificationButton.ButtonType.Accept.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            $SwitchMap$com$iPass$OpenMobile$Ui$notification$NotificationButton$ButtonType[NotificationButton.ButtonType.Reject.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }

        $SwitchMap$lib$core$connection$ConnectionStatus = new int[ConnectionStatus.values().length];

        try {
            $SwitchMap$lib$core$connection$ConnectionStatus[ConnectionStatus.ONLINE.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }

        try {
            $SwitchMap$lib$core$connection$ConnectionStatus[ConnectionStatus.DISCONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }
    }
}
