/*
 * Builds and shows a standard platform Toast lazily. makeText only records the context, the text
 * or resource id, and the duration. show creates the Toast from them when canShow() allows, and
 * logs any exception instead of throwing it.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.widget.Toast;

import app.device.Logger2;

public class SimpleToast extends BaseToast {

    private Context context;
    private String text  = null;
    private int     textResId = -1;
    private int     duration  = 0;

    public SimpleToast(){}

    @Override
    public BaseToast makeText(Context context, int resId, int duration) {
        this.context = context;
        this.textResId = resId;
        // Clearing the text makes show use the resource id. The String overload leaves textResId
        // as it is, so a null text there falls back to the last id, or to -1.
        this.text = null;
        this.duration = duration;
        return this;
    }

    @Override
    public BaseToast makeText(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
        return this;
    }

    @Override
    public void show()
    {
        if (!canShow())
        {
            return;
        }

        try
        {
            Toast mToast;
            if (text != null)
            {
                mToast = Toast.makeText(context, text, duration);
            }
            else {
                mToast = Toast.makeText(context, textResId, duration);
            }
            mToast.show();
        }
        catch (Exception e) {
            Logger2.e("OMSimpleToast", e.getMessage());
        }
   }
}
