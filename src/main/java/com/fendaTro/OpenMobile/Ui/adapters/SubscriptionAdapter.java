/*
 * Shows subscription items in a RecyclerView, one row each, with the title in bold and a validity
 * line built from the expiry date. setSubscriptionList stores the list and sorts it through
 * SubscriptionExpiryComparator, so the earliest expiry comes first. onCreateViewHolder captures
 * the Context that onBindViewHolder later uses to read the validity label string.
 */
package com.fendaTro.OpenMobile.Ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.wifi.core.subscription.SubscriptionItem;

import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    private List<SubscriptionItem> subscriptions;
    private Context context;

    @Override
    public int getItemCount() {

        // Reports zero rows until setSubscriptionList has supplied a list.
        return subscriptions == null ? 0 : subscriptions.size();
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder cellLayout, int itemPos) {

        SubscriptionItem entitlement = subscriptions.get(itemPos);

        // The title is wrapped in b tags and passed through Html.fromHtml, so it renders bold and
        // any markup inside the title is interpreted as well.
        String description = "<b>" + entitlement.getTitle() + "</b>";

        String validity;

        // The input pattern expects a timestamp with a numeric zone offset such as +0000. The
        // output is hour:minute, an AM/PM marker, the abbreviated month, the day and the full
        // year, all in US English because both formatters use Locale.US.
        String inputPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
        String outputPattern = "h:mm a MMM d, yyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.US);

        String date = entitlement.getExpiryDate();
        Date parsed;
        String output;
        try {
            parsed = inputFormat.parse(date);
            output = outputFormat.format(parsed);
            // context was captured in onCreateViewHolder, which RecyclerView calls before it binds
            // any holder it created.
            validity = (String) context.getString(R.string.entitlement_validy) + " " + output;

        }
        catch(ParseException e) {
            Log.e("OM.SubscriptionActivity", e.getMessage());
            // On a parse failure the title is still shown and the validity text is left empty.
            validity = "";
        }

        // Html.fromHtml of an empty validity string yields empty text, so a bad date shows only
        // the title.
        Spanned descriptionMsg = Html.fromHtml(description);
        Spanned validityMsg = Html.fromHtml(validity);

        SpannableStringBuilder descriptionBuilder = new SpannableStringBuilder(descriptionMsg);
        SpannableStringBuilder validityBuilder = new SpannableStringBuilder(validityMsg);

        cellLayout.descriptionView.setText(descriptionBuilder);
        cellLayout.validityView.setText(validityBuilder);

    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemPos) {

        context = viewGroup.getContext();

        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.entitlement_list_layout,
                viewGroup, false);

        // create ViewHolder

        SubscriptionViewHolder viewHolder = new SubscriptionViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Collections.sort reorders the caller's own list in place, and because that same list is
     * stored here, the rows follow the sorted order. A null list makes sort throw a
     * NullPointerException.
     */
    public void setSubscriptionList(List<SubscriptionItem> subscriptionList) {

        this.subscriptions = subscriptionList;
        Collections.sort(subscriptionList, new SubscriptionExpiryComparator(this));
    }

    /**
     * Looks up the two text views once per inflated row so binding does not repeat findViewById.
     */
    class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        RobotoTextView descriptionView;
        RobotoTextView validityView;

        private SubscriptionViewHolder(View itemLayoutView) {

            super(itemLayoutView);

            descriptionView = (RobotoTextView) itemLayoutView.findViewById(R.id.entitlement_description);
            validityView = (RobotoTextView) itemLayoutView.findViewById(R.id.entitlement_validity);
        }

    }
}
