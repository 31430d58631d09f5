/*
 * Scopes that prefix a notification's key; Builtin is the default.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public enum NotificationIdScope { Builtin, iPass, Customer, Partner }
