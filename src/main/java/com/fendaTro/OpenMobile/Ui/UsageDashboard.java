/*
 * Fills a swipeable data usage screen from one UsageData snapshot: a usage meter, a usage chart, a
 * per-app list and a recent-connection list. applyUsageData is the single path that fills them. It
 * runs on the intent's "data" extra at creation and on the tracker's current data at each resume.
 * A receiver for usage broadcasts is registered only while the screen is resumed. Pre-Froyo
 * devices skip the meter, chart and app list, and WiFi-only mode hides the meter. menuItemId
 * tracks which extra options item is shown as the user swipes between views.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fendaTro.OpenMobile.Ui.roboto.RobotoButtonView;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;
import com.fendaTro.OpenMobile.Ui.view.AppUsageAdapter;
import com.fendaTro.OpenMobile.Ui.view.UsageConnectionAdapter;
import com.fendaTro.OpenMobile.Ui.view.UsageGraphView;
import com.fendaTro.OpenMobile.Ui.view.UsageMeterView;
import com.fendaTro.OpenMobile.Ui.view.UsageViews;
import com.fendaTro.OpenMobile.Ui.view.ViewIndicator;

import app.core.device.DayMath;
import app.device.UsageData;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.usage.AppUsageEntry;
import app.usage.DateUtils;
import app.usage.NetworkUsage;
import app.usage.TrafficCounters;
import app.usage.UsageTracker;
import app.policy.ConnectionRecord;

import de.telekom.gca.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UsageDashboard extends BaseActivity implements UsageViews.ViewChangeListener {

    /**
     * Totals from the last applied snapshot; null until applyUsageData has run, and read by
     * getUsagePercent.
     */
    private NetworkUsage usageTotals;
    /**
     * Cleared in WiFi-only mode, where the meter region is hidden instead of filled.
     */
    private boolean showMeter = true;
    /**
     * Id of the options item currently shown: 0 for none, 16 on the dashboard view outside
     * WiFi-only mode, 32 for the clear option on the connections view.
     */
    private int menuItemId = 0;

    /**
     * Registered with the local broadcast manager only between onResume and onPause.
     */
    private BroadcastReceiver usageReceiver = new UsageDataReceiver(this);

    /**
     * Counts only usageTotals, not the traffic counters, and returns 0 for a zero limit rather
     * than dividing by it; e.g. 750,000,000 bytes used against a 1,000,000,000-byte limit gives
     * 75.0.
     */
    private double getUsagePercent() {
        double used = usageTotals.getTotalBytes();
        double limit = ActiveProfileManager.getInstance(getApplicationContext()).getMdsUsageLimitBytes();
        return limit == 0 ? 0.0: used / limit * 100.0;
    }

    void applyUsageData(UsageData usageData) {
        if (usageData == null) {
            return;
        }

        ActivationState state = ActivationState.getInstance(getApplicationContext());

        // Chart type 1 is used in WiFi-only mode and 2 otherwise, and is handed to the graph
        // view's initView.
        int chartType;
        if (state.isWiFiOnly()) {
            showMeter = false;
            chartType = 1;
        } else {
            showMeter = true;
            chartType = 2;
        }

        UsageViews views = (UsageViews) findViewById(R.id.usage_views);
        // The views are cleared and rebuilt on every call, so repeated updates do not stack them.
        views.removeAllViews();

        double[][] mobileData = new double[2][7];
        double[][] dailyNwData = new double[2][4];
        double[][] weeklyNwData = new double[2][6];
        new ArrayList<>();
        new ArrayList<>();

        double activeDays = usageData.activeDays;
        double[][] bothData = usageData.bothData;
        double[][] wifiSeries = usageData.wifiSeries;
        double[][] cellSeries = usageData.cellSeries;
        ArrayList<ConnectionRecord> recentConnections = usageData.recentConnections;
        String mobileTxt = usageData.mobileTxt;
        String wifiTxt = usageData.wifiTxt;
        String totalTxt = usageData.totalTxt;
        ArrayList<AppUsageEntry> appList = usageData.appList;
        usageTotals = usageData.usageTotals;
        TrafficCounters trafficTotals = usageData.trafficTotals;

        views.setViews(state.isPreFroyo(), state.isWiFiOnly(), activeDays, totalTxt);
        views.setViewChangeListener(this);
        views.setHorizontalScrollBarEnabled(false);
        views.setVerticalScrollBarEnabled(false);

        ViewIndicator indicator = (ViewIndicator) findViewById(R.id.usage_view_indicator);
        // On small screens the page indicator is hidden and is also never attached to the views
        // below; pre-Froyo devices hide it as well.
        if (isSmallScreen()) {
            indicator.setVisibility(View.GONE);
        }
        // Pre-Froyo devices get no chart setup, meter, chart data or app list; only the connection
        // list further down is filled for them.
        if (state.isPreFroyo()) {
            indicator.setVisibility(View.GONE);
        } else {
            if (!isSmallScreen()) {
                views.setViewIndicator(indicator);
            }
            UsageGraphView sliderChart = (UsageGraphView) findViewById(R.id.usage_graph);
            sliderChart.initView(chartType, 0);

            // The one-week range starts selected, matching the first case handled in onUsageClick.
            Button button = (RobotoButtonView) findViewById(R.id.btn_oneWeek);
            if (button != null) {
                button.setSelected(true);
            }
        }

        if (!state.isPreFroyo()) {
            // The limit is shown with one decimal in the default locale, followed by the unit
            // string for the stored unit.
            String limitStr = String.format("%.1f",
                    ActiveProfileManager.getInstance(getApplicationContext()).getMdsUsageLimit())
                    + UsageTracker.getUnitString(ActiveProfileManager.getInstance(getApplicationContext()).getMdsUsageUnit());
            // The app list total adds the traffic counters to usageTotals, while the meter text
            // and percentage use usageTotals alone.
            long totalBytes = usageTotals.getTotalBytes()
                    + trafficTotals.getTotalBytes();
            String usageStr = UsageTracker
                    .getBytesString(usageTotals
                            .getTotalBytes());
            // Both the meter sub-heading and the app list heading start from the billing date;
            // days remaining count to the current month's last day.
            Date startDate = DateUtils.getBillingDate(getApplicationContext());
            Date endDate = DateUtils.getCurrentMonthLastDay(getApplicationContext());
            if (showMeter) {
                updateMeter(usageStr, limitStr, getUsagePercent(), startDate, endDate);
            } else {
                findViewById(R.id.usage_meter_region)
                        .setVisibility(View.GONE);
            }

            // The chart is anchored on the current time, not on the billing date.
            Date startDate1 = new Date();
            UsageGraphView sliderChart = (UsageGraphView) findViewById(R.id.usage_graph);
            sliderChart.setUsageData(startDate1, bothData,
                    wifiSeries, cellSeries, mobileTxt, wifiTxt, totalTxt);
            updateAppList(startDate, appList, totalBytes);
        }

        // Runs on every path, including pre-Froyo.
        updateConnectionList(recentConnections);

    }

    private void updateMeter(String mbUsed, String mbLimit, double percentage,
                             Date startDate, Date lastDate) {

        Resources res = getResources();
        // Counted from now to the last day; the same number picks the plural form and fills it, so
        // 1 selects the singular text.
        int daysRemaining = DayMath.daysBetween(new Date(), lastDate);
        final java.text.DateFormat startDateFormat= java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        RobotoTextView msh = (RobotoTextView) findViewById(R.id.usage_meter_sub_heading_id);
        RobotoTextView used = (RobotoTextView) findViewById(R.id.usage_meter_usage_id);
        RobotoTextView limit = (RobotoTextView) findViewById(R.id.usage_meter_limit_id);
        RobotoTextView remaining = (RobotoTextView) findViewById(R.id.usage_meter_remaining_id);

        msh.setText(String.format(res.getString(R.string.usage_meter_sub_heading),
               startDateFormat.format(startDate)));
        used.setText(mbUsed);
        limit.setText(mbLimit);
        remaining.setText(res.getQuantityString(
                R.plurals.usage_meter_days_remaining, daysRemaining, daysRemaining));
        UsageMeterView meterView = (UsageMeterView) findViewById(R.id.usage_meter);

        // The meter takes a fraction, so 75.0 percent becomes 0.75; the true flag is passed along
        // with it.
        meterView.setPercentage(percentage / 100.0, true);
    }

    private void updateConnectionList(ArrayList<ConnectionRecord> recList) {
        ListView list = (ListView) findViewById(R.id.usage_connection_list);
        // A new adapter replaces the old one each time, so the list shows only the latest records.
        UsageConnectionAdapter conAdapter = new UsageConnectionAdapter(recList, this);
        list.setAdapter(conAdapter);
    }

    private void updateAppList(Date startDate, ArrayList<AppUsageEntry> appList, long totalBytes) {
        ListView list = (ListView) findViewById(R.id.usage_app_list);
        // The combined total from applyUsageData goes to the adapter and is also shown in the
        // total field.
        AppUsageAdapter appAdapter = new AppUsageAdapter(appList, this, totalBytes);
        list.setAdapter(appAdapter);
        final java.text.DateFormat startDateFormat= java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        Resources res = getResources();
        String subHeading = String.format(res.getString(R.string.usage_meter_sub_heading),
                startDateFormat.format(startDate));
        TextView total = (TextView) findViewById(R.id.total_usage);
        total.setText(UsageTracker.getBytesString(totalBytes));
        TextView headingText =  (TextView) findViewById(R.id.app_usage_subheading);
        headingText.setText(subHeading);
    }

    /**
     * Uses the default display's height in pixels; anything under 400 counts as small, so 320 is
     * small and 480 is not.
     */
    private boolean isSmallScreen() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d.getHeight() < 400) {
            return true;
        }
        return false;
    }
    /**
     * Clears the stored records first, then detaches the adapter so the list shows nothing.
     */
    public void clearRecentConnections() {
        UsageTracker.getInstance(getApplicationContext())
                .clearRecentConnectionRecords();
        ListView list = (ListView) findViewById(R.id.usage_connection_list);
        list.setAdapter(null);
    }

    @Override
    protected void onClear() {
        // After clearing, item 32 is hidden and menuItemId reset, so the app usage branch of
        // onViewChanged does not hide it again.
        clearRecentConnections();
        hideMenuItem(32);
        menuItemId=0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.option_usage_meter);
        setContentView(R.layout.data_usage_main);

        ActivationState state = ActivationState
                .getInstance(getApplicationContext());

        // Outside WiFi-only mode item 16 is shown from the start, as onViewChanged does for the
        // dashboard view.
        if (!state.isWiFiOnly()) {
            menuItemId = 16;
            show(menuItemId);
        }

        Intent launchIntent = getIntent();
        if (launchIntent != null) {

            // The extra is optional; onResume runs afterwards and applies the tracker's current
            // data anyway, rebuilding what this call built.
            UsageData data = (UsageData) launchIntent.getSerializableExtra("data");
            if (data != null) {
                applyUsageData(data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no update reaches a paused screen.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(usageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while paused are missed, so the tracker's current data is applied
        // directly after registering.
        IntentFilter filter = new IntentFilter(UsageTracker.ACTION_USAGE_DATA);
        Context context = getApplicationContext();
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(usageReceiver,filter);

        UsageTracker usageTracker = UsageTracker.getInstance(context);
        applyUsageData(usageTracker.getData());

    }

    /**
     * The chart is told about any clicked view, then exactly one of the four range buttons is
     * marked selected; a view matching none of them changes no selection.
     */
    public void onUsageClick(View v) {
        Button btn_oneWeek = (RobotoButtonView) findViewById(R.id.btn_oneWeek);
        Button btn_fourWeeks = (RobotoButtonView) findViewById(R.id.btn_fourWeeks);
        Button btn_threeMonths = (RobotoButtonView) findViewById(R.id.btn_threeMonths);
        Button btn_sixMonths = (RobotoButtonView) findViewById(R.id.btn_sixMonths);
        UsageGraphView sliderChart = (UsageGraphView) findViewById(R.id.usage_graph);

        if (sliderChart != null) {
            sliderChart.updateChartType(v);
            if (btn_oneWeek == v) {
                btn_oneWeek.setSelected(true);
                btn_fourWeeks.setSelected(false);
                btn_threeMonths.setSelected(false);
            } else if(btn_fourWeeks == v) {
                btn_oneWeek.setSelected(false);
                btn_fourWeeks.setSelected(true);
                btn_threeMonths.setSelected(false);
            } else if(btn_threeMonths == v) {
                btn_oneWeek.setSelected(false);
                btn_fourWeeks.setSelected(false);
                btn_threeMonths.setSelected(true);
            } else {
                // The six-month case sets its own flags and returns; the other three fall through
                // to clear the six-month button below.
                if(btn_sixMonths == v){
                    btn_oneWeek.setSelected(false);
                    btn_fourWeeks.setSelected(false);
                    btn_threeMonths.setSelected(false);
                    btn_sixMonths.setSelected(true);
                }
                return;
            }
            // Reached only for the one-week, four-week and three-month cases.
            btn_sixMonths.setSelected(false);
        }
    }

    // Listen to the view change events to update the options menu and titles
    // when swiping between different usage views
    @Override
    public void onViewChanged(int swipedViewId) {

        // An unknown view id keeps the usage meter title.
        int titleId = R.string.option_usage_meter;
        if (swipedViewId == R.id.data_usage_dashboard_layout) {
            titleId = R.string.option_usage_meter;

            ActivationState state = ActivationState.getInstance(getApplicationContext());
            if (!state.isWiFiOnly()) {
                menuItemId = 16;
                show(menuItemId);
            }

        } else if (swipedViewId == R.id.usage_activity_layout) {
            titleId = R.string.app_usage_heading;
            // Hides whichever item is showing, 16 or 32, when the app usage view comes up.
            if (menuItemId != 0) {
                hideMenuItem(menuItemId);
                menuItemId = 0;
            }

        } else if (swipedViewId == R.id.usage_connections_layout) {
            titleId = R.string.recent_connection_heading;

            // only shows clear option if there are connection records

            if (!UsageTracker.getInstance(getApplicationContext())
                    .isRecentConnectionsEmpty()) {
                // With no records, menuItemId keeps whatever value it had.
                menuItemId = 32;
                show(menuItemId);
            }


        }
        setTitle(titleId);
    }

}
