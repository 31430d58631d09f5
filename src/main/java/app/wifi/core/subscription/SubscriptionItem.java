package app.wifi.core.subscription;

import com.sollevel.entitlements.Entitlement;

/**
 * One of the user's subscriptions as the subscription screen lists it: an entitlement's title and
 * the time it expires ("yyyy-MM-dd'T'HH:mm:ssZ").
 */
public class SubscriptionItem {
    private final String title;
    private final String expiryDate;

    public SubscriptionItem(Entitlement entitlement) {
        this.title = entitlement.getTitle();
        this.expiryDate = entitlement.getExpireOn();
    }

    public String getTitle() {
        return title;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
