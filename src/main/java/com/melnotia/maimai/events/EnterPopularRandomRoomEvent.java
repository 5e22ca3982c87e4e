package com.melnotia.maimai.events;

/** Asks the home list to enter one of its first rooms at random (sticky: it waits for the list). */
public class EnterPopularRandomRoomEvent {
}
