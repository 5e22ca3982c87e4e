package com.melnotia.maimai.events;

/** The user published an event (LivePublishActivity). */
public class LivePublishEvent {
}
