/*
 * Provides a debug screen whose options menu drives diagnostic actions: toggling app modes and
 * flags, clearing stored credentials or the client id, suspending or resuming the device-check
 * SDK, and running a filtered log search. onCreate binds the info text and the search controls,
 * and onResume fills the info text from DebugInfoBuilder. onOptionsItemSelected sends each menu id
 * to one private helper, and dialog choices go to separate listener classes that receive this
 * activity. A Handler repeats Wi-Fi scans every 15 seconds until they are stopped from the menu or
 * in onDestroy, and inner tasks export or import the usage database.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.DebugInfoBuilder;
import com.fendaTro.OpenMobile.FeatureFlags;
import com.sollevel.demeter.DemeterManager;

import connection.ConnectionManager;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.DsPreferences;
import app.policy.PrefStore;
import app.usage.UsageTracker;
import app.device.Logger2;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;

import de.telekom.gca.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DebugActivity extends android.support.v7.app.AppCompatActivity {
    private final String TAG = "OM.DebugActivity";

    /**
     * Captured in onCreateOptionsMenu so onPrepareOptionsMenu can change their visibility; each
     * may be null when the inflated menu lacks that id.
     */
    private MenuItem promMenuItem, conMenuItem, clearCredsMenuItem, clearClientIdMenuItem;

    /**
     * Created lazily by the start-scan menu item and set back to null on stop and in onDestroy, so
     * null means no scan cycle is set up.
     */
    private PeriodicScanHandler periodicScanHandler;

    TextView infoView;
    EditText searchText;
    private ViewGroup searchLogsContainer;
    String label;
    AsyncTask task;

    private void startLogAnalyzer()
    {
        runLogAnalyzer("");
    }

    /**
     * Shows a cancelable spinner, then runs FilteredLogTask on a new plain thread with the filter
     * and the dialog; nothing here dismisses the dialog, the task receives it. startLogAnalyzer
     * passes an empty filter.
     */
    final void runLogAnalyzer(final String filter)
    {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Please Wait...");
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
        Thread thread = new Thread(new FilteredLogTask(this, filter, dialog));
        thread.start();
    }

    private void amIOn()
    {
    }

    private void changeGoogleApiKey()
    {
        // Overwrites the stored API key with this fixed value and logs it; nothing here restores
        // the previous key.
        String bad = "abcde";
        final Context ctx = getApplicationContext();
        ActivationState.getInstance(ctx).setHSFGoogleAPIKey(bad);
        Logger2.i(TAG, "Bad GoogleAPIKey in debug mode is: " + bad);
    }

    private void changeMd5Sum() {
        String bad = "12345";
        Logger2.i(TAG, "Bad Md5Sum in debug mode is: " + bad + ", region is AMERICAS");
    }

    private void clearClientId()
    {
        final Context ctx = getApplicationContext();
        ActivationState.setClientID(ctx, "");
    }

    /**
     * Takes Demeter out of promiscuous mode and emails a report. When getInstance returns null,
     * the report is still sent without its Demeter section and the same disabled toast is shown.
     */
    private void toggleDemeterConservativeMode()
    {
        String msg;
        DemeterManager dm = DemeterManager.getInstance(this.getApplicationContext());
        if (dm != null)
        {
            if (dm.isPromiscuousMode() == true)
            {
                dm.setDemeterMode(false);
                sendPromiscuousReport();
                msg = "promicuous mode disabled";
            }
            else
            {
                msg = "Demeter is already running in conservative mode";
            }
        }
        else
        {
            sendPromiscuousReport();
            msg = "promicuous mode disabled";
        }
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Both buttons are handled by listener classes constructed with this activity.
     */
    private void showCrashDialog()
    {
        new AlertDialog.Builder(this)
            .setTitle("Crash and burn?")
            .setMessage("Crash should generate stack trace captured in logs")
            .setPositiveButton(R.string.Ok, new DebugActivityClickListener(this))
            .setNegativeButton(R.string.Cancel, new DebugNoOpClickListener(this))
            .create()
            .show();
    }

    /**
     * Preselects Yes (index 0) when DS debug mode is on and No (index 1) otherwise; the listener
     * receives the current state and the labels.
     */
    private void showDsDebugDialog()
    {
        ActivationState act = ActivationState.getInstance(getApplicationContext());
        boolean isNowOn = act.isDSDebugModeON();
        String[] list = { "Yes", "No" };
        new AlertDialog.Builder(this)
            .setTitle("Enable DS Debug?")
            .setSingleChoiceItems(list, (isNowOn ? 0 : 1), new DebugDsModeClickListener(this, isNowOn, list))
            .show();
    }

    private void showUsageDbDialog()
    {
        new AlertDialog.Builder(this)
            .setTitle("Usage DB")
            .setItems(R.array.db_tools_menu, new DebugMenuClickListener(this))
            .create()
            .show();
    }
    /**
     * Clears the active profile's user credential data, then blanks the shared secret and auth
     * token held in PrefStore.
     */
    private void clearCredentials()
    {
        final Context ctx = getApplicationContext();
        ActiveProfileManager.getInstance(ctx).clearUserCredData();
        PrefStore store = PrefStore.getInstance(ctx);
        store.setACASecret("");
        store.setACAUserAuthToken("");
        Toast.makeText(ctx, "auth token, shared secret and password cleared", Toast.LENGTH_LONG).show();
    }

    /**
     * Same Yes/No pattern as the DS dialog, with the current value read from DirectoryManager's
     * ISEEL support flag.
     */
    private void showIseelDialog()
    {
        Context ctx = getApplicationContext();
        boolean isNowOn = DirectoryManager.getInstance(ctx).getProfileISEELSupported();
        String[] list = { "Yes", "No" };
        new AlertDialog.Builder(this)
            .setTitle("Enable ISEEL Support?")
            .setSingleChoiceItems(list, (isNowOn ? 0 : 1), new DebugIseelClickListener(this, isNowOn, list))
            .show();
    }

    /**
     * The list index is the log level minus 2, so level 2 preselects VERBOSE and level 6
     * preselects ERROR; the five labels cover levels 2 to 6.
     */
    private void showLogLevelDialog()
    {
        String[] list = { "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR" };
        new AlertDialog.Builder(this)
            .setTitle("Log Level")
            .setSingleChoiceItems(list, Logger2.getLogLevel() - 2, new LogLevelClickListener(this, list))
            .show();
    }

    /**
     * Switches Demeter to promiscuous mode and records the start location and time, which
     * sendPromiscuousReport reads later. If it is already promiscuous, nothing changes and only a
     * notice appears. When getInstance returns null, nothing happens at all, not even a toast.
     */
    private void enablePromiscuousMode()
    {
        DemeterManager dm = DemeterManager.getInstance(this.getApplicationContext());
        if (dm != null)
        {
            String msg = "promicuous mode enabled";

            if (dm.isPromiscuousMode() == true)
            {
               msg =  "Demeter is already running in promicuous mode";
            }
            else
            {
               dm.setDemeterMode(true);
               dm.setPromiscuousStartLocation();
               dm.setPromiscuousStartTime();
            }
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * This method and the suspend and initialize helpers show their toast before the SDK call, so
     * the toast appears even when the call fails; a WifiOperationException is printed rather than
     * propagated.
     */
    private void resumeSdk()
    {
        Toast.makeText(getApplicationContext(), "Resume SDK", Toast.LENGTH_LONG).show();
        try
        {
           DeviceCheckFactory.resume();
        }
        catch (WifiOperationException e)
        {
            e.printStackTrace();
        }
    }

    private void initializeSdk()
    {
        Toast.makeText(getApplicationContext(), "SMSCoreInit ", Toast.LENGTH_LONG).show();
        try
        {
           DeviceCheckFactory.initialize("xyz",getApplicationContext());
        }
        catch (WifiOperationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The preselected index packs the two flags as bits, with pre-Froyo adding 2 and Wi-Fi-only
     * adding 1. Wi-Fi-only alone gives 1, the "WiFi (no 3G)" label, and both together give 3,
     * matching the label order.
     */
    private void showSimulateDialog()
    {
        Context context = getApplicationContext();
        ActivationState activation = ActivationState.getInstance(context);
        boolean wiFiOnly = activation.isWiFiOnly();
        boolean preFroyo = activation.isPreFroyo();
        final int mirror = (preFroyo ? 2 : 0) + (wiFiOnly ? 1 : 0);
        String[] list = { "As is", "WiFi (no 3G)", "Eclair", "Wifi (no 3G)/Eclair"};
        new AlertDialog.Builder(this)
            .setTitle("Simulate Hardware/OS")
            .setSingleChoiceItems(list, mirror, new DebugSimulateListener(this, list))
            .show();
    }

    private void suspendSdk()
    {
        Toast.makeText(getApplicationContext(), "Suspend SDK", Toast.LENGTH_LONG).show();
        try
        {
           DeviceCheckFactory.suspend();
        }
        catch (WifiOperationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Test mode is set both on the active profile manager and app-wide through App.
     */
    private void enableTestMode()
    {
        ActiveProfileManager profileManager = ActiveProfileManager.getInstance(getApplicationContext());
        profileManager.setTestProfileMode(true);
        Toast.makeText(this, "Test Mode enabled!", Toast.LENGTH_SHORT).show();
        App.setTestMode(true);
    }

    /**
     * Each of the three checkboxes starts from the current FeatureFlags value; toggles, OK and
     * Renew Key each go to their own listener class.
     */
    private void showThemisDebugSettings()
    {
        boolean[] checked = {FeatureFlags.getDnsDisabled(), FeatureFlags.getRestDisabled(), FeatureFlags.getCacheDisabled()};
        String[] list = {"Disable DNS", "Disable REST", "Disable Cache"};
        new AlertDialog.Builder(this)
                .setTitle("Themis Debug Settings")
                .setPositiveButton("Ok", new DismissListener(this))
                .setNegativeButton("Renew Key", new RenewKeyListener(this))
                .setMultiChoiceItems(list, checked, new DebugOptionsListener(this))
                .show();
    }

    private void openThemisDebug()
    {
        Intent intentPS = new Intent(this, ThemisDebugActivity.class);
        startActivity(intentPS);
    }

    /**
     * Rebuilds the whole info text from DebugInfoBuilder on each call; onResume calls it so the
     * text is current whenever the screen returns.
     */
    final void refreshDebugInfo()
    {
        Context context = getApplicationContext();
        String device = DebugInfoBuilder.getDebugInfo(context);
        infoView.setText(device);
    }

    private void registerDs()
    {
        Context ctx = this.getApplicationContext();
        DsPreferences.getInstance(ctx).setDsRegistered(false);
        ConnectionManager.getInstance(ctx).registerDS();
    }

    /**
     * Requests one Wi-Fi scan, then posts message 1 to the handler 15000 ms later; the handler
     * calls back here, so scans repeat every 15 s until stopPeriodicScan removes the pending
     * message. periodicScanHandler must be non-null before this is called.
     */
    private void startPeriodicScan()
    {
        final Context context = getApplicationContext();
        final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager != null) {
            boolean result = manager.startScan();
            Logger2.i(TAG, "startScan returned", result);
        }

        Message scanMsg = Message.obtain(periodicScanHandler, 1);
        periodicScanHandler.sendMessageDelayed(scanMsg, 15000);
    }

    /**
     * Builds a plain-text report: client id, install id, and then, when a DemeterManager exists,
     * the promiscuous start time and location, the current time and the last known location as map
     * links. The SQM upload URL follows, and the report is offered through an ACTION_SEND chooser.
     */
    private void sendPromiscuousReport()
    {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        StringBuilder sb = new StringBuilder("Promiscuse mode is started");

        sb.append(System.getProperty("line.separator"));
        sb.append(System.getProperty("line.separator"));
        sb.append("Client id = ");
        sb.append (ActivationState.getInstance(this.getApplicationContext()).getClientID());

        sb.append(System.getProperty("line.separator"));
        sb.append("Install id = ");
        sb.append (ActivationState.getInstance(this.getApplicationContext()).getDeviceId());

        sb.append(System.getProperty("line.separator"));
        sb.append("Promiscuous Start Time = ");

        DemeterManager dm = DemeterManager.getInstance(this.getApplicationContext());
        if (dm != null)
        {
            sb.append(dm.getPromiscuousStartTime());

            Location loc = dm.getPromiscuousStartLoc();
            double lat = loc.getLatitude();
            double log = loc.getLongitude();
            // Coordinates are joined as latitude comma longitude, so 48.1 and 11.5 become
            // "48.1,11.5".
            String cod = Double.toString(lat) + ',' + Double.toString(log);
            String mpu = "http://maps.google.com/?q=" + cod;
            sb.append(System.getProperty("line.separator"));
            sb.append(mpu);
            sb.append(System.getProperty("line.separator"));
            sb.append(System.getProperty("line.separator"));

            sb.append("Promiscuous End Time = ");
            // The end time is the time the report is built, formatted as yyyy/MM/dd HH:mm:ss in
            // the US locale.
            String dt = dateFormat.format(cal.getTime());
            sb.append(dt);

            loc = dm.getLastKnownLocation();
            lat = loc.getLatitude();
            log = loc.getLongitude();
            cod = Double.toString(lat) + ',' + Double.toString(log);
            mpu = "http://maps.google.com/?q=" + cod;
            sb.append(System.getProperty("line.separator"));
            sb.append(mpu);
        }
        sb.append(System.getProperty("line.separator"));
        sb.append("Demeter data is sent to:");
        sb.append(System.getProperty("line.separator"));
        String url = DirectoryManager.getInstance(getApplicationContext())
                .getSqmConnectionQualityUrl();
        sb.append(url);

        // Add data to the intent
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "promiscuous@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Enter your location");
        emailIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no handler exists; otherwise it drops the pending scan message, which ends
     * the repeat cycle.
     */
    private void stopPeriodicScan()
    {
        if (periodicScanHandler != null)
        {
            periodicScanHandler.removeMessages(1);
        }
    }

    /**
     * Handles message 1 by starting the next scan; it is created from the menu on the UI thread,
     * so it runs on the main looper.
     */
    private class PeriodicScanHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                Logger2.i(TAG, "HMSG_PERIODIC_SCAN");
                startPeriodicScan();
            }
        }
    }

    /**
     * The search container keeps its layout visibility until the log analyzer menu item makes it
     * visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        infoView = (TextView)findViewById(R.id.info);
        infoView.setOnLongClickListener(new DebugLongClickListener(this));
        searchLogsContainer = (ViewGroup)findViewById(R.id.debug_search_logs);
        searchText = (EditText)findViewById(R.id.debug_search_text);
        ((ImageButton)findViewById(R.id.debug_search_btn)).setOnClickListener(new DebugInputClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Debug builds inflate the full debug menu, all others the release menu.
        int menuId = App.isDebugBuild(getApplicationContext()) ? R.menu.debug_menu : R.menu.release_menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(menuId, menu);
        promMenuItem = menu.findItem(R.id.demeter_prom);
        conMenuItem = menu.findItem(R.id.demeter_con);
        clearCredsMenuItem = menu.findItem(R.id.debug_clear_creds);
        clearClientIdMenuItem = menu.findItem(R.id.debug_clear_clientid);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each listed id runs one helper; any other id falls through to onBackPressed, and true is
        // always returned so the event counts as handled.
        switch(item.getItemId()) {
            case R.id.am_i_on: {
                amIOn();
                break;
            }
            case R.id.change_google_api_key: {
                changeGoogleApiKey();
                break;
            }
            case R.id.change_last_md5sum: {
                changeMd5Sum();
                break;
            }
            case R.id.crash: {
                showCrashDialog();
                break;
            }
            case R.id.debug_clear_clientid: {
                clearClientId();
                break;
            }
            case R.id.demeter_con: {
                toggleDemeterConservativeMode();
                break;
            }
            case R.id.ds_debug: {
                showDsDebugDialog();
                break;
            }
            case R.id.usage_db_tools: {
                showUsageDbDialog();
                break;
            }
            case R.id.debug_clear_creds: {
                clearCredentials();
                break;
            }
            case R.id.iseel_supported: {
                showIseelDialog();
                break;
            }
            case R.id.log_analyzer: {
                // The search controls are revealed before the first run, which uses an empty
                // filter.
                searchLogsContainer.setVisibility(View.VISIBLE);
                startLogAnalyzer();
                break;
            }
            case R.id.log_level: {
                showLogLevelDialog();
                break;
            }
            case R.id.demeter_prom: {
                enablePromiscuousMode();
               break;
            }

            case R.id.resume: {
                resumeSdk();
                break;
               }

            case R.id.smscoreinit: {
                initializeSdk();
                break;
               }
            case R.id.simulate: {
                showSimulateDialog();
                break;
            }
            case R.id.start_periodic_scan: {
                // An existing handler is reused, so starting again while a cycle is running posts
                // a second message and two cycles then run side by side.
                if (periodicScanHandler == null)
                {
                    periodicScanHandler = new PeriodicScanHandler();
                }
                startPeriodicScan();
                break;
            }
            case R.id.stop_periodic_scan: {
                stopPeriodicScan();
                // Clearing the handler after stopping makes the next start create a new one.
                periodicScanHandler = null;
                break;
            }

            case R.id.suspend: {
                suspendSdk();
                break;
               }

            case R.id.test_mode: {
                enableTestMode();
                break;
            }
            case R.id.log_check_themis_status: {
                openThemisDebug();
                break;
            }
            case R.id.themis_debug_settings: {
                showThemisDebugSettings();
                break;
            }
            case R.id.ds_register: {
                registerDs();
                break;
            }
            default: {
                // close the activity and we're done
                onBackPressed();
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        // The promiscuous and conservative items are shown only when the activated state equals 2.
        boolean activated = (ActivationState.getInstance(getApplicationContext()).getAppActivatedState() == 2);

        if (promMenuItem != null) {
            promMenuItem.setVisible(activated);
        }

        if (conMenuItem != null) {
            conMenuItem.setVisible(activated);
        }

        Context ctx = getApplicationContext();
        // At log level 2, clear client id is always shown, and clear credentials only for
        // auto-assigned credentials on an activated app. At any other level both are hidden.
        if (Logger2.getLogLevel() == 2)
        {
            boolean visible = (ActiveProfileManager.getInstance(ctx).isAutoAssignedCredentials() && activated);
            if (clearCredsMenuItem != null) {
                clearCredsMenuItem.setVisible(visible);
            }
            if (clearClientIdMenuItem != null) {
                clearClientIdMenuItem.setVisible(true);
            }
        }
        else
        {
            if (clearCredsMenuItem != null) {
                clearCredsMenuItem.setVisible(false);
            }
            if (clearClientIdMenuItem != null) {
                clearClientIdMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDebugInfo();
    }

    /**
     * Stops scanning before teardown so no delayed message calls back into a finished activity.
     */
    @Override
    protected void onDestroy() {
        stopPeriodicScan();
        periodicScanHandler = null;
        super.onDestroy();
    }

    /**
     * The dump runs on a background thread and its counts are shown on the UI thread;
     * onPostExecute reads indices 0 to 2, so dumpDb must return at least three entries.
     */
    class ExportDbTask extends AsyncTask {
        private int[] exportedCounts;

        @Override
        protected Object doInBackground(Object... params) {
            exportedCounts = UsageTracker.getInstance(App.getContext()).dumpDb();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Toast.makeText(DebugActivity.this,
                    String.format("Exported\n%d usage_by_app\n%d usage_by_network\n%d recent_connections",
                            exportedCounts[0], exportedCounts[1], exportedCounts[2]),
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(o);
        }
    }

    /**
     * Same pattern as the export task, except only the first two counts from importDb are shown.
     */
    class ImportDbTask extends AsyncTask {
        private int[] importedCounts;

        @Override
        protected Object doInBackground(Object... params) {
            importedCounts = UsageTracker.getInstance(App.getContext()).importDb();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Toast.makeText(DebugActivity.this,
                    String.format("Imported\n%d usage_by_app\n%d usage_by_network",
                            importedCounts[0], importedCounts[1]),
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(o);
        }
    }
}
