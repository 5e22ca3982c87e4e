package com.melnotia.maimai.events;

/** An event's enrollment changed (enrolled or cancelled) from one of the Live lists. */
public class EnrollChangedEvent {
}
