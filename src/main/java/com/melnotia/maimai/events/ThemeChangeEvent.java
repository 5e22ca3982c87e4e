package com.melnotia.maimai.events;

/** The app's theme (AppTheme) changed: its pictures are drawn again. */
public class ThemeChangeEvent {
}
