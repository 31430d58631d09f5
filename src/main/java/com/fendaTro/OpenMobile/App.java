/*
 * Application subclass that sets up process-wide services once in onCreate and then acts as a
 * static holder for the application context, a shared Handler and several UI state flags. onCreate
 * runs a fixed sequence: logging and the crash handler first, then locale, preferences, the
 * install referrer connection, the Wi-Fi and location cores, event listeners, analytics,
 * provisioning, bundle extraction, migration, notifications and credential checks. After that it
 * either waits for a first-launch event or enables migration right away, and finally starts a
 * background init thread and the startup manager. The static helpers read appContext and
 * packageName, so they only give meaningful results once onCreate has assigned them. Activities
 * report GUI and accounts screen visibility through the on* methods, which cancel notifications by
 * numeric id.
 */
package com.fendaTro.OpenMobile;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import app.StartupManager;
import app.core.analytics.AnalyticsTracker;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.device.NamedThread;
import app.core.events.AppLaunchEvent;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.core.accumulator.Accumulator;
import app.core.metrics.MetricsManager;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryEntry;
import app.policy.DirectoryManager;
import app.provision.ProfileUtils;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;

import compat.support.app.BaseApplication;

import com.fendaTro.OpenMobile.Ui.CaptiveHandler;
import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.Ui.adapters.AuthFailureNotifier;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notifications.CoreCallbackHandler;
import com.fendaTro.OpenMobile.analytics.AnalyticsService;
import com.fendaTro.OpenMobile.event.EventActionsManager;
import com.fendaTro.OpenMobile.gcm.GcmRegistrationManager;
import com.fendaTro.OpenMobile.support.ProvisionEventHandler;
import com.fendaTro.OpenMobile.support.UiPreferences;
import com.android.installreferrer.api.InstallReferrerClient;
import com.bramevel.LSCore;
import com.bramevel.util.ILSLogger;
import com.cytaren.iSEEL.IseelConfig;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.cnc.device.CncDeviceStatusManager;
import com.sollevel.events.OMBootCompletedEvent;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends BaseApplication
{
   /**
    * Bound to the looper of whichever thread first loads this class; getMainHandler hands this
    * single instance to callers that want to post work.
    */
   private static Handler mainHandler = new Handler();
   private NotificationManager notificationManager;
   private static final String TAG =  "OM.App";
   /**
    * Null until onCreate assigns it, so every static helper that calls getContext or reads
    * appContext needs onCreate to have run first.
    */
   static Context appContext;    // Provides the application context for non-activity classes.

   /**
    * Loaded from ActivationState near the end of onCreate.
    */
   private static String lastOnNetSent;
   /**
    * Set by onShowGui and cleared by onCloseGui.
    */
   private boolean guiDisplayed=false;
   /**
    * Set by onAccountsDisplayed and cleared by onAccountsClosed.
    */
   private boolean accountsDisplayed=false;
   
   /**
    * Written through setSplashDisplayed, which also records the launch time on each call.
    */
   private boolean splashDisplayed = false;

   // Provides a handler for restarting the application.
   private class RestartHandler extends Handler
   {
      /**
       * Posts rather than killing the process inline, so the kill runs on a later message of this
       * handler's looper, after the caller has returned.
       */
      public void restart()
      {
         post(new RestartRunnable());
      }
   }

   // The RestartRunnable class kills the current process so that the application restarts.
   private class RestartRunnable implements Runnable
   {
      public void run()
      {
         Logger2.i(TAG, "RESTARTING...");
         android.os.Process.killProcess(android.os.Process.myPid());
      }
   }

   /**
    * Routes each ILSLogger level to the matching Logger2 call so LSCore output ends up in the
    * app's own log; an instance is passed to LSCore.initialize in onCreate.
    */
   private class LocationLogAdapter implements ILSLogger
   {
      public void d(String tag, String msg)
      {
         Logger2.d(tag, msg);
      }

      public void e(String tag, String msg)
      {
         Logger2.e(tag, msg);
      }

      public void i(String tag, String msg)
      {
         Logger2.i(tag, msg);
      }

      public void v(String tag, String msg)
      {
         Logger2.v(tag, msg);
      }
   }

   public boolean splashDisplayed()
   {
      return splashDisplayed;
   }

   /**
    * Created while App itself is constructed, so it uses the looper of the thread constructing the
    * application object.
    */
   private RestartHandler restartHandler = new RestartHandler();

   private static boolean testMode=false;

   public static boolean bootCompleted = false;
   public static boolean sessionStarted = false;
   public static boolean clientReady = false;

   public static boolean isTestMode()
   {
      return testMode;
   }

   public static void setTestMode(boolean flag)
   {
      testMode = flag;
   }
   /**
    * Static, so these flags last for the life of the process and start false again in a new
    * process.
    */
   private static boolean whatsNewShown = false;
   private static boolean enteredWhatsNewShown = false;
   private static boolean debugMenuShown = false;

   public static void SetDisplayDebugMenu(boolean bDisp){
      debugMenuShown = bDisp;
   }
   public static boolean dislayDebugMenu(){
      return debugMenuShown;
   }
   /**
    * Instance method that reads the static flag written by setWhatsNewDisplayed.
    */
   public boolean showWhatsNewActivity()
   {
      return whatsNewShown;
   }

   public static void setWhatsNewDisplayed(boolean flag)
   {
      whatsNewShown = flag;
   }

   public static void setEnteredWhatsNewDisplayed(boolean flag)
   {
      enteredWhatsNewShown = flag;
   }
   /**
    * A single instance is created in onCreate and shared with DeviceCheckFactory,
    * AcaMigrationManager and CncDeviceStatusManager.
    */
   private CoreCallbackHandler uiCallback = null;
   /**
    * Subscribed to OMBootCompletedEvent on EventBus during onCreate.
    */
   private BootCompletedReceiver bootCompletedListener;
   
   /**
    * Set to true as the very last step of onCreate and cleared by setStartupDone, so it is true
    * from the end of onCreate until a caller marks startup finished.
    */
   private boolean startup=false;
   public boolean isStartup()
   {
      return startup;
   }

   public void setStartupDone()
   {
      startup = false;
   }

   /**
    * Held through the Initializable interface; onCreate assigns a StartupManager and initializes
    * it immediately.
    */
   private Initializable startupManager;
   /**
    * Captured first in onCreate; isAnalyticsDisabled and isBranded compare it against resource
    * arrays.
    */
   private static String packageName;
   /**
    * Only a state value of exactly 0 counts as not activated and is logged as an error; any other
    * value counts as activated. It reads appContext, so it needs onCreate to have run.
    */
   public static boolean isUnActivated(){
      
      if(ActivationState.getInstance(appContext).getAppActivatedState() == 0)
      {
         Logger2.e(TAG, "not activated");
         return true;
      }
      return false;
   }

   @Override
   public void onCreate()
   {
      // Stored before any other step so that every later step that checks package lists already
      // sees it.
      packageName = getPackageName();
      super.onCreate();
      appContext = getApplicationContext();
      // Logger2 is initialized before the crash handler and every other step, so all of them can
      // log; the level comes from the active profile.
      Logger2.init(appContext);
      Logger2.setLogLevel(ActiveProfileManager.getInstance(appContext).getLogLevel());

      // Bind the CrashHandler to the application's uncaught exception handler.
      Thread.setDefaultUncaughtExceptionHandler(
            new CrashHandler(
                  appContext,
                  Thread.getDefaultUncaughtExceptionHandler()));

      // Adjust the locale.
      LocaleAdjuster.adjustLocale(true, appContext);

      UiPreferences.init(appContext);
      
      // Create an InstallReferrerClient for Google PlayStore
      startInstallReferrer();

      // The same callback handler is later registered with the Wi-Fi core, the migration manager
      // and the device status manager.
      uiCallback = new CoreCallbackHandler(appContext);
      // Initialize WifiOperation
      try
      {
         // Both cores share one try block: if this call throws WifiOperationException, LSCore
         // initialization below is skipped and the error is only logged.
         DeviceCheckFactory.initialize(getString(R.string.min_variable_offset), appContext, uiCallback, false);

         String entityName = appContext.getString(R.string.entity_name);
         LSCore.initialize(getString(R.string.max_variable_offset), null, getApplicationContext(), new LocationLogAdapter(), entityName);
         // The returned finder is not kept.
         LSCore.getHotspotFinder();
      }
      catch (WifiOperationException e)
      {
         Logger2.e(TAG, e.getMessage());
      }

      Logger2.i(TAG, ">>> Starting Client init");
      
      // Initial boot completed listener.
      bootCompletedListener = new BootCompletedReceiver( appContext );
      // This subscription uses EventBus, while the first-launch listener further down is attached
      // to EventBus2.
      EventBus.getInstance().subscribe( OMBootCompletedEvent.class, bootCompletedListener );
      
      Logger2.i(TAG, "debug mode=" + (ActiveProfileManager.getInstance(App.appContext).isDebugging() ? "ON" : "OFF"));

      final boolean testAnalytics = true;
      // Initialize analytics
      if (!isAnalyticsDisabled())
      {
         // Analytics is created only when this package is absent from the packages_analytic_off
         // array.
         AnalyticsTracker analyticsTracker = new AnalyticsTracker(appContext, testAnalytics);
         AnalyticsService.getInstance().initialize(appContext, analyticsTracker );
      }
      else
         Logger2.i(TAG, "Analyitcs is disabled for this package");
         
      ProvisionEventHandler.getInstance().init(appContext);
      
      // Initialize Captive Portal handling on Samsung devices with android api level >=18.
      
      if (isSamsungJellyBean())
      {
         // Captive portal handling is created only when isSamsungJellyBean matches on
         // manufacturer, API level and model.
         CaptiveHandler handler = new CaptiveHandler(appContext);
         handler.init();
      }
      
      // Fill the app's bundle folder from the files it ships, before the notifications read
      // their partner files there
      ProfileUtils.extractAppBundle(appContext);

      // Initialize Data Migration 
      DataMigrationManager.getInstance(appContext).init();

      NotificationsManager.init();
      EventActionsManager.init();
      
      // Initialize Google Cloud Messaging
      GcmRegistrationManager.getInstance(appContext);

      // Credential validation is initialized after notifications and event actions are set up.
      CredentialsValidator.getInstance().initialize(appContext);
      
      // Register callback with the AcaMigrationManager.
      AcaMigrationManager.getInstance(appContext).registerCallback(uiCallback);
      // and with the CNC device status manager, which shows the device's suspension and resumption
      CncDeviceStatusManager.getInstance(appContext).registerCallback(uiCallback);
      // On first launch, setBackgroundEnabled and IseelConfig.setConfig are not called here;
      // instead a FirstLaunchListener holding this App waits for AppLaunchEvent. On every later
      // launch both run immediately.
      if(isFirstLaunch())
      {
         // First time launch - wait for the launch event.
         FirstLaunchListener launchListener =
               new FirstLaunchListener(this, AppLaunchEvent.class);
         EventBus2.getInstance().attachListener(launchListener);
      }
      else
      {   
         // Passes true through to DataMigrationManager.handleDataMigration.
         setBackgroundEnabled(true);
         // Load iSEEL configuration
         IseelConfig.setConfig(appContext);
      }

      // AppInitTask runs on its own named thread, so it runs alongside the remaining steps of
      // onCreate rather than before them.
      NamedThread appInitTaskRunnable = new NamedThread(new AppInitTask(this), "OM.EncryptionUtil");
      appInitTaskRunnable.start();
 
      AuthFailureNotifier.getInstance().initialize();
      
      // Assigned as the Initializable interface and initialized right away.
      startupManager = new StartupManager();
      if(startupManager != null) startupManager.initialize();

      lastOnNetSent = ActivationState.getInstance(appContext).getLastOnNetSentCal(); //Retrieve on-net time from profile
      // First assignment of notificationManager; closeNotification dereferences it, so the close*
      // and on* methods depend on onCreate having reached this line.
      notificationManager = (android.app.NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

      // Configure the notification helper.
      NotificationHelper helper = NotificationHelper.getInstance(appContext);
      // The helper is initialized before the notification receivers are registered.
      helper.initialize();
      
      Logger2.i(TAG, "NotificationHelper is initialized");

      // Registered for receiving usage, network restriction alerts.
      registerNotificationReceivers(appContext);
      
      logStartupInfo();

      try
      {
         // The company id is pushed to LSCore only when DeviceCheckFactory reports activation and
         // is cleared with null otherwise; a WifiOperationException from either branch is logged
         // and ignored.
         if (DeviceCheckFactory.isActivated())
         {
            LSCore.updateCompanyId(DirectoryManager.getInstance(getApplicationContext()).getCompanyID());
         }
         else{
            LSCore.updateCompanyId(null);
         }
      }
      catch (WifiOperationException e)
      {
         Logger2.e(TAG, e.getMessage());
      }
      
      Logger2.i(TAG, "<<< onCreate exit");
      // Set last, so isStartup returning true means every synchronous step above has returned,
      // although the AppInitTask thread may still be running.
      startup = true;
   }

   /**
    * Returns true when packageName is listed in packages_analytic_off; any exception while reading
    * the array is logged, and the method then returns false, leaving analytics enabled.
    */
   public static boolean isAnalyticsDisabled()
   {
      boolean result = false;
      try
      {
         String[] disabledPacks = appContext.getResources().getStringArray(R.array.packages_analytic_off);
         result = Arrays.asList(disabledPacks).contains(packageName);            
      }
      catch (Exception ex)
      {
         Logger2.e(TAG,ex.getMessage());
      }
      return result;
   }

   /**
    * Logs the version name, the internal version string and the profile ID, then one line for each
    * directory entry returned by DirectoryManager.
    */
   private void logStartupInfo()
   {
      DirectoryManager dm = DirectoryManager.getInstance(getApplicationContext());
      Logger2.i(TAG, "OM started Version: " + getProductVersion(getApplicationContext()) + " ["+ getString(R.string.ipass_internal_version_number)+"]; Profile: " +  dm.getProfileID());
      List<DirectoryEntry> dirList = dm.getDirectoryList();
      for (DirectoryEntry entry : dirList)
      {
         String dirFileName = entry.getDirFileName();
         Logger2.i(TAG, " Directory ID: " + entry.getDirectoryId() + " Directory File Name" + dirFileName);
      }
   }

   /**
    * Hands the flag straight to DataMigrationManager.handleDataMigration; onCreate calls it with
    * true on launches that are not the first.
    */
   void setBackgroundEnabled(boolean enabled)
   {
      Context ctx = getApplicationContext();
      DataMigrationManager.getInstance(ctx).handleDataMigration(enabled);
   }

   /**
    * Returns null before onCreate has assigned appContext.
    */
   public static Context getContext()
   {
      return appContext;
   }

    private List<Object> pendingObjects=new ArrayList<Object>();

    /**
     * Returns true only when the manufacturer matches one vendor name ignoring case, the SDK level
     * is at least JELLY_BEAN_MR2 (API 18), and the model is non-null and is not the one excluded
     * model name. For example, the same vendor on API 17 gives false. The model is logged on a
     * match.
     */
    public static boolean isSamsungJellyBean()
    {
        String manufacturer = android.os.Build.MANUFACTURER;
        String deviceModel=  android.os.Build.MODEL;
        int apiLevel = DeviceUtils.getAndroidSdkVersion();
        if (  ( manufacturer != null)
                && ( manufacturer.equalsIgnoreCase("samsung"))
                && ( apiLevel  >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
                && ( deviceModel != null )
                && !deviceModel.equalsIgnoreCase( "Galaxy Nexus"))
        {
            Logger2.i(TAG, deviceModel);
            return true;
        }
        else
        {
            return false;
        }
    }

   /**
    * Get the applications display version from the manifest
    * 
    * @param aContext - the context
    * @return the version name
    */
   public static String getProductVersion(Context aContext)
   {
      // Returned unchanged when the package lookup throws NameNotFoundException.
      String productVersion = "unknown";
      try
      {
         PackageInfo pi = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
         // versionName comes from the manifest and is null when the manifest sets none.
         productVersion = pi.versionName;
      }
      catch (PackageManager.NameNotFoundException e)
      {
      }
      return productVersion;
   }

   public static Handler getMainHandler()
   {
      return mainHandler;
   }

   /**
    * Branded means packageName is not listed in the packages_ipass array; if reading the array
    * throws, the exception is logged and the method returns false.
    */
   public static boolean isBranded()
   {
     boolean result = false;
     try
     {
        String[] iPassPackages = appContext.getResources().getStringArray(R.array.packages_ipass);
        result = !Arrays.asList(iPassPackages).contains(packageName);            
     }
     catch (Exception ex)
     {
        Logger2.e(TAG,ex.getMessage());
     }
     return result;
   }

   // Indicates if the current build is a debug version.
   public static boolean isDebugBuild(Context context)
   {
      // A null context leaves this false, so the build is then reported as production; otherwise
      // the result is debug exactly when the production_build resource is false.
      boolean debug = false;
      
      if (context != null)
      {
         if (context.getResources().getBoolean(R.bool.production_build) == false) debug = true;
      }

      return debug;
   }

   /**
    * Goes through getContext, so it needs appContext to be set.
    */
   public static boolean isFirstLaunch()
   {
      ActivationState activeState = ActivationState.getInstance(getContext() );
      return activeState.isFirstLaunch ();
   }

   // Indicates if the current device has a wide screen.
   public static boolean isWideScreen()
   {
      return getContext().getResources().getBoolean(R.bool.w480dp);
   }

   public boolean isGuiDisplayed()
   {
      return guiDisplayed;
   }

   /**
    * The launch time is recorded on every call, whether the flag is set to true or false.
    */
   public void setSplashDisplayed(boolean flag)
   {
      splashDisplayed = flag;
      ActiveProfileManager.getInstance(getApplicationContext()).setLaunchTime();
   }
   /**
    * Showing the GUI cancels notification ids 0, 7 and 8.
    */
   public void onShowGui()
   {
      guiDisplayed=true;
      closeNotification(0);
      closeNotification(7);
      closeNotification(8);
   }

   public void onCloseGui()
   {
      guiDisplayed=false;
   }

   /**
    * Also cancels the accounts notification, id 3.
    */
   public void onAccountsDisplayed()
   {
      accountsDisplayed=true;
      closeAccountsNotification();
   }

   public boolean isAccountsDisplayed()
   {
      return accountsDisplayed;
   }

   public void onAccountsClosed()
   {
      accountsDisplayed=false;
   }

   /**
    * NotificationManager.cancel has no effect for an id that is not currently posted.
    */
   public void closeNotification(int id)
   {
      notificationManager.cancel(id);
   }

   /**
    * The ids used by these close helpers (5, 1, 6 and 3) must equal the ids the notifications were
    * posted with, or the cancel has no effect.
    */
   public void closeAcaNotification()
   {
      closeNotification(5);
   }

   public void closeSecurityNotification()
   {
      closeNotification(1);
   }
   public void closeAuthCheckNotification()
   {
		  closeNotification(6);
   }
   
   public void closeAccountsNotification()
   {
      closeNotification(3);
   }
   
   /**
    * Delegates to restartHandler, so the process is killed on a later message of that handler's
    * looper, not during this call.
    */
   public void restart()
   {
      restartHandler.restart();
   }
   
   /**
    * Method that registers the application for receiving notifications
    */
   private void registerNotificationReceivers(Context ctx) {
       
       LocalBroadcastManager mgr;
       NotificationReceiver receiver;
       IntentFilter filter;
       
       // Create the receiver and the filter.
       receiver = new NotificationReceiver();
       filter = new IntentFilter();
       
       // Useful actions (actions are case sensitive!)
       filter.addAction("com.fendaTro.OpenMobile.util.Warning");
       filter.addAction("com.fendaTro.OpenMobile.Usage.Alert");
       filter.addAction("com.fendaTro.OpenMobile.ui.uiadapter.updatewrongcredentials");
       
       // Register the receiver.
       mgr = LocalBroadcastManager.getInstance(ctx);
       // Registered through LocalBroadcastManager, so it only receives broadcasts sent through
       // that same in-process manager with one of the three actions above.
       mgr.registerReceiver(receiver, filter);
   }

    /**
     * Writes the ConnectionInfo accumulator to storage synchronously and then removes it from
     * MetricsManager, so those metrics are kept and the accumulator is dropped from memory;
     * CrashHandler does the same before writing a trace. Nothing is done when no such accumulator
     * exists.
     */
    @Override
    public void onLowMemory()
    {
        // save previous metrics
        Accumulator acc;
        acc = MetricsManager.getInstance ().getAccumulator ("ConnectionInfo");
        if ( acc != null )
        {
           MetricsManager.getInstance().serializeSync( getContext(),
                 acc);
           MetricsManager.getInstance()
                 .removeAccumulator( "ConnectionInfo" );
        }
       super.onLowMemory();
       Logger2.i(TAG, "onLowMemory");
    }

   @Override
   public void onTerminate()
   {
      super.onTerminate();
      Logger2.i(TAG, "onTerminate");
   }

   InstallReferrerClient installReferrerClient;

   /**
    * Starts an asynchronous connection to the Play Store install referrer service, and its results
    * arrive in an InstallReferrerListener that holds this App. If the builder returns null, that
    * is logged and no connection is attempted. The client is kept in installReferrerClient.
    */
   private void startInstallReferrer() {
       // Start the InstallReferrerClient
       installReferrerClient = InstallReferrerClient.newBuilder(this).build();
       if (installReferrerClient == null) {
           Logger2.i(TAG, "failed to create InstallReferrerClient");
           return;
       }
       installReferrerClient.startConnection(new InstallReferrerListener(this));
   }
}
