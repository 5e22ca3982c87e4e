/*
 * A single flag: whether publishing voice is allowed.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class HostNotify implements Serializable {
    public boolean canPublishVoice;
}
