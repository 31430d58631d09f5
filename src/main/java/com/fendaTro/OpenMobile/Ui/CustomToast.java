/*
 * Shows a toast with a custom inflated layout, centred vertically on the screen. The constructor
 * builds one Toast and its view up front. Each makeText call only swaps the text and duration on
 * that same Toast and returns this for chaining. show displays it unless canShow() refuses.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

public class CustomToast extends BaseToast
{
    private View view;
    private RobotoTextView textView;
    private Toast toast;

    CustomToast(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.toast_layout, null);
        textView = (RobotoTextView) view.findViewById(R.id.text);

        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
    }

    @Override
    public BaseToast makeText(Context context, int resId, int duration) {
        // The context argument is ignored in both overloads; the view and Toast made at
        // construction are reused for every message.
        textView.setText(resId);
        toast.setDuration(duration);
        return this;
    }

    @Override
    public BaseToast makeText(Context context, String text, int duration) {
        textView.setText(text);
        toast.setDuration(duration);
        return this;
    }

    @Override
    public void show() {
        if (!canShow())
        {
            return;
        }
        toast.show();
    }

}
