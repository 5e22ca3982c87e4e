package com.melnotia.maimai.events;

/** The user enrolled in or cancelled an event from the joined list, or published one: the other lists reload. */
public class RecommendJoinEvent {
}
