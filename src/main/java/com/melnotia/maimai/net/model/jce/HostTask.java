package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/** A host's task schedule on a seat. */
public class HostTask implements Serializable {
    public int maxStar;
}
