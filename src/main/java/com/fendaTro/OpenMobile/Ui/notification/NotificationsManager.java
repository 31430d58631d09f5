/*
 * Keeps the notification definitions loaded from XML config files and feeds notifications to a
 * NotificationProcessor. postNotification looks a builder up by id or takes one directly, returns
 * false if it is already current or queued, and otherwise hands it to a PostNotificationTask on a
 * cached thread pool. That task calls processNotification, which puts the item in the
 * PriorityQueueManager and asks the dispatcher to process pending items. The dispatcher shares the
 * thread pool and reads the same queue through NotificationQueueAdapter, while the manager also
 * holds the pending dialog weakly and forwards foreground pause and resume marks.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.device.Logger2;
import app.device.StringUtils;
import app.policy.DirectoryManager;
import app.policy.FilterSpec;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationsManager
{
  private static String TAG = "OMNotificationsMgr";
  private static volatile NotificationsManager instance = null;
  private static final FilterSpec notificationsConfig = new FilterSpec("Notifications", "XML");
  private static final FilterSpec partnerConfig = new FilterSpec("PartnerNotifications", "XML");
  private static final FilterSpec globalConfig = new FilterSpec("GlobalNotifications", "XML");
  /**
   * Weak, so the manager does not keep a dialog fragment reachable on its own.
   */
  private WeakReference<BaseActivity.PendingDialog> pendingDialog;
  private ExecutorService executor = Executors.newCachedThreadPool();
  PriorityQueueManager queue = new PriorityQueueManager();
  private NotificationProcessor dispatcher = null;
  private NotificationStore resources = new NotificationStore();
  
  private void addConfigFiles(DirectoryManager dirMgr, LinkedList<NotificationStore.StoreFile> list)
  {
    // LinkedHashMap keeps insertion order, so the bundle client config, bundle config, profile and
    // custom directories are searched and loaded in that order; the Boolean becomes the StoreFile
    // flag and is true only for the profile directory.
    Map<String, Boolean> fileNames = new LinkedHashMap();
    fileNames.put(dirMgr.makeConfigPath(DirectoryManager.ConfigType.Bundle, DirectoryManager.ConfigSubtype.OmClientConfig, ""), Boolean.valueOf(false));
    fileNames.put(dirMgr.makeConfigPath(DirectoryManager.ConfigType.Bundle, DirectoryManager.ConfigSubtype.OmConfig, ""), Boolean.valueOf(false));
    fileNames.put(dirMgr.makeConfigPath(DirectoryManager.ConfigType.Profile, DirectoryManager.ConfigSubtype.None, ""), Boolean.valueOf(true));
    fileNames.put(dirMgr.makeConfigPath(DirectoryManager.ConfigType.Custom, DirectoryManager.ConfigSubtype.OmConfig, ""), Boolean.valueOf(false));
    
    for (Map.Entry<String, Boolean> entry : fileNames.entrySet())
    {
      // Directories without a matching GlobalNotifications file are skipped.
      File fileToMatch = globalConfig.searchIgnoringExtnCase((String)entry.getKey());
      if (fileToMatch != null) {
        list.add(new NotificationStore.StoreFile(NotificationIdScope.iPass, fileToMatch.getPath(), ((Boolean)entry.getValue()).booleanValue()));
      }
    }
  }
  
  private void dismissNow(NotificationBuilder notification)
  {
    // A fresh view from the factory is dismissed, which is how status bar styles are taken down.
    NotificationView view = NotificationFactory.createNotification(notification);
    if (view != null) {
      view.dismiss();
    }
  }
  
  void processNotification(NotificationBuilder notification, DismissListener listener)
  {
    // Only UrgentWithDismissAll has extra work: it stops the dispatcher and empties the priority
    // lists before being queued itself. All other priorities go straight to enqueue.
    switch (notification.getPriority())
    {
    case UrgentWithDismissAll: 
      Logger2.i(TAG, new Object[] { "Dismissing all notifications... as we received notification with priority " + NotificationPriority.UrgentWithDismissAll.toString() });
      this.dispatcher.stop(true);
      this.queue.clearQueues();
    }
    PriorityQueueManager.QueuedNotification qd = new PriorityQueueManager.QueuedNotification(notification, listener);
    this.queue.enqueue(qd);
    // Runs on an executor thread, called from PostNotificationTask.
    this.dispatcher.processPending();
  }
  
  private void addResources(LinkedList<NotificationStore.StoreFile> list)
  {
    for (NotificationStore.StoreFile file : list) {
      this.resources.loadFile(file);
    }
  }
  
  private void loadConfigFiles()
  {
    DirectoryManager dirMgr = DirectoryManager.getInstance(App.getContext());
    LinkedList<NotificationStore.StoreFile> list = new LinkedList();
    
    addConfigFiles(dirMgr, list);
    
    // The first partner file found in this location order is used, with Partner scope.
    DirectoryManager.ConfigFileLocation[] priorityOrder = { DirectoryManager.ConfigFileLocation.AppProfile_PartnerConfig, DirectoryManager.ConfigFileLocation.AppProfile, DirectoryManager.ConfigFileLocation.AppBundle_PartnerConfig };
    File partnerFile = dirMgr.findConfigFile(priorityOrder, partnerConfig);
    if (partnerFile != null) {
      list.add(new NotificationStore.StoreFile(NotificationIdScope.Partner, partnerFile.getPath(), false));
    }
    DirectoryManager.ConfigFileLocation[] customOrder = { DirectoryManager.ConfigFileLocation.AppProfile_Custom, DirectoryManager.ConfigFileLocation.AppProfile };
    File customFile = dirMgr.findConfigFile(customOrder, notificationsConfig);
    if (customFile != null) {
      list.add(new NotificationStore.StoreFile(NotificationIdScope.Customer, customFile.getPath(), false));
    }
    // Files are loaded in list order: global files, then the partner file, then the customer file.
    addResources(list);
  }
  
  private void executeNotification(NotificationBuilder notification, DismissListener listener)
  {
    // Asynchronous, so postNotification returns before the notification is queued.
    this.executor.execute(new PostNotificationTask(this, notification, listener));
  }
  
  private boolean isQueued(NotificationBuilder notification)
  {
    // Short-circuits, so a notification that is current is left alone; otherwise
    // updateNotification swaps the new builder into a matching queued entry, keeping that entry's
    // listener and place.
    return (this.dispatcher.isCurrent(notification)) || (this.queue.updateNotification(notification));
  }
  
  public static List<String> getDependentPartnerFiles(String bundlePath, List<String> fileList)
  {
    List<String> dependentFiles = new ArrayList();
    for (String filename : fileList) {
      // Only names with this prefix are expanded; e.g. bundlePath "/b" and
      // "PartnerNotificationsResources.xml" give "/b/PartnerNotificationsResources.xml", whose
      // listed files are collected. An empty list gives an empty result.
      if (filename.startsWith("PartnerNotificationsResources"))
      {
        String fullName = bundlePath + File.separatorChar + filename;
        NotificationResources mgr = new NotificationResources(null, null);
        dependentFiles.addAll(mgr.listFiles(fullName));
      }
    }
    return dependentFiles;
  }
  
  private NotificationsManager()
  {
    // The dispatcher shares this thread pool and reaches the queue only through the adapter.
    this.dispatcher = new NotificationProcessor(this.executor, new NotificationQueueAdapter(this));
  }
  
  public static NotificationsManager getInstance()
  {
    // Unlocked fast check; init checks again under the class lock.
    if (instance == null) {
      init();
    }
    return instance;
  }
  
  public static synchronized void init()
  {
    Logger2.i(TAG, new Object[] { "Initializing notifications manager..." });
    if (instance == null)
    {
      NotificationsManager manager = new NotificationsManager();
      manager.loadConfigFiles();
      // Assigned only after loading finishes, so the volatile field never exposes a half-loaded
      // manager.
      instance = manager;
    }
  }
  
  void setPendingDialog(BaseActivity.PendingDialog pendingDialog)
  {
    this.pendingDialog = new WeakReference(pendingDialog);
  }
  
  boolean isForegroundPaused()
  {
    // True while the dispatcher holds a notified mark.
    return this.dispatcher.isNotified();
  }
  
  public void dismissNotification(NotificationId id)
  {
    // Uses the singleton's store; an unknown id does nothing.
    NotificationBuilder builder = instance.resources.get(id);
    if (builder == null) {
      return;
    }
    // A notification that is showing is dismissed through the dispatcher; a queued one is just
    // removed by its id key.
    if (this.dispatcher.isCurrent(builder)) {
      this.dispatcher.dismissCurrent();
    } else {
      this.queue.removeMatching(builder);
    }
    switch (builder.getStyle())
    {
    // Status bar styles also get the dismissNow call.
    case StatusBarNotification: 
    case RichStatusBarNotification: 
      dismissNow(builder);
    }
  }
  
  /**
   * Null until a dialog asked to be shown, and again once it is dismissed.
   */
  public BaseActivity.PendingDialog getPendingDialog()
  {
    return this.pendingDialog == null ? null : (BaseActivity.PendingDialog)this.pendingDialog.get();
  }
  
  public String getResourceValue(NotificationIdScope scope, String resourceName)
  {
    return this.resources.getResourceValue(scope, resourceName);
  }
  
  public String getVersion()
  {
    String version = this.resources.getVersion();
    // E.g. version "12" gives "&globalnotifications=12"; a null or empty version gives "".
    return StringUtils.isNullOrEmpty(version) ? "" : "&globalnotifications=" + version;
  }
  
  public void pauseForegroundNotifications(String source)
  {
    // The source string goes to the dispatcher's mark, and resumeForegroundNotifications clears
    // the mark for a source.
    this.dispatcher.markNotified(source);
  }
  
  public boolean postNotification(NotificationId id, DismissListener listener)
  {
    NotificationBuilder builder = instance.resources.get(id);
    boolean isPosted = false;
    if (builder != null)
    {
      if (!isQueued(builder))
      {
        executeNotification(builder, listener);
        isPosted = true;
      }
    }
    else {
      Logger2.i(TAG, new Object[] { "Notification with Id = " + id.getKey() + " not found." });
    }
    return isPosted;
  }
  
  public boolean postNotification(NotificationBuilder builder, DismissListener listener)
  {
    boolean isPosted = false;
    // A null builder returns false.
    if ((builder != null) && (!isQueued(builder)))
    {
      executeNotification(builder, listener);
      isPosted = true;
    }
    return isPosted;
  }
  
  public synchronized void reinit()
  {
    // The store is cleared and refilled; entries already queued keep their builders.
    this.resources.clearAll();
    Logger2.i(TAG, new Object[] { "Reinitializing notifications manager..." });
    instance.loadConfigFiles();
  }
  
  public void resumeForegroundNotifications(String source)
  {
    this.dispatcher.clearNotified(source);
  }
}
