package com.fendaTro.OpenMobile.Ui.notification;

/**
 * Each value maps to one view class in NotificationFactory.createNotification.
 */
public enum NotificationStyle { Toast, Dialog, DialogWithDonotAskAgain, AgreementDialog, StatusBarNotification, RichStatusBarNotification, AgreementDialogSimple }
