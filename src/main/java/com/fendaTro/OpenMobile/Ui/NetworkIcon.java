/*
 * Plain holder pairing a network icon drawable with its accessibility description. The setters are
 * package-private, so only code in this package fills it; the getters are public.
 */
package com.fendaTro.OpenMobile.Ui;

import android.graphics.drawable.Drawable;

public class NetworkIcon
{
    private Drawable icon;
    private String iconContentDescription;

    void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    void setIconContentDescription(String iconContentDescription)
    {
        this.iconContentDescription = iconContentDescription;
    }

    public Drawable getIcon()
    {
        return icon;
    }

    public String getIconContentDescription()
    {
        return iconContentDescription;
    }
}
