/*
 * Click handler that opens the activity's helpLinkUrl with an ACTION_VIEW intent, leaving the
 * choice of app to the system.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class WelcomeLinkClickListener implements View.OnClickListener
{
    final WelcomeActivity activity;
    
    WelcomeLinkClickListener(WelcomeActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        Uri uri = Uri.parse(activity.helpLinkUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

}
