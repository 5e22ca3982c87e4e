package com.melnotia.maimai.events;

/** Posted on the event bus when gold has been exchanged, so the wallet reloads its balance. */
public class GoldExEvent {
}
