/*
 * Builds a lookup table from AcaMigrationManager.MigrationResponse ordinals to small case numbers.
 * It is filled once, when the class is initialised, and has one slot per MigrationResponse
 * constant.
 */
package com.fendaTro.OpenMobile.Ui;

import com.sollevel.aca.AcaMigrationManager;

/**
 * Maps MigrationResponse ordinals to case numbers 1 to 4. Unlisted results keep 0 and match
 * no case.
 */
class AcaMigrationSwitchMap {
    /**
     * Example: if EMAIL_SENT had ordinal 5, slot 5 would hold 4, and a switch reading that slot
     * would take case 4.
     */
    static final int[] $SwitchMap$com$sollevel$aca$AcaMigrationManager$EmailVerificationResult = new int[AcaMigrationManager.MigrationResponse.values().length];

    static {
        // Each entry has its own try, so a constant missing from the enum at runtime throws
        // NoSuchFieldError only for its own slot, which stays 0.
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$EmailVerificationResult[AcaMigrationManager.MigrationResponse.HTTPINTERFACE_ERRORS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$EmailVerificationResult[AcaMigrationManager.MigrationResponse.INVALID_EMAIL_COMPANY_NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$EmailVerificationResult[AcaMigrationManager.MigrationResponse.VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$EmailVerificationResult[AcaMigrationManager.MigrationResponse.EMAIL_SENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
