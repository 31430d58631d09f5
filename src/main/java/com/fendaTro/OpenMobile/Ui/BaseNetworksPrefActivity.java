/*
 * Base for screens that show two tables of Wi-Fi SSIDs: a preferred list and a recent list. Each
 * row is inflated from a layout, with the SSID in text1 and the SSID also stored as the tag on
 * button1. initLayout must run first, because it looks up the labels and tables that every other
 * method reads, fills both tables, and drops preferred names from the recent list. Row buttons
 * lead to onAddPreferred or onRemovePreferred, which remove the row and refresh the headers. The
 * menu add action opens a dialog whose add button stays disabled while its text is empty.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendaTro.OpenMobile.ViewUtils;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import app.autoconnect.NetworkList;
import app.autoconnect.WifiNetwork;
import app.device.Logger2;
import app.device.StringUtils;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;

public class BaseNetworksPrefActivity extends BaseActivity
{
    private static String                       TAG             = "OM.BaseNetworksPrefActivity";

    protected TableLayout                       preferredTable;
    protected TableLayout                       recentTable;
    protected ViewGroup                         container;
    protected LayoutInflater                    inflater;
    protected RobotoTextView                    preferredLabel;
    protected RobotoTextView                    recentLabel;

    /**
     * Default text for the recent header, stored by initLayout and restored once the recent table
     * has rows again.
     */
    private String                              recentLabelText;
    /* avoid setting the label again while the recent table stays non-empty */
    private boolean                             recentLabelSet = false;

    /**
     * Shows the no-recent-networks text when the recent table has no child rows, and restores
     * recentLabelText on the first call that finds rows. Otherwise it leaves the label alone. Rows
     * hidden by hideFromRecent are still children, so they keep the table non-empty here.
     */
    private void updateRecentLabel()
    {
        boolean recentTableEmpty = recentTable.getChildCount() == 0;
        // Stays false on the empty branch, so the flag is cleared and the default text is restored
        // the next time rows appear.
        boolean newState = false;

        if (recentTableEmpty)
        {
            recentLabel.setText(R.string.no_recent_networks);
        }
        else if (!recentLabelSet) // set once when changed to not empty
        {
            // restore default text
            recentLabel.setText(recentLabelText);
            newState = true;
        }
        else
        {
            return;
        }

        recentLabelSet = newState;
    }

    /**
     * Case-insensitive search of the preferred rows' text, for example "Home" matches a row
     * showing "HOME". A null ssid gives false. The loop does not stop at the first match, so each
     * matching row is logged.
     */
    final boolean hasPreferredSsid(String ssid)
    {
        boolean bFound = false;

        if (ssid != null)
        {
            int count = preferredTable.getChildCount();

            for (int i = 0; i < count; i++)
            {
                View v = preferredTable.getChildAt(i);
                if (v != null && (v instanceof TableRow))
                {
                    TableRow row = (TableRow) v;
                    TextView rtTextView = (RobotoTextView) row.findViewById(R.id.text1);

                    if (rtTextView != null)
                    {
                        String tmp = (String) rtTextView.getText();
                        if (tmp != null && tmp.equalsIgnoreCase(ssid))
                        {
                            Logger2.i(TAG, ssid, "already exists in preferred list");
                            bFound = true;
                        }
                    }
                }
            }
        }
        return bFound;
    }

    /**
     * Hides every recent row whose text equals ssid ignoring case, rather than removing it. The
     * row stays in the table with visibility GONE.
     */
    final void hideFromRecent(String ssid)
    {
        Logger2.i(TAG, "removeFromRecent");
        int count = recentTable.getChildCount();

        for (int i = 0; i < count; i++)
        {
            View v = recentTable.getChildAt(i);
            if (v != null && v instanceof TableRow)
            {
                TableRow row = (TableRow) v;
                TextView rtTextView = (RobotoTextView) row.findViewById(R.id.text1);

                if (rtTextView != null)
                {
                    String tmp = (String) rtTextView.getText();
                    if (tmp != null && tmp.equalsIgnoreCase(ssid))
                    {
                        row.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Collects the SSIDs of known networks, plus the active network when it is Wi-Fi, whose
     * requiresAuthentication() is true. Returns an empty list when there is no network list.
     */
    protected List<String> getAuthSSIDList()
    {
        List<String> authSsids = new ArrayList<String>();

        NetworkList nl = ConnectionUtil.getNetworkList();

        if (nl != null)
        {
            List<WifiNetwork> wifiNetworks = nl.getNetworkList();

            if (nl.getActiveNetwork() instanceof WifiNetwork)
            {
                wifiNetworks.add((WifiNetwork) nl.getActiveNetwork());
            }

            for (WifiNetwork network : wifiNetworks)
            {
                if (network.requiresAuthentication())
                {
                    authSsids.add(network.getSsid());
                }
            }
        }

        return authSsids;
    }

    /**
     * Same scan as getAuthSSIDList, but keeps the networks that need no authentication, so the two
     * methods split the same set of networks between them.
     */
    protected List<String> getPersonalSSIDList()
    {
        List<String> personalSsids = new ArrayList<String>();

        NetworkList nl = ConnectionUtil.getNetworkList();

        if (nl != null)
        {
            List<WifiNetwork> wifiNetworks = nl.getNetworkList();

            if (nl.getActiveNetwork() instanceof WifiNetwork)
            {
                wifiNetworks.add((WifiNetwork) nl.getActiveNetwork());
            }

            for (WifiNetwork network : wifiNetworks)
            {
                if (!network.requiresAuthentication())
                {
                    personalSsids.add(network.getSsid());
                }
            }
        }

        return personalSsids;
    }

    /**
     * Inflates one row and appends it after the table's last child. attachToRoot is false, so
     * viewGroup only supplies layout parameters and addView alone attaches the row. A null or
     * empty ssid still inflates the row but never adds it. The ssid tag on the button lets a click
     * handler tell which network the row belongs to.
     */
    protected void inflateandAddRow(int row_layoutID, ViewGroup viewGroup, String ssid, TableLayout tableLayout)
    {
        Logger2.d(TAG, "inflateandAddRow");

        if (inflater == null) inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View rowItem = inflater.inflate(row_layoutID, viewGroup, false);
        TextView tv_ssid_item = (TextView) rowItem.findViewById(R.id.text1);
        ImageButton toalter = (ImageButton) rowItem.findViewById(R.id.button1);

        if (!StringUtils.isNullOrEmpty(ssid))
        {
            tv_ssid_item.setText(ssid);
            toalter.setTag(ssid);
            tableLayout.addView(rowItem, tableLayout.getChildCount());
        }
    }

    /**
     * Order matters: the views are looked up before any rows are built, and the preferred header
     * is hidden if no preferred rows were added. notPreferredSsids is pruned before the recent
     * rows are created. Either list may be null.
     */
    protected void initLayout(List<String> preferredSsidList, String labelText, List<String> notPreferredSsids, String recentLabelText)
    {
        show(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Set label text
        preferredLabel = (RobotoTextView)findViewById(R.id.tv_preferred);
        preferredLabel.setText(labelText);

        recentLabel = (RobotoTextView)findViewById(R.id.tv_recent);
        this.recentLabelText = recentLabelText;

        preferredTable = (TableLayout) findViewById(R.id.tbllayout1);
        recentTable = (TableLayout) findViewById(R.id.tbllayout2);
        // Parent of the preferred table, passed as the layout-parameter parent for every inflated
        // row.
        container = (ViewGroup) preferredTable.getParent();

        if (preferredSsidList != null) for (String ssid : preferredSsidList)
        {
            inflateandAddRow(R.layout.preferred_ssid_item, container, ssid, preferredTable);
        }
        updatePreferredNetworkStatus();

        if (preferredSsidList != null && notPreferredSsids != null && preferredSsidList.size() > 0)
        {
            // Changes the caller's list. removeAll uses equals, so only exact-case names are
            // dropped. Example: preferred [A, B] and recent [B, C] leave only C for the recent
            // table.
            notPreferredSsids.removeAll(preferredSsidList);
        }

        if (notPreferredSsids != null) for (String ssid : notPreferredSsids)
        {
            inflateandAddRow(R.layout.recent_ssid_item, container, ssid, recentTable);
        }

        updateRecentLabel();
    }

    /**
     * v is the button inside a recent row, so its parent is the row itself. Removing the row may
     * switch the recent header to its empty text.
     */
    protected void onAddPreferred(View v)
    {
        ViewParent viewP = v.getParent();
        recentTable.removeView((View) viewP);
        updateRecentLabel();
    }

    /**
     * Ignores null or empty input, otherwise appends a preferred row. It does not consult
     * hasPreferredSsid, so duplicates are left to the caller.
     */
    protected void onAddSsid(String ssid)
    {
        if (!StringUtils.isNullOrEmpty(ssid))
        {
            Logger2.d(TAG, "onAddSsid:", ssid);
            inflateandAddRow(R.layout.preferred_ssid_item, container, ssid, preferredTable);

            // Show the preferred header again in case it was hidden
            // because there were no preferred networks
            ViewUtils.setVisibility(preferredLabel, View.VISIBLE);
        }
    }

    @Override
    protected void onMenuAdd()
    {
        super.onMenuAdd();

        // Inflated with no parent because the view is handed to the dialog builder.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_edit_text, null);
        EditText editText = (EditText) layout.findViewById(R.id.textEdit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_network));
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.add), new AddSsidDialogListener(this, editText));

        builder.setNegativeButton(getString(R.string.cancel), new DialogCancelListener(this));
        builder.create();
        // The dialog's buttons exist only once it has been shown, so getButton is called after
        // show().
        AlertDialog dialog = builder.show();

        if (dialog != null)
        {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            // The watcher only reacts to edits, so the explicit disable below sets the starting
            // state for an empty field.
            editText.addTextChangedListener(new ButtonEnablingWatcher(this, positiveButton));
            Editable curText = editText.getText();

            if (positiveButton != null && TextUtils.isEmpty(curText))
            {
                // Disable it if the EditTextDialog is empty
                positiveButton.setEnabled(false);
            }
        }

    }

    /**
     * Removes the row holding v from the preferred table, then refreshes both headers so the
     * preferred label hides when the last row goes.
     */
    protected void onRemovePreferred(View v)
    {
        ViewParent viewP = v.getParent();
        preferredTable.removeView((View) viewP);
        updateRecentLabel();
        updatePreferredNetworkStatus();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Only ever hides the label; onAddSsid makes it visible again.
     */
    protected void updatePreferredNetworkStatus()
    {
        // hide the preferred header when there are no preferred networks
        if (preferredTable.getChildCount() == 0)
        {
            ViewUtils.setVisibility(preferredLabel, View.GONE);
        }
    }
}
