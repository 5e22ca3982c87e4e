package com.melnotia.maimai.events;

/** The room screen was opened again for the room it shows; its open games are closed. */
public class RoomReenterEvent {
}
