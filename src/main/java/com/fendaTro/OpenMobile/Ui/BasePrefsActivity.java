/*
 * Base preference screen that reports its visibility to ActivityVisibility, setting it true on
 * resume and false on pause. It builds two kinds of preference row whose titles may wrap over
 * several lines and whose summaries show up to ten lines, cut with an ellipsis at the end.
 * createIntentPreference gives a row that launches an Intent when tapped.
 * createNotificationSwitchPreference gives a keyed switch with Wi-Fi on/off captions.
 */
package com.fendaTro.OpenMobile.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.common.lifecycle.ActivityVisibility;

import de.telekom.gca.R;

public class  BasePrefsActivity extends PreferenceActivity
{   
    
    /**
     * Switch row whose on and off captions use the nl_wifi_on and nl_wifi_off strings. The key set
     * by the factory below decides where its state is stored.
     */
    @SuppressLint("NewApi")
    protected class NotificationSwitchPreference extends SwitchPreference
    {
        /**
         * Make a multi-line title, ellipsize the text if needed
         */
        public NotificationSwitchPreference(Context context)
        {
            super(context);
            
            setSwitchTextOn(R.string.nl_wifi_on);
            setSwitchTextOff(R.string.nl_wifi_off);
        }

        /**
         * Runs after the default binding so the title and summary views already hold their text.
         * Either view may be absent, hence the null checks.
         */
        @Override
        protected void onBindView(View view)
        {
            super.onBindView(view);
            
            TextView tv = (TextView) view.findViewById(android.R.id.title);
            if (tv != null)
            {
                tv.setSingleLine(false);
            }
            
            tv = (TextView) view.findViewById(android.R.id.summary);
            if (tv != null)
            {
                tv.setMaxLines(10);
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    protected class IntentPreference extends Preference
    {
        /**
         * Make a multi-line title, ellipsize the summary if needed
         */
        IntentPreference(Context context)
        {
            super(context);
        }

        @Override
        protected void onBindView(View view)
        {
            super.onBindView(view);

            TextView tv = (TextView) view.findViewById(android.R.id.title);
            if (tv != null)
                tv.setSingleLine(false);

            tv = (TextView) view.findViewById(android.R.id.summary);
            if (tv != null)
            {
                tv.setMaxLines(10);
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
    }

    protected Preference createIntentPreference(String title, String summary, Intent launcher)
    {
        Preference preference = new IntentPreference(BasePrefsActivity.this);
        preference.setIntent(launcher);
        preference.setTitle(title);
        preference.setSummary(summary);

        return preference;
    }

    protected Preference createNotificationSwitchPreference(String key, String title, String summary)
    {
        Preference preference = new NotificationSwitchPreference(BasePrefsActivity.this);
        preference.setKey(key);
        preference.setTitle(title);
        preference.setSummary(summary);

        return preference;
    }

    /**
     * Fills the first format specifier with value, for example format "Using %s" and value "Home"
     * give "Using Home".
     */
    protected String getSummary(String format, String value)
    {
        return String.format(format, value);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        // The visibility flag is cleared before the base pause and set before the base resume.
        ActivityVisibility.setActivityVisibilityState(false);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        ActivityVisibility.setActivityVisibilityState(true);
        super.onResume();
    }
}
