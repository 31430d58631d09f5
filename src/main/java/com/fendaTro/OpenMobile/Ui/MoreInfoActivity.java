/*
 * Shows an information screen with three text blocks: license texts built once in onCreate, and
 * directory and entitlement details rebuilt on every onResume. The directory block depends on the
 * activation state read from ActivationState, listing each network directory with its version when
 * activated and a status phrase otherwise. Entitlements are shown only when the app is activated
 * and DirectoryManager reports both entitlements enabled and a beta customer; the entitlement text
 * is assembled as HTML and converted with Html.fromHtml.
 */
package com.fendaTro.OpenMobile.Ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.sollevel.entitlements.Entitlement;
import com.sollevel.entitlements.EntitlementEngine;

import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.policy.NetworkDirectory;

import de.telekom.gca.R;

import java.util.List;

public class MoreInfoActivity extends BaseActivity {
    private RobotoTextView directoryView;
    private RobotoTextView entitlementView;
    private RobotoTextView licenseView;

    /**
     * Builds an HTML string that starts with the bold entitlement heading and appends one block
     * per active entitlement.
     */
    private void showEntitlements() {
        String entitlement = getString(R.string.moreinfo_entitlement);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("<b>").append(entitlement).append("</b>");
        // state 2: app activated
        if (ActivationState.getInstance(getApplicationContext()).getAppActivatedState() == 2 &&
                    DirectoryManager.getInstance(getApplicationContext()).isEntitlementEnabled() && DirectoryManager.getInstance(getApplicationContext()).isBetaCustomer()) {
            // The view is only ever made visible here, so when the conditions fail its visibility
            // is whatever the layout or an earlier call left.
            entitlementView.setVisibility(View.VISIBLE);
            List<Entitlement> mEntitlementList = EntitlementEngine.getInstance(getApplicationContext()).getAllEntitlementList();
            // An empty list shows the no-entitlements text; a non-empty list with no active
            // entries shows just the heading.
            if (mEntitlementList.size() > 0) {
                for (Entitlement entitlements : mEntitlementList) {
                    if(entitlements.isActive()) {
                        String title = entitlements.getTitle();
                        String startedAt = entitlements.getStartedAt();
                        String expireOn = entitlements.getExpireOn();
                        // The pack value is printed in binary and left-padded to at least 16
                        // digits, e.g. 5 gives "101" and then "0000000000000101"; longer values
                        // are left as they are.
                        String networkpackvalue = Long.toBinaryString(entitlements.getNetworkPackValue());
                        while ( networkpackvalue.length() < 16 ) {
                            networkpackvalue = "0" + networkpackvalue;
                        }
                        String build = "";
                        build += "<br><b>Title:</b> ";
                        build += title;
                        build += "<br><b>Start Date:</b> ";
                        build += startedAt;
                        build += "<br><b>Expiry Date:</b> ";
                        build+= expireOn;
                        build += "<br><b>Network Pack Value:</b> ";
                        build += networkpackvalue;
                        build += "<br>";

                        sb.append("<br>").append(build);
                    }
                }

                // Html.fromHtml turns the br and b tags into line breaks and bold spans.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(sb.toString()));
                entitlementView.setText(spannableStringBuilder);
            }
            else {
                entitlementView.setText(R.string.moreinfo_no_entitlements);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moreinfo_activity);
        setTitle(R.string.more_info);

        directoryView = (RobotoTextView) findViewById(R.id.moreinfo_directory);
        entitlementView = (RobotoTextView) findViewById(R.id.moreinfo_entitlement);
        licenseView = (RobotoTextView) findViewById(R.id.more_info_license);

        Spanned open_source_license = null;
        Spanned openvpn_license = null;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Both license bodies are string resources holding HTML, joined into one block.
        open_source_license = Html.fromHtml(getString(R.string.license_body));
        openvpn_license = Html.fromHtml(getString(R.string.openvpn_license_body));

        if (open_source_license != null)
            sb.append(open_source_license);
        if (openvpn_license != null)
            sb.append(openvpn_license);

        if (sb.length() > 0) {
            // LinkMovementMethod makes links inside the license HTML clickable.
            licenseView.setMovementMethod(new LinkMovementMethod());
            licenseView.setText(sb);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String directory = getString(R.string.moreinfo_directory);
        final StringBuilder sb = new StringBuilder(directory);

        // state 2: app activated, state 3: suspended
        if (ActivationState.getInstance(getApplicationContext()).getAppActivatedState() == 2) {
            // Each directory adds a line like "\nID [VERSION]"; with the extra "\n" appended
            // before it, a blank line separates the heading from the list.
            String directoryList = "";
            for (NetworkDirectory dir : DirectoryManager.getInstance(getApplicationContext()).getDirectoryXmlList())
                directoryList += "\n" + dir.getId() + " [" + dir.getVersion() + "]";
            sb.append("\n").append(directoryList);
        } else {

            // Any state other than 2 or 3 is reported as not activated.
            if (ActivationState.getInstance(getApplicationContext()).getAppActivatedState() == 3)
                sb.append(" ").append(getString(R.string.aca_suspended));
            else
                sb.append(" ").append(getString(R.string.moreinfo_unactivated));
        }

        int defaultColor = getResources().getColor(R.color.ab_title_txt_color);
        // Color and bold are applied only to the heading span, from 0 to the heading's length,
        // leaving the list or status text in the default style.
        ViewUtils.setSpannableColor(directoryView, sb.toString(), defaultColor, 0, directory.length());
        ViewUtils.setSpannableStyle(directoryView, sb.toString(), Typeface.BOLD, 0, directory.length());

        // hide/show entitlement info
        showEntitlements();
    }
}
