package com.melnotia.maimai.events;

/** The logged-in user was (re)loaded. */
public class UserChangedEvent {
}
