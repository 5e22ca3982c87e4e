package com.melnotia.maimai.net.model.pk;

/** A PK at its end: the camps' final scores (the push of its result). */
public class PkResult extends GameInfo {
}
