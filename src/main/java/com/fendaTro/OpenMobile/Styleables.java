package com.fendaTro.OpenMobile;

import de.telekom.gca.R;

/**
 * The attribute sets the app's own widgets read from their layouts (res/values/ui_attrs.xml).
 */
public final class Styleables {
    /**
     * ProgressBarEx: 0 offset, 1 progressIndicator, 2 textAlignment, 3 textColor, 4 textSize,
     * 5 textStyle.
     */
    public static final int[] ProgressBarEx = R.styleable.ProgressBarEx;

    private Styleables() {
    }
}
