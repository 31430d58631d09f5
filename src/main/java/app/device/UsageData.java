package app.device;

import app.usage.AppUsageEntry;
import app.usage.NetworkUsage;
import app.usage.TrafficCounters;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Snapshot of the usage dashboard. bothData, wifiSeries and cellSeries are the charts of the
 * last 7 days, the last 4 weeks and the last 6 billing periods (Wi-Fi row first, mobile second),
 * each in the unit named by mobileTxt, wifiTxt and totalTxt. activeDays is the Wi-Fi usage of the
 * current billing period in totalTxt's unit; usageTotals and trafficTotals are the mobile and the
 * Wi-Fi bytes of the period.
 */
public class UsageData implements Serializable {

    public final long lastMonthWifiBytes;
    public final long currentMonthWifiBytes;
    public final double[][] bothData;
    public final double[][] wifiSeries;
    public final double[][] cellSeries;
    public final String mobileTxt;
    public final String wifiTxt;
    public final String totalTxt;
    public final double activeDays;
    public final NetworkUsage usageTotals;
    public final TrafficCounters trafficTotals;
    public final ArrayList<AppUsageEntry> appList;
    @SuppressWarnings("rawtypes")
    public final ArrayList recentConnections;

    /**
     * An empty snapshot, before the first refresh.
     */
    public UsageData() {
        this(0, 0, new double[2][7], new double[2][4], new double[2][6], "", "", "", 0,
                new NetworkUsage(0, 0), new NetworkUsage(0, 0), new ArrayList<AppUsageEntry>(), new ArrayList<Object>());
    }

    @SuppressWarnings("rawtypes")
    public UsageData(long lastMonthWifiBytes, long currentMonthWifiBytes, double[][] weekUsage, double[][] fourWeeksUsage,
                     double[][] billingPeriodsUsage, String weekScale, String fourWeeksScale, String billingPeriodsScale,
                     double currentPeriodWifiUsage, NetworkUsage mdsUsage, NetworkUsage wifiUsage,
                     ArrayList<AppUsageEntry> appList, ArrayList recentConnections) {
        this.lastMonthWifiBytes = lastMonthWifiBytes;
        this.currentMonthWifiBytes = currentMonthWifiBytes;
        this.bothData = weekUsage;
        this.wifiSeries = fourWeeksUsage;
        this.cellSeries = billingPeriodsUsage;
        this.mobileTxt = weekScale;
        this.wifiTxt = fourWeeksScale;
        this.totalTxt = billingPeriodsScale;
        this.activeDays = currentPeriodWifiUsage;
        this.usageTotals = mdsUsage;
        this.trafficTotals = wifiUsage;
        this.appList = appList;
        this.recentConnections = recentConnections;
    }
}
