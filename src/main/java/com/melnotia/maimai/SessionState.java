package com.melnotia.maimai;

/** The type of AppGlobals.sessionState, which nothing sets yet. */
public enum SessionState {
}
