package com.melnotia.maimai.events;

/** Posted on the event bus when a recharge has been confirmed and consumed. */
public class PaySuccessEvent {
}
