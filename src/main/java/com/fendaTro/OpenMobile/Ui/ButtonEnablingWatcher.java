/*
 * Text watcher that keeps a dialog button enabled only while the watched text is non-empty,
 * checking after each edit.
 */
package com.fendaTro.OpenMobile.Ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;

class ButtonEnablingWatcher implements TextWatcher
{
    final BaseNetworksPrefActivity owner;
    final Button                   button;

    ButtonEnablingWatcher(BaseNetworksPrefActivity owner, Button button)
    {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // A null button is tolerated, since AlertDialog.getButton can return null. Example:
        // deleting the last character disables the button.
        if (button != null) button.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Do nothing
    }
}
