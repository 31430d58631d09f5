/*
 * Fetches imprint or data-privacy text from the notifications manager's resources. The Partner
 * scope is tried before the iPass scope, and an empty string is returned when neither has text.
 * The presence checks redo the full lookup on every call.
 */
package com.fendaTro.OpenMobile.support;

import app.device.Logger2;
import app.device.StringUtils;

import com.fendaTro.OpenMobile.Ui.notification.NotificationIdScope;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

public class ImprintPrivacyDataUtil
{
    private static final String TAG = "OM.ImprintPrivacyDataUtil"; 
    
    /**
     * Type 1 maps to the imprint key, and any other value maps to the data-privacy key.
     */
    private static String keyFor(int type)
    {
        if (type == 1) // imprint
            return "WFM.Imprint";
        else
            return "WFM.DataPrivacy";
    }
    
    private static String getPolicyText(int type)
    {
        String key;
        String text;
        
        key = keyFor(type);
        text = NotificationsManager.getInstance().getResourceValue(NotificationIdScope.Partner, key);
        // A null or empty Partner value falls through to the iPass scope.
        if (!StringUtils.isNullOrEmpty(text))
            return text;

        Logger2.v(TAG, "file not found in Partner " + key);
        text = NotificationsManager.getInstance().getResourceValue(NotificationIdScope.iPass, key);
        if (!StringUtils.isNullOrEmpty(text))
            return text;
        
        Logger2.v(TAG, "file not found in omclientconfig : " + key);
        return "";
    }
    
    private static boolean hasPolicyText(int type)
    {
        // Present means the lookup returned non-empty text from either scope.
        return !StringUtils.isNullOrEmpty(getPolicyText(type));
    }

    // DataPrivacy
    public static String getDataPrivacyFile()
    {
        return getPolicyText(2);
    }
    
    // Imprint
    public static String getImprintFile()
    {
        return getPolicyText(1);
    }

    // DataPrivacy
    public static boolean isDataPrivacyFilePresent()
    {
        return hasPolicyText(2);
    }
    
    // Imprint
    public static boolean isImprintFilePresent()
    {
        return hasPolicyText(1);
    }
}
