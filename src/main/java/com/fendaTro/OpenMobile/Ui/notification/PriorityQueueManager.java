/*
 * Holds waiting notifications in one FIFO list per NotificationPriority, plus a pending list for
 * items set aside through addPending until restorePending moves them back. Every access to these
 * lists happens under the one lock object, so the executor threads and other callers can share
 * them. poll serves priorities in enum declaration order, and entries are matched by notification
 * id key.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.device.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class PriorityQueueManager
{
  private static String TAG = "OMNotificationsMgr.PriorityQueueMgr";
  private Map<NotificationPriority, List<QueuedNotification>> queues = new HashMap();
  private Object lock = new Object();
  private List<QueuedNotification> pending = new ArrayList();
  
  /**
   * Returns the first entry whose id key equals the notification's; a null list gives null.
   */
  private QueuedNotification findMatching(List<QueuedNotification> list, NotificationBuilder notification)
  {
    if (list != null)
    {
      String key = notification.getNotificationId().getKey();
      for (QueuedNotification qn : list) {
        if (key.equals(qn.getNotification().getNotificationId().getKey())) {
          return qn;
        }
      }
    }
    return null;
  }
  
  QueuedNotification poll()
  {
    synchronized (this.lock)
    {
      NotificationPriority[] priorities;
      int j = (priorities = NotificationPriority.values()).length;
      // E.g. if the first declared priority has an empty list and the next one holds [x, y], x is
      // removed and returned and y stays.
      for (int i = 0; i < j; i++)
      {
        NotificationPriority priority = priorities[i];
        if (this.queues.containsKey(priority))
        {
          List<QueuedNotification> list = (List)this.queues.get(priority);
          if (list.size() > 0) {
            return (QueuedNotification)list.remove(0);
          }
        }
      }
      return null;
    }
  }
  
  void addPending(QueuedNotification notification)
  {
    synchronized (this.lock)
    {
      this.pending.add(notification);
    }
  }
  
  boolean updateNotification(NotificationBuilder notification)
  {
    synchronized (this.lock)
    {
      boolean canUpdate = false;
      
      // Pending items are searched first, then only the list for the new builder's priority.
      QueuedNotification queued = findMatching(this.pending, notification);
      if (queued == null) {
        queued = findMatching((List)this.queues.get(notification.getPriority()), notification);
      }
      if (queued != null) {
        // Replaced in place, so the entry keeps its listener and its position.
        queued.notification = notification;
        canUpdate = true;
      }
      return canUpdate;
    }
  }
  
  void enqueue(QueuedNotification notification)
  {
    if (notification == null)
    {
      Logger2.i(TAG, new Object[] { "Cannot add null notification to queue..." });
      return;
    }
    NotificationPriority priority = notification.getNotification().getPriority();
    synchronized (this.lock)
    {
      List<QueuedNotification> queue;
      // Lists are created on first use of a priority, and new items go to the tail.
      if (!this.queues.containsKey(priority))
      {
        queue = new LinkedList();
        this.queues.put(priority, queue);
      }
      else
      {
        queue = (List)this.queues.get(priority);
      }
      queue.add(notification);
    }
  }
  
  void removeMatching(NotificationBuilder notification)
  {
    synchronized (this.lock)
    {
      // queue follows the list the match came from, so the entry is removed from that same list;
      // only the first match is removed.
      List<QueuedNotification> queue = this.pending;
      
      QueuedNotification qn = null;
      qn = findMatching(queue, notification);
      if (qn == null)
      {
        NotificationPriority priority = notification.getPriority();
        if (this.queues.containsKey(priority))
        {
          queue = (List)this.queues.get(priority);
          qn = findMatching(queue, notification);
        }
      }
      if (qn != null) {
        queue.remove(qn);
      }
    }
  }
  
  boolean isEmpty()
  {
    synchronized (this.lock)
    {
      boolean empty = true;
      NotificationPriority[] priorities;
      int j = (priorities = NotificationPriority.values()).length;
      for (int i = 0; i < j; i++)
      {
        NotificationPriority priority = priorities[i];
        // Pending items are not counted, so this can return true while addPending items wait.
        if ((this.queues.containsKey(priority)) && (((List)this.queues.get(priority)).size() > 0))
        {
          empty = false;
          break;
        }
      }
      return empty;
    }
  }
  
  void clearQueues()
  {
    synchronized (this.lock)
    {
      // The pending list is left untouched.
      this.queues.clear();
    }
  }
  
  void restorePending()
  {
    synchronized (this.lock)
    {
      for (QueuedNotification qn : this.pending) {
        // enqueue takes the same lock again, which Java monitors allow; items go to the tail of
        // their lists in pending order.
        enqueue(qn);
      }
      this.pending.clear();
    }
  }
  
  static class QueuedNotification
  {
    /**
     * Mutable because updateNotification swaps in a newer builder.
     */
    private NotificationBuilder notification;
    private DismissListener listener;
    
    QueuedNotification(NotificationBuilder notification, DismissListener listener)
    {
      this.notification = notification;
      this.listener = listener;
    }
    
    DismissListener getListener()
    {
      return this.listener;
    }
    
    NotificationBuilder getNotification()
    {
      return this.notification;
    }
  }
  
  /**
   * The view of the queue that NotificationProcessor receives, through NotificationQueueAdapter.
   */
  static abstract interface PendingQueue
  {
    public abstract void addPending(PriorityQueueManager.QueuedNotification notification);
    
    public abstract PriorityQueueManager.QueuedNotification getNextNotification();
    
    public abstract boolean isEmpty();
    
    public abstract void restorePendingItems();
  }
}
