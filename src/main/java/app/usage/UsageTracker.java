/*
 * Records data traffic per network and per app, and builds chart-ready usage summaries from it. A
 * single instance, created on the first getInstance call, reads the OS traffic counters every 60
 * seconds through pollHandler while the screen is on. Each reading passes through process into the
 * app and network usage databases and, for mobile traffic, into the cap tracker. Connectivity,
 * screen and shutdown events arrive through the event bus and switch the network being counted,
 * pause or resume polling, or flush buffered counters. getData serves a cached UsageData and
 * rebuilds it on a background thread through refreshData, which ends with a local broadcast.
 */
package app.usage;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import app.device.Logger2;
import app.device.NamedThread;
import app.device.StringUtils;
import app.device.UsageData;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.wifi.manager.ConnectionManager;
import app.core.AppStrings;
import app.core.state.ConnectionState;
import app.core.db.AppUsageDb;
import app.core.db.NetworkUsageDb;
import app.core.db.RecentConnectionDb;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.wifi.mds.MdsConnectionHelper;

import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.OMShutdownEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UsageTracker {

    private static final String LOG_TAG = "OM.UsageHelper";
    /**
     * Sentinel kept in the last date, hour and billing-date strings until the first reading;
     * process and writeCounters compare against it to tell a first run from a real boundary.
     */
    private final String defaultName = "undefined";
    private final Context context;
    public static final String ACTION_USAGE_DATA = "com.fendaTro.OpenMobile.ACTION_USAGE_DATA_REFRESHED";
    /**
     * Action of the local broadcast sent at the end of each refreshData; it starts as
     * ACTION_USAGE_DATA, but it is public and not final, so it can be replaced before a refresh.
     */
    public static String usageRefreshAction = ACTION_USAGE_DATA;
    final NetworkUsageDb networkDb;
    final AppUsageDb appDb;
    final RecentConnectionDb recentConnectionDb;
    private CapTracker capTracker;
    private TrafficCounters trafficCounters;
    private NamedThread refreshThread;
    private ConnectivityListener connectivityListener;
    private ScreenListener screenListener;
    private ShutdownListener shutdownListener;
    private UnitScaler unitScaler;
    private UsageData usageData;
    /**
     * Per-app counters from the most recent process call; writeCounters hands them to the app
     * database, and the field stays null until the first reading.
     */
    private ArrayList<AppUsageRecord> appUsageList;
    /**
     * Wall-clock time the cached usageData was last rebuilt; getData checks it against a 15-second
     * window.
     */
    private long lastRefreshMillis;
    /**
     * Network type that counters are charged to on connectivity changes; it is replaced only after
     * the old network's traffic has been processed.
     */
    private String currentNetworkType;
    private String remoteProcessName;
    /**
     * Date of the last processed reading; buffered counters are written to the databases under
     * this day when the hour changes or on shutdown.
     */
    private String lastDateString = defaultName;
    /**
     * Date-and-hour of the last processed reading; any change makes process write records and run
     * the hourly checks.
     */
    private String lastHourString = defaultName;
    /**
     * Billing start date last applied to the cap tracker; a different value means a new billing
     * period has begun.
     */
    private String lastBillingDateString = defaultName;
    /**
     * Together with mdsConnected, picks which network each timer reading is charged to; only
     * updateConnectionState changes them, and wifi is checked first when both are set.
     */
    private boolean wifiConnected = false;
    private boolean mdsConnected = false;

    // UI units
    private static String byteUnit;
    /**
     * These labels are static so the static formatting methods can use them; they are null until
     * the first instance loads them, and refreshData reloads them from resources on each refresh.
     */
    private static String kilobyteUnit;
    private static String megabyteUnit;
    private static String gigabyteUnit;
    private static String terabyteUnit;
    private static String petabyteUnit;
    private static String exabyteUnit;
    private static String zetabyteUnit;

    /**
     * Orders records by total bytes, largest first, because b is compared against a.
     */
    private Comparator<AppUsageRecord> appUsageComparator = new Comparator<AppUsageRecord>() {
         public int compare(AppUsageRecord a, AppUsageRecord b) {
             return Long.compare(b.getTotalBytes(), a.getTotalBytes());
         }
    };

    /**
     * Lazily created singleton; the context from the first call is kept by the instance, and the
     * arguments of later calls are ignored.
     */
    private static UsageTracker instance;
    public static UsageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new UsageTracker(context);
        }
        return instance;
    }
    
    private UsageTracker(Context context) {
        this.context = context;
        unitScaler = new UnitScaler(context);

        appDb = AppUsageDb.getInstance(context);
        networkDb = NetworkUsageDb.getInstance(context);
        recentConnectionDb = RecentConnectionDb.getInstance(context);
        capTracker = new CapTracker(context);

        byteUnit = this.context.getResources().getString(AppStrings.bite);
        kilobyteUnit = this.context.getResources().getString(AppStrings.kilobyte);
        megabyteUnit = this.context.getResources().getString(AppStrings.megabyte);
        gigabyteUnit = this.context.getResources().getString(AppStrings.gigabyte);
        terabyteUnit = this.context.getResources().getString(AppStrings.terabyte);
        petabyteUnit = this.context.getResources().getString(AppStrings.petabyte);
        exabyteUnit = this.context.getResources().getString(AppStrings.exabyte);
        zetabyteUnit = this.context.getResources().getString(AppStrings.zetabyte);

        usageData = new UsageData();

        // Stays empty when neither network is up, so saveCountersForCurrentNetwork and
        // processCurrentCounters do nothing until a connectivity event sets a type.
        currentNetworkType = "";
        // Initial network used to write counters.
        try {
            // These locals shadow the fields, which are set through updateConnectionState; wifi is
            // checked first and takes precedence. Any failure is logged and leaves both flags
            // false.
            boolean wifiConnected = ConnectionManager.getsInstance(context).isConnected();
            boolean mdsConnected = MdsConnectionHelper.isMdsConnected(this.context);

            if (wifiConnected) {
                currentNetworkType = "wifi";
                updateConnectionState(currentNetworkType, ConnectionState.ONLINE);
            } else if (mdsConnected) {
                currentNetworkType = "mobile";
                updateConnectionState(currentNetworkType, ConnectionState.ONLINE);
            }
        } catch (Exception e) {
            Logger2.e(LOG_TAG, e.getMessage());
        }

        // Processes with this name are skipped when per-app traffic is collected.
        remoteProcessName = this.context.getPackageName() + ":remote";

        trafficCounters = new TrafficCounters();
        // Takes a first OS reading before the listeners and the timer can run, so they find a
        // filled counter object.
        trafficCounters.updateFromOs();

        connectivityListener = new ConnectivityListener();
        screenListener = new ScreenListener();
        shutdownListener = new ShutdownListener();
        EventBus.getInstance().subscribe(OMConnectivityEvent.class, connectivityListener);
        EventBus.getInstance().subscribe(OMScreenEvent.class, screenListener);
        EventBus.getInstance().subscribe(OMShutdownEvent.class, shutdownListener);

        // Comes after the database setup because it queries MDS usage for the current billing
        // period.
        initCapParams(context);

        // Arms the first 60-second tick; each tick then re-arms the next.
        startPolling();
    }

    private class ConnectivityListener extends EventSubscriber<OMConnectivityEvent> {
        @Override
        public void onEvent(OMConnectivityEvent event) {
            if (event != null) {
                ConnectionState connectionState = event.getConnectionState();
                String nwType = event.getNetworkType();
                // The flags are updated for every event, disconnects included, so the timer stops
                // charging a network that has gone.
                UsageTracker.this.updateConnectionState(nwType, connectionState);

                boolean wifiState = isWifiConnected(nwType, connectionState);
                boolean mdsState = isMobileOnline(nwType, connectionState);

                // The order matters: traffic read so far is processed against the old
                // currentNetworkType, only then is the type switched, and the current counters are
                // stored as the new network's starting point. Mobile counts only when ONLINE, wifi
                // when CONNECTED or ONLINE.
                if (wifiState || mdsState) {
                    processCurrentCounters(context);
                    setCurrentNetworkType(nwType);
                    saveCountersForCurrentNetwork();
                }
            }
        }
    }

    private class ScreenListener extends EventSubscriber<OMScreenEvent> {
        @Override
        public void onEvent(OMScreenEvent event) {
            if (event != null) {
                // Screen on takes a reading at once to cover the paused time, then re-arms the
                // timer; screen off removes the pending tick, so no readings happen while the
                // screen is off.
                if(event.isScreenOn()) {
                    UsageTracker.this.updateTrafficStats();
                    UsageTracker.this.startPolling();
                } else {
                    UsageTracker.this.stopPolling();
                }
            }
        }
    }

    private class ShutdownListener extends EventSubscriber<OMShutdownEvent> {
        @Override
        public void onEvent(OMShutdownEvent event) {
            Logger2.i(LOG_TAG, "write counters");
            // Flushes buffered counters under the last processed date; it does nothing if no
            // reading has been processed yet.
            UsageTracker.this.writeCounters();
        }
    }

    private void initCapParams(Context context) {
        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(context);
        // reset is false, so warnings already raised are kept at startup.
        setMdsCapParams(profileManager.isMdsUsageWarningEnabled(), profileManager.getMdsUsageLimitBytes(), profileManager.getMdsUsageStartDate(), false);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance; its only
     * message, what 1, is the poll tick.
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 1) {  // 1 = timer
                if (trafficCounters == null) {
                    return;
                }
                trafficCounters.updateFromOs();

                // The reading is charged to wifi if that flag is set, or else to mobile; with
                // neither flag set the counters are read but nothing is recorded.
                if (wifiConnected) {
                    process(trafficCounters, null);
                } else if (mdsConnected) {
                    process(null, trafficCounters);
                }

                // Re-arms the next tick, which makes the timer a 60-second loop until stopPolling
                // removes it.
                startPolling();
            }
        }
    };

    final void startPolling() {
        Logger2.i(LOG_TAG, "polling - Traffic stats");
        // The hasMessages check keeps at most one pending tick, so repeated screen-on events
        // cannot stack timers.
        if (pollHandler != null && !pollHandler.hasMessages(1)) {
            pollHandler.sendEmptyMessageDelayed(1, 60 * 1000);
        }
    }

    private void stopPolling() {
        if (pollHandler != null && pollHandler.hasMessages(1)) {
            Logger2.i(LOG_TAG, "stop poll - Traffic stats");
            pollHandler.removeMessages(1);
        }
    }

    private boolean isWifiConnected(String networkType, ConnectionState connectionState) {
        return AccessProcedureUtil.isWiFiType(networkType) && (connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.ONLINE);
    }

    private boolean isMobileOnline(String networkType, ConnectionState connectionState) {
        return AccessProcedureUtil.isMobileType(networkType) && connectionState == ConnectionState.ONLINE;
    }

    private void updateConnectionState(String networkType, ConnectionState connectionState)
    {
        // Any state other than CONNECTED or ONLINE clears the flag of its network type, or both
        // flags for another type. WiFi sets wifi and clears mobile, and mobile sets mobile and
        // clears wifi. A connected state on another network type leaves both flags unchanged.
        if (connectionState != ConnectionState.CONNECTED && connectionState != ConnectionState.ONLINE) {
            if (!AccessProcedureUtil.isMobileType(networkType)) {
                wifiConnected = false;
            }
            if (AccessProcedureUtil.isWiFiType(networkType)) {
                return;
            }
        } else {
            if (AccessProcedureUtil.isWiFiType(networkType)) {
                wifiConnected = true;
            } else if (AccessProcedureUtil.isMobileType(networkType)) {
                mdsConnected = true;
                wifiConnected = false;
                return;
            } else {
                return;
            }
        }
        // Reached for a non-connected state on a non-WiFi type and for a connected WiFi state;
        // both cases clear the mobile flag.
        mdsConnected = false;
    }

    /**
     * Returns the cached UsageData at once. If it is more than 15 seconds old and no refresh
     * thread is alive, a new thread runs refreshData; callers learn of the fresh data from the
     * usageRefreshAction broadcast. Being synchronized, two callers cannot both start a thread.
     */
    public synchronized UsageData getData() {
        Logger2.i(LOG_TAG, "getData");
        if (System.currentTimeMillis() - lastRefreshMillis > 15000 && (refreshThread == null || refreshThread.isAlive() == false)) {
            Logger2.i(LOG_TAG, "getData: calling refreshData()");
            refreshThread = new NamedThread(new Runnable() {
                public void run() {
                    refreshData();
                }
            });
            refreshThread.start();
        } else {
            Logger2.i(LOG_TAG, "getData: returning cache");
        }
        return usageData;
    }

    public void refreshData()
    {
        // Flushes counters first, so the queries below include the latest readings.
        writeCounters();
        reloadUnitStrings();

        long month0 = getLastMonthUsage("WiFi");
        long month1 = getCurrentMonthUsage("WiFi");
        double[] charges0 = getLast6BillingPeriodsUsage("WiFi");
        double[] charges1 = getLast6BillingPeriodsUsage("MDS");
        double[] usage0 = getLast7DaysUsage("WiFi");
        double[] usage1 = getLast7DaysUsage("MDS");
        double[] summary0 = getLast4WeeksUsage("WiFi");
        double[] summary1 = getLast4WeeksUsage("MDS");

        // Each chart group pairs the WiFi row with the MDS row, so both series share one scale and
        // are drawn in the same unit.
        double[][] usage = {usage0, usage1};
        double[][] summary = {summary0, summary1};
        double[][] charges = {charges0, charges1};

        // The scale is chosen from both rows together; doConversion then rewrites the arrays for
        // that scale.
        String usageScale = unitScaler.getScaleForData(usage);
        String summaryScale = unitScaler.getScaleForData(summary);
        String chargesScale = unitScaler.getScaleForData(charges);

        unitScaler.doConversion(usage, usageScale);
        unitScaler.doConversion(summary, summaryScale);
        unitScaler.doConversion(charges, chargesScale);

        ArrayList recentConnections = new ArrayList();
        List<?> tmpList = recentConnectionDb.getRecentConnections();
        for (Object conn : tmpList) {
            recentConnections.add(conn);
        }

        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(context);
        int billingPeriodStart = profileManager.getMdsUsageStartDate();
        String billingPeriodStartStr = DateUtils.getStartBillingDateString(billingPeriodStart);
        String todayStr = DateUtils.getCurrentDateString();

        // Spans the current billing period up to today; the sum of both networks is the total that
        // the app list is padded up to.
        NetworkUsage mdsUsage = getNetworkUsage(billingPeriodStartStr, todayStr, "MDS");
        NetworkUsage wifiUsage = getNetworkUsage(billingPeriodStartStr,todayStr, "WiFi");
        long totalUsage =  mdsUsage.getTotalBytes() + wifiUsage.getTotalBytes();

        // get app usage entries and then map over
        ArrayList<AppUsageRecord> appUsageTableList = getModifiedAppUsage(billingPeriodStartStr,todayStr,totalUsage,context.getString(AppStrings.app_usage_other));
        
        ArrayList<AppUsageEntry> tmpAppUsages = new ArrayList<AppUsageEntry>();
        // A failure while mapping is logged and keeps the entries added before it.
        try {
            for (AppUsageRecord app : appUsageTableList) {
                tmpAppUsages.add(new AppUsageEntry(app.getAppName(), app.getTotalBytes()));
            }
        } catch (Exception e) {
            Logger2.e(LOG_TAG, "Exception" + e.getMessage());
        }

        // The new UsageData is swapped in under the same lock as getData, and the broadcast
        // follows the swap so listeners read the new object.
        synchronized (this) {
            usageData = new UsageData(month0,
                    month1,
                    usage,
                    summary,
                    charges,
                    usageScale,
                    summaryScale,
                    chargesScale,
                    charges0[charges0.length - 1],
                    mdsUsage,
                    wifiUsage,
                    tmpAppUsages,
                    recentConnections);
            lastRefreshMillis = System.currentTimeMillis();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(usageRefreshAction));
    }

    /**
     * Builds four 7-day windows walking back from today, newest last: the first pass fills index 3
     * from seven days back up to today, the next fills index 2, and so on. Neighbouring windows
     * share a boundary date, and each is queried with the end-inclusive variant.
     */
    private double[] getLast4WeeksUsage(String type) {
        Logger2.i(LOG_TAG, "last 4 weeks of " + type);
        Calendar date = Calendar.getInstance();
        double[] usage = new double[4];
        for (int i=0,j=4; i<4; i++) {
            j--;
            long total = 0;
            String end = DateUtils.getFormattedString(date);
            date.add(Calendar.DATE, -7);
            String start = DateUtils.getFormattedString(date);
            total = getNetworkUsageIncludeEndOnly(start, end, type).getTotalBytes();
            usage[j] = (double)total;
        }
        return usage;
    }

    /**
     * Returns six billing-period totals, oldest first; index 5 is the current period from its
     * start string up to today. Each older period runs from the billing day of the month before up
     * to the start of the following period, queried with the start-inclusive variant. Example with
     * billing day 15: index 4 spans the 15th of the previous month up to the current period's
     * start, and index 3 the month before that.
     */
    private double[] getLast6BillingPeriodsUsage(String type) {
        Logger2.i(LOG_TAG, "last 6 billing periods of " + type);
        double[] usage = new double[6];

        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(context);
        int billingPeriodStart = profileManager.getMdsUsageStartDate();
        String billingPeriodStartStr = DateUtils.getStartBillingDateString(billingPeriodStart);
        String todayStr = DateUtils.getCurrentDateString();
        NetworkUsage tmp = getNetworkUsage(billingPeriodStartStr, todayStr, type);
        boolean today = false;

        int lastIndex = usage.length - 1;
        today = billingPeriodStartStr.equals(todayStr);
        usage[lastIndex] = tmp.getTotalBytes();
        
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // If parsing fails, d keeps the current time, so the older periods are counted back
            // from today.
            d = sdf.parse(billingPeriodStartStr);
        } catch (Exception e) {
            Logger2.e(LOG_TAG, "Exception" + e.getMessage());
        }
        
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        
        int period = usage.length -2;
        while (period >= 0) {
            // Calendar.roll does not carry into the year, so stepping back from January also rolls
            // the year down by one.
            if(c.get(Calendar.MONTH) != Calendar.JANUARY) {
                c.roll(Calendar.MONTH, false);
            } else {
                c.roll(Calendar.MONTH, false);
                c.roll(Calendar.YEAR, false);
            }
            
            boolean last = (period == usage.length -2);  // 2nd to last period - special logic since today
            
            // The day is the configured billing day, not the day held in c.
            String strMonth = String.format("%d-%02d-%02d",  c.get(Calendar.YEAR), (1+c.get(Calendar.MONTH)), billingPeriodStart);
            // When the current period starts today, the newest older period ends at the day before
            // d, wrapping from the first day of a year to the last day of the year before.
            if (today && last) {
                Calendar tmpC = Calendar.getInstance();
                tmpC.setTime(d);
                
                if (tmpC.get(Calendar.DAY_OF_YEAR) == tmpC.getActualMinimum(Calendar.DAY_OF_YEAR) ) {
                    tmpC.roll(Calendar.YEAR, false);
                    tmpC.set(Calendar.DAY_OF_YEAR, tmpC.getActualMaximum(Calendar.DAY_OF_YEAR));
                } else {
                    tmpC.roll(Calendar.DAY_OF_YEAR, false);
                }
                
                billingPeriodStartStr = DateUtils.getFormattedString(tmpC);
            }
            tmp = getNetworkUsageIncludeStartOnly(strMonth, billingPeriodStartStr, type);
            usage[period] = tmp.getTotalBytes();
            --period;
            // The start just used becomes the end of the next older period.
            billingPeriodStartStr = strMonth;
        }

        return usage;
    }

    /**
     * Offset i from DateUtils.getDateString is stored at index 6 - i, so offset 0 lands last; each
     * day is queried as a span whose start and end are the same date.
     */
    private double[] getLast7DaysUsage(String type) {
        Logger2.i(LOG_TAG, "last 7 days of " + type);
        double[] usage = new double[7];

        for (int i = 0, j = 6; i < 7; i++) {
            NetworkUsage tmp = getNetworkUsage(DateUtils.getDateString(i),  DateUtils.getDateString(i), type);
            usage[j] = tmp.getTotalBytes();
            --j;
        }
        return usage;
    }

    public int[] dumpDb() {
        // Returns each database's dumpDb result in the order app, network, recent connections.
        return new int[] { appDb.dumpDb(), networkDb.dumpDb(), recentConnectionDb.dumpDb() };
    }

    public int[] importDb() {
        // Only the app and network databases take part here.
        return new int[] { appDb.importDb(), networkDb.importDb() };
    }

    public void consolidate(String date) {
        appDb.consolidate(date);
        networkDb.consolidate(date);
    }

    public void clearDb() {
        appDb.delete();
        networkDb.delete();
    }

    public void clearRecentConnectionRecords() {
        recentConnectionDb.clear();
        // Also empties the list in the cached UsageData, so a getData call before the next refresh
        // shows no connections.
        usageData.recentConnections.clear();
    }

    public boolean isRecentConnectionsEmpty() {
        List<?> tmpList = recentConnectionDb.getRecentConnections();
        return tmpList.size() == 0;
    }

    public void setLastWifiCounters(TrafficCounters counters) {
        networkDb.setLastWifiCounters(counters);
    }

    public void setLastMdsCounters(TrafficCounters counters) {
        networkDb.setLastMdsCounters(counters);
        // Mobile counters also go to the cap tracker, so its baseline moves together with the
        // network database's.
        capTracker.setLastCounters(counters);
    }

    public NetworkUsage getNetworkUsage(String start, String end, String type) {
        return networkDb.getNetworkUsage(start, end, type);
    }

    public NetworkUsage getNetworkUsageIncludeEndOnly(String start, String end, String type) {
        return networkDb.getNetworkUsageIncludeEndOnly(start, end, type);
    }

    public NetworkUsage getNetworkUsageIncludeStartOnly(String start, String end, String type) {
        return networkDb.getNetworkUsageIncludeStartOnly(start, end, type);
    }

    /**
     * Formats a value already scaled to the unit in suffix. Zero prints as 0 with the byte unit
     * and ignores suffix. Values of 100 or more are truncated to whole numbers (150.7 gives 150).
     * Whole values from 10 upward print without decimals, and others with one (12.34 gives 12.3).
     * Values below 10 print with no, one or two decimals depending on the remainder tests (3.0
     * gives 3).
     */
    public static String getBytesString(double bytes, String suffix) {
        if (bytes == 0) {
          return String.format("%01d%s", 0, byteUnit);
        } else if (bytes >= 100.0) {
          return String.format("%03d%s", (int)bytes, suffix);
        } else if (bytes >= 10.0) {
          if (bytes % 1.0 == 0.0) {
            return String.format("%02d%s", (int)bytes, suffix);
          }
          return String.format("%.1f%s", bytes, suffix);
        } else if (bytes % 1.0 == 0.0) {
            return String.format("%01d%s",  (int)bytes, suffix);
        } else if (bytes % 0.1 == 0.0) {
            return String.format("%.1f%s", bytes, suffix);
        } else {
            return String.format("%.2f%s", bytes, suffix);
        }
    }

    /**
     * Picks the unit by dividing by 1024 while the value stays above 1024, then formats as the
     * double overload does. Example: 5,000,000 becomes about 4.768 after two divisions and prints
     * as 4.77 with the megabyte unit; exactly 1024 is not above 1024, so it stays 1024 bytes. The
     * largest long needs six divisions, within the eight labels listed.
     */
    public static String getBytesString(long bytes) {
        if (bytes == 0) {
            return String.format("%01d%s", 0, byteUnit);
        }
        
        String units[] =
        {
                byteUnit, kilobyteUnit, megabyteUnit, gigabyteUnit,
                terabyteUnit, petabyteUnit, exabyteUnit, zetabyteUnit
        };
        
        int expLevel = 0;
        float b = bytes;
        while (b > 1024) {
            b /= 1024;
            expLevel++;
        }
        double db = b;
        if (db >= 100.0) {
          return String.format("%03d%s", (int)b, units[expLevel]);
        } else if (db >= 10.0) {
          if (db % 1.0 == 0.0) {
            return String.format("%02d%s", (int)b, units[expLevel]);
          }
          return String.format("%.1f%s", b, units[expLevel]);
        } else if (db % 1.0 == 0.0) {
            return String.format("%01d%s",  (int)b, units[expLevel]);
        } else if (db % 0.1 == 0.0) {
            return String.format("%.1f%s", b, units[expLevel]);
        } else {
            return String.format("%.2f%s", b, units[expLevel]);
        }
    }
    
    /**
     * Maps a divisor to its unit label; both the decimal and the binary divisors up to gigabytes
     * are recognized, and any value not listed gives a question mark.
     */
    public static String getUnitString(long denominatorRequested) {
        String s = "?";
        if (denominatorRequested == 1) {
            s = byteUnit;
        } else if (denominatorRequested == 1000 || denominatorRequested == 1024 ) {
            s = kilobyteUnit;
        } else if (denominatorRequested == 1000000 || denominatorRequested == 1 << 20) {
            s = megabyteUnit;
        } else if (denominatorRequested == 1000000000 || denominatorRequested == 1 << 30) {
            s = gigabyteUnit;
        } else if ((denominatorRequested == -727379968) || (denominatorRequested == 0)) {
            s = terabyteUnit;
        }
        return s;
    }

    /**
     * Used to update CounterTable info for the current network with the last traffic data
     */
    public void updateTrafficStats() {
        // Charges the fresh reading by the connection flags, as the poll tick does.
        trafficCounters.updateFromOs();
        if (wifiConnected) {
            process(trafficCounters, null);
        } else if (mdsConnected) {
            process(null, trafficCounters);
        }
    }

    /**
     * Either counter may be null; with both null, per-app usage is still sampled and written. Once
     * the date-hour string changes, buffered records are written under the previous date, and then
     * the billing period and maintenance are checked. On the first call the sentinel hour skips
     * the write but still applies the billing parameters.
     */
    public void process(TrafficCounters wifiCounter, TrafficCounters mdsCounter) {
        if (mdsCounter != null) {
            capTracker.process(mdsCounter);
        }

        appUsageList = getRunningAppsUsage();
        appDb.updateCounters(appUsageList);

        // Only update DB counter for the current network type
        networkDb.updateCounters(wifiCounter, mdsCounter);
        
        String cur = DateUtils.getCurrentDateString();
        String curHr = DateUtils.getCurrentDateHourString();

        if (lastHourString.equals(curHr) == false) {
            Logger2.i(LOG_TAG, "writing usage records to DB");
            if (!lastHourString.equals(defaultName)) {
                appDb.handleTimeBoundary(lastDateString, appUsageList);
                networkDb.handleTimeBoundary(lastDateString);
            }
            lastDateString = cur;
            lastHourString = curHr;

            if (lastBillingDateString.equals(DateUtils.getStartBillingDateString(capTracker.getStartDate())) == false) {
                // Warnings are reset only when a billing date was already recorded, so a new
                // period clears them while the first reading after startup does not.
                setMdsCapParams(capTracker.getWarn(), capTracker.getCap(), capTracker.getStartDate(), lastBillingDateString.equals(defaultName) ? false : true);
                lastBillingDateString = DateUtils.getStartBillingDateString(capTracker.getStartDate());
            }
            // Sits inside the hour check, so it runs at most once per hour change.
            runDbMaintenance();
        }
    }

    public void writeCounters() {
        // Nothing is buffered until the first process call has set lastDateString.
        if (!lastDateString.equals(defaultName)) {
            appDb.handleTimeBoundary(lastDateString, appUsageList);
            networkDb.handleTimeBoundary(lastDateString);
        }
    }

    public long getLastMonthUsage(String type) {
        // Counts calendar months, unlike the billing-period series.
        NetworkUsage bytes = getNetworkUsage(DateUtils.getPreviousMonthFirstDay(),
                DateUtils.getPreviousMonthLastDay(), type);
        return bytes.getTotalBytes();
    }

    public long getCurrentMonthUsage(String type) {
        String now = DateUtils.getCurrentDateString();
        String start = DateUtils.getFirstDayOfMonth();
        NetworkUsage bytes = getNetworkUsage(start, now, type);
        return bytes.getTotalBytes();
    }

    private void setCurrentNetworkType(String type) {
        this.currentNetworkType = type;
    }

    /**
     * Used to update CounterTable info for the current network with the last traffic data.
     */
    private void saveCountersForCurrentNetwork() {
        // A type that is neither wifi nor mobile stores nothing.
        if (AccessProcedureUtil.isWiFiType(currentNetworkType)) {
            setLastWifiCounters(trafficCounters);
        } else if (AccessProcedureUtil.isMobileType(currentNetworkType)) {
            setLastMdsCounters(trafficCounters);
        }
    }

    /**
     * Unlike updateTrafficStats, this picks the network by currentNetworkType, which during a
     * connectivity change still names the network being left.
     */
    private void processCurrentCounters(Context context) {
        trafficCounters.updateFromOs();
        if (AccessProcedureUtil.isWiFiType(currentNetworkType)) {
            process(trafficCounters, null);
        } else if (AccessProcedureUtil.isMobileType(currentNetworkType)) {
            process(null, trafficCounters);
        }
    }

    /**
     * The cap tracker gets the MDS bytes already used in the current billing period as its
     * starting value, so its limit covers the whole period. If no usage object comes back, nothing
     * changes.
     */
    public void setMdsCapParams(boolean warn, long cap, int startDate, boolean reset) {
        Logger2.i(LOG_TAG, "setMdsCapParams");
        // Get initial value of the MDS counter for this billing period
        String startBillingDateStr = DateUtils.getStartBillingDateString(startDate);
        String todayStr = DateUtils.getCurrentDateString();
        NetworkUsage startValue = getNetworkUsage(startBillingDateStr, todayStr, "MDS");
        if (startValue != null) {
            capTracker.setParameters(warn, cap, startValue.getTotalBytes(), startDate);
            if (reset) {
                capTracker.resetWarnings();
            }
        }
    }

    private void reloadUnitStrings() {
        byteUnit = this.context.getResources().getString(AppStrings.bite);
        kilobyteUnit = this.context.getResources().getString(AppStrings.kilobyte);
        megabyteUnit = this.context.getResources().getString(AppStrings.megabyte);

        gigabyteUnit = this.context.getResources().getString(AppStrings.gigabyte);
        terabyteUnit = this.context.getResources().getString(AppStrings.terabyte);
        petabyteUnit = this.context.getResources().getString(AppStrings.petabyte);
        exabyteUnit = this.context.getResources().getString(AppStrings.exabyte);
        zetabyteUnit = this.context.getResources().getString(AppStrings.zetabyte);
    }

    private ArrayList<AppUsageRecord> getRunningAppsUsage()
    {
        // TrafficStats per-uid counts are totals since boot, not deltas, and these totals are what
        // the app database receives.
        List<RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        ArrayList<AppUsageRecord> ret = new ArrayList<AppUsageRecord>();

        // The per-uid TrafficStats calls exist from API 8, so older systems get an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (processes != null) {
                for (RunningAppProcessInfo process : processes) {
                    if (process != null && StringUtils.isNullOrEmpty(process.processName) == false && !process.processName.equals(remoteProcessName)) {
                        long bytesOut = TrafficStats.getUidTxBytes(process.uid);
                        long bytesIn = TrafficStats.getUidRxBytes(process.uid);
                        // Processes with no traffic in either direction are left out.
                        if (bytesOut > 0 || bytesIn > 0) {
                            String appName = getAppLabel(process.processName);
                            String date = "now";
                            AppUsageRecord tmp = new AppUsageRecord(date, appName, process.processName, process.pid, bytesOut, bytesIn);
                            ret.add(tmp);
                        }
                    }
                }
            }
        }
        return ret;
    }

    private void runDbMaintenance()
    {
        // Maintenance runs on its own thread, and the app database is deleted only when
        // saveConsolidatedUsage returns a list rather than null.
        ActivationState state = ActivationState.getInstance(context);
        if (state.isDbMaintenanceRequired()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // convert db data and write file(s)
                    ArrayList<String> fileList = appDb.saveConsolidatedUsage();
                    if (fileList == null) {
                        return;
                    }

                    appDb.delete();
                }
            };
            
            Thread thread = new NamedThread(task, "OM.UsageHelper.DbMaintenance");
            thread.start();
        }
    }

    private String getAppLabel(String name) {
        // Uses the installed label only when the package has a label resource; otherwise, or when
        // the name is not an installed package, the name itself is shortened.
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(name, PackageManager.GET_META_DATA);
            if (info.labelRes == 0) {
                info = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.v(LOG_TAG, "Exception: " + e.getMessage());
        }

        if (info == null) {
          // Use only the last segment of the package name as the application name.
          int first = 0;
          // Example: a.b.mail:sync gives mail, and mail stays mail; when the colon comes before
          // the last dot, last is not above first and the name is kept whole.
          first = name.lastIndexOf('.');
          if (first==-1) {
            first = 0;
          } else {
            ++first;
          }
          int last = name.lastIndexOf(':');
          if (last==-1) {
            last = name.length();
          }
          if (last > first) {
            name = name.substring(first, last);
          }
        } else {
          name = info.loadLabel(context.getPackageManager()).toString();
        }
        return name;
    }

    /**
     * Scales each app's sent and received bytes so the apps together match the network total for
     * the span. Example: apps summing to 200 bytes on a 300-byte network give a scale of 1.5, so
     * an app with 40 sent and 60 received becomes 60 and 90. With no app bytes the list comes back
     * unscaled; the cast to long truncates, so the scaled sum can fall slightly short.
     */
    public ArrayList<AppUsageRecord> getAppUsage(String start, String end) {
        ArrayList<AppUsageRecord> list = appDb.getAppUsage(start, end);
        NetworkUsage mds = getNetworkUsage(start, end, "MDS");
        NetworkUsage wifi = getNetworkUsage(start, end, "WiFi");
        long networkTotal = ((mds != null) ? mds.getTotalBytes() : 0L) + ((wifi != null) ? wifi.getTotalBytes() : 0L);
        float scale = 1;
        long appTotal = 0;
        
        for (AppUsageRecord app : list) {
            appTotal += app.getTotalBytes();
        }

        if (appTotal > 0) {
            scale = ((float)networkTotal) / ((float)appTotal);
            Logger2.i(LOG_TAG, String.format("type:app scale %f", scale));
            for (AppUsageRecord app : list) {
                app.setBytesTx((long)(app.getBytesTx() * scale));
                app.setBytesRx((long)(app.getBytesRx() * scale));
            }
        }
        return list;
    }

    /*
     * Method to get the AppUsageEntries
     * Returns the top 9 apps, each with its own row, with the remaining apps grouped
     * into a 10th row titled Others.
     */
    public ArrayList<AppUsageRecord> getModifiedAppUsage(String start, String end, long totalUsage, String others) {
        ArrayList<AppUsageRecord> tmpList = getAppUsage(start, end);

        long appTotal = 0;

        //calculate appTotal
        for (int i = 0; i < tmpList.size(); i++) {
            // Summed after getAppUsage has already scaled the entries.
            appTotal += tmpList.get(i).getTotalBytes();
        }

        long modTotal = 0;

        //bytes of the apps beyond the top 9
        for (int i = 9; i < tmpList.size(); i++) {
            modTotal += tmpList.get(i).getTotalBytes();
        }

        // Cuts the list to its first nine entries in the order getAppUsage returns them; sorting
        // happens only afterwards.
        while (tmpList.size() > 9) {
            tmpList.remove(9);
        }
        //subtract appTotal from totalUsage, and if diff > 0
        //then add it to modTotal, which goes into a new appUsageRecord named "Others".
        long difference = totalUsage - appTotal;
        // Example: twelve apps whose last three total 500 bytes, with totalUsage 100 above
        // appTotal, give an Other row of 600 bytes, all recorded as sent bytes.
        if (difference > 0) {
            // need to add total - appTotal to "Other" section
            modTotal += difference;
            Logger2.i(LOG_TAG, String.format("added %d bytes to Other", difference));
        }

        if (modTotal > 0) {
            tmpList.add(new AppUsageRecord("", others, "", 0, modTotal, 0));
        }
        //sort based on data usage (descending)
        Collections.sort(tmpList, appUsageComparator);
        return tmpList;
    }

}
