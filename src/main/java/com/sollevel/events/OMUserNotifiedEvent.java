package com.sollevel.events;

/**
 * The user was shown the outcome of a login, or opened the app from a notification.
 */
public class OMUserNotifiedEvent extends OMEvent {
}
