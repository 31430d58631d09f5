/*
 * Categories a notification can be tagged with; builders start with GeneralNotification.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public enum NotificationCategory { GeneralNotification, CriticalFunctionNotification, ActionRequiredNotification, SpecialInflightNotification, SupportedNetworkConnectionNotification }
