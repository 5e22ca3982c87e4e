package com.melnotia.maimai.events;

/** The remote configuration was fetched (sticky). */
public class FetchConfigEvent {
    public boolean success;
}
