/*
 * Debug screen that lists every stored Wi-Fi network with its Themis ranking details. The adapter
 * holds the network list from the network collection manager, and each row is built as HTML text
 * and colored by state. One refresh task is posted five seconds after creation, and any pending
 * run is removed in onStop. Tapping a row goes to a separate click listener.
 */
package com.fendaTro.OpenMobile.Ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaTro.OpenMobile.App;

import app.network.NetworkCollection;
import app.network.NetworkCollectionManager;
import app.policy.AuthConfig;
import app.themis.ThemisNetworkResponse;
import app.wifi.manager.WifiNetwork;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;

public class ThemisDebugActivity extends AppCompatActivity
{

    ListView networksList;
    Runnable refreshTask;
    Handler refreshHandler;

    final void loadNetworks()
    {
        NetworkCollectionManager networkManager = NetworkCollectionManager.getInstance(App.getContext());
        NetworkCollection collection = networkManager.getNetworkCollection();
        // Replaces the adapter's list reference with all networks from the collection; getCount
        // and getView read that list.
        networkAdapter.networks = collection.getAllNetworks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_themis_debug);

        networksList = (ListView) findViewById(R.id.themis_networks_list);

        loadNetworks();

        // networkAdapter is set by its field initializer when the instance is built, so it is not
        // null here even though it is declared at the end of the class.
        networksList.setAdapter(networkAdapter);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setTitle("Themis - Debug");               //ignore lint here because this is debug code
        }

        refreshTask = new ThemisDebugRefreshTask(this);
        refreshHandler = new Handler();
        // Posted once with a 5000 ms delay.
        refreshHandler.postDelayed(refreshTask, 5000);


        networksList.setOnItemClickListener(new CachedNetworksClearListener(this));

    }

    @Override
    protected void onStop()
    {
        // The null check covers a stop before onCreate has set up the handler; removing the
        // callback keeps the task from running after the screen stops.
        if (refreshHandler != null)
        {
            refreshHandler.removeCallbacks(refreshTask);
        }
        super.onStop();
    }

    class ThemisNetworkAdapter extends BaseAdapter
    {
        private ArrayList<WifiNetwork> networks;

        private ThemisNetworkAdapter()
        {
        }

        private String describeNetwork(WifiNetwork network)
        {
            StringBuilder builder = new StringBuilder();
            appendRow(builder, "SSID", network.ssid);

            List<String> bssids = NetworkCollectionManager.getInstance(App.getContext()).getAssociatedBSSIDs(network.ssid);
            StringBuilder macAddressesBuilder = new StringBuilder();
            // Each BSSID is followed by a comma, e.g. two entries give "aa,bb,", and an empty list
            // gives an empty value.
            for(String bssid : bssids)
            {
                macAddressesBuilder.append(bssid);
                macAddressesBuilder.append(",");
            }

            appendRow(builder, "MacAddress", macAddressesBuilder.toString());

            // Codes -1, 1, 100, 50 and 2 map to status labels; only 50 and 2 add the Themis detail
            // rows, and any other code adds no Status row.
            switch(network.getThemisRankingStatus())
            {
                case -1:
                    appendRow(builder, "Status", "Unknown");           //ignore lint, done for developer debugging screen.
                    break;

                case 1:
                    appendRow(builder, "Status", "In progress");
                    break;

                case 100:
                    appendRow(builder, "Status", "Fail");
                    break;

                case 50:
                    appendRow(builder, "Status", "Success");
                    appendThemisDetails(builder, network);
                    break;

                case 2:
                    appendRow(builder, "Status", "ResponseAvailable");
                    appendThemisDetails(builder, network);
                    break;
            }                               //ignore lint, done for developer debug screen

            return builder.toString();

        }

        private void appendThemisDetails(StringBuilder builder, WifiNetwork network)
        {
            appendRow(builder, "FalsePositive", (network.isThemisFalsePositiveNetwork() ? "Yes" : "No"));

            appendRow(builder, "MSS", "" + network.getThemisMinSignalLevel());

            // The AS row always shows the response JSON built from an empty list, not data from
            // this network.
            appendRow(builder, "AS", ThemisNetworkResponse.getResponseJsonString(new ArrayList<>()));

            // A null data source is shown as an empty string rather than "null".
            String dataSource = (network.getThemisDataSource() != null ? network.getThemisDataSource().toString() : "");
            appendRow(builder, "pr", "" + network.getThemisProfileRestrictedValue());
            appendRow(builder, "Source", dataSource);
        }

        private void appendRow(StringBuilder builder, String name, String value)
        {
            // Each row is a bold name, a colon, the value and an HTML line break, and getView
            // turns it into styled text with Html.fromHtml.
            builder.append(String.format("<b>%s</b> : %s<br/>", name, value));
        }

        @Override
        public int getCount()
        {
            return networks.size();
        }

        @Override
        public Object getItem(int position)
        {
            return networks.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            WifiNetwork network = networks.get(position);

            String description = describeNetwork(network);

            TextView view;

            // Recycled rows are reused as TextViews, since this adapter only ever creates
            // TextViews.
            if(convertView != null)
            {
                view = (TextView) convertView;
            }
            else
            {
                view = new TextView(ThemisDebugActivity.this);
            }
            Spanned fromHtml = Html.fromHtml(description);
            view.setText(fromHtml);

            // The false-positive check comes first, so such a network shows red even if Themis
            // also supplied its auth config; green is rgb(0,175,0).
            if(network.isThemisFalsePositiveNetwork())
            {
                 view.setBackgroundColor(Color.RED);
            }
            else if(network.authConfig != null && network.authConfig.getSource() == AuthConfig.Source.THEMIS)
            {
                view.setBackgroundColor(Color.rgb(0, 175, 0));
            }
            else
            {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            return view;
        }
    }

    /**
     * Built when the activity instance is created, before onCreate runs.
     */
    ThemisNetworkAdapter networkAdapter = new ThemisNetworkAdapter();
}
