/*
 * Serializable pair of public fields, a String sGuid and an int iTime, with no logic.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class OtherLoginNotify implements Serializable{
    public String sGuid;
    public int iTime;
}
