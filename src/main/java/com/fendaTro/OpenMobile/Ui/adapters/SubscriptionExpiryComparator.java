/*
 * Orders subscription items by parsed expiry time, earliest first;
 * SubscriptionAdapter.setSubscriptionList sorts with it.
 */
package com.fendaTro.OpenMobile.Ui.adapters;

import android.util.Log;

import app.wifi.core.subscription.SubscriptionItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

class SubscriptionExpiryComparator implements Comparator<SubscriptionItem> {
    final SubscriptionAdapter adapter;

    SubscriptionExpiryComparator(SubscriptionAdapter adapter) {

        this.adapter = adapter;
    }

    @Override
    public int compare(SubscriptionItem lhs, SubscriptionItem rhs) {

        // Both values start at Long.MAX_VALUE, so an expiry date that fails to parse sorts after
        // every parseable one, and two unparseable dates compare equal.
        long lhsDate = Long.MAX_VALUE, rhsDate = Long.MAX_VALUE;

        // A new formatter is built on each comparison, using the same pattern and locale as the
        // adapter's input format.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        try {
            lhsDate = s.parse(lhs.getExpiryDate()).getTime();
        }
        catch(ParseException e) {
            Log.e("OM.SubscriptionActivity", e.getMessage());
        }

        try {
            rhsDate = s.parse(rhs.getExpiryDate()).getTime();
        }
        catch(ParseException e) {
            Log.e("OM.SubscriptionActivity", e.getMessage());
        }

        if(lhsDate < rhsDate)
            return -1;
        else if(lhsDate > rhsDate)
            return 1;
        else
            return 0;
    }

}
