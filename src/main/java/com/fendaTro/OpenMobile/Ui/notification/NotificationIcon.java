/*
 * Icon kinds that a builder can be given through setIcon.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public enum NotificationIcon { None, Information, Error, Warning }
