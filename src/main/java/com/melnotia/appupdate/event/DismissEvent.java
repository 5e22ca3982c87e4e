package com.melnotia.appupdate.event;

/** Posted when an update check ends with nothing to offer, so a waiting prompt goes away. */
public class DismissEvent {
}
