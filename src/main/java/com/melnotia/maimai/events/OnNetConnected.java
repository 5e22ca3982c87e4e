package com.melnotia.maimai.events;

/** Posted on the event bus when the network comes back. */
public class OnNetConnected {
}
