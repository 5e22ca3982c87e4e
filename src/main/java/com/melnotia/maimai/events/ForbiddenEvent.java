package com.melnotia.maimai.events;

/** The account is banned until endTime (seconds), with the server's message. */
public class ForbiddenEvent {
    public long endTime;
    public String message;
}
