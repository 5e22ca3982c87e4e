package com.melnotia.maimai.events;

/** Posted when the user has granted the app's runtime permissions. */
public class PermissionsGrantedEvent {
}
