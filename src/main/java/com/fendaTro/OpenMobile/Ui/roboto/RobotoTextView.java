package com.fendaTro.OpenMobile.Ui.roboto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import de.telekom.gca.R;

/**
 * A TextView in a Roboto typeface: the layout's typeface attribute (light, regular or medium)
 * chooses it, regular when none is given.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(FontCache.obtaintTypeface(context, readTypeface(context, attrs)));
        }
    }

    static int readTypeface(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
        try {
            return a.getInt(R.styleable.RobotoTextView_typeface, FontCache.ROBOTO_REGULAR);
        } finally {
            a.recycle();
        }
    }
}
