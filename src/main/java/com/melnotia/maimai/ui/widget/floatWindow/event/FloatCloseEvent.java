package com.melnotia.maimai.ui.widget.floatWindow.event;

/** Closes the room's floating window (the user left the room from it, or was kicked). */
public class FloatCloseEvent {
}
