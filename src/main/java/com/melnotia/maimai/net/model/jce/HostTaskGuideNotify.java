/*
 * A guide message paired with the user it concerns.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class HostTaskGuideNotify implements Serializable {
    public SimpleUserInfo userInfo;
    public String message;
}
