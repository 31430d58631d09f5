package com.fendaTro.OpenMobile;

/**
 * The name under which NotificationReceiver reaches the scan notification's snooze and
 * do-not-notify handling: ScanNotificationProcessor, whose single instance getInstance gives.
 */
public class ScanNotificationController extends ScanNotificationProcessor {
}
