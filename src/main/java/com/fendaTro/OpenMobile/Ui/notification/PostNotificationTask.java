/*
 * A Runnable that carries one builder and its listener onto the manager's thread pool, where run
 * passes them to processNotification to be queued and dispatched.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class PostNotificationTask
  implements Runnable
{
  final DismissListener listener;
  final NotificationsManager manager;
  final NotificationBuilder notification;
  
  PostNotificationTask(NotificationsManager manager, NotificationBuilder notification, DismissListener listener)
  {
    this.manager = manager;
    this.notification = notification;
    this.listener = listener;
  }
  
  @Override
  public void run()
  {
    this.manager.processNotification(this.notification, this.listener);
  }
}
