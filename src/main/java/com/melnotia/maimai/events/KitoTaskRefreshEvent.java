package com.melnotia.maimai.events;

/** The user claimed the online-time task's reward: the tiers are loaded again. */
public class KitoTaskRefreshEvent {
}
