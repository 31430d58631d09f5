package com.fendaTro.OpenMobile.Ui.roboto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button in a Roboto typeface, chosen like RobotoTextView's (typeface attribute, regular when
 * none is given).
 */
public class RobotoButtonView extends Button {

    public RobotoButtonView(Context context) {
        this(context, null);
    }

    public RobotoButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RobotoButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(FontCache.obtaintTypeface(context, RobotoTextView.readTypeface(context, attrs)));
        }
    }
}
