package com.melnotia.maimai.net.model.jce;

/** Where a logged-in user registered. */
public enum ERegOrigin {
    ERO_HUYA
}
