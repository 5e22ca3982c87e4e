package com.melnotia.maimai.events;

/** Posted on the event bus when the network is lost. */
public class OnNetDisConnect {
}
