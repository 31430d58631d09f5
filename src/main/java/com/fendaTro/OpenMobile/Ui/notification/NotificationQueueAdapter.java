/*
 * Adapts the manager's PriorityQueueManager to the PendingQueue interface given to
 * NotificationProcessor, forwarding each call unchanged to manager.queue.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class NotificationQueueAdapter
  implements PriorityQueueManager.PendingQueue
{
  final NotificationsManager manager;
  
  NotificationQueueAdapter(NotificationsManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void addPending(PriorityQueueManager.QueuedNotification notify)
  {
    this.manager.queue.addPending(notify);
  }
  
  @Override
  public PriorityQueueManager.QueuedNotification getNextNotification()
  {
    // Returns the highest-priority queued item, or null when every list is empty.
    return this.manager.queue.poll();
  }
  
  @Override
  public boolean isEmpty()
  {
    return this.manager.queue.isEmpty();
  }
  
  @Override
  public void restorePendingItems()
  {
    this.manager.queue.restorePending();
  }
}
