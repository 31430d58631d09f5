/*
 * Priority levels; a builder reports Normal when none was set.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public enum NotificationPriority { UrgentWithDismissAll, Urgent, High, Normal, Low }
