/*
 * Photo entry with an id, a full URL and a thumbnail; toString prints all three, with the strings
 * in single quotes.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class UsrPhoto implements Serializable {

    public long photoId;
    public String sUrl;
    public String thumbnail;

    @Override
    public String toString() {
        return "UsrPhoto{" +
                "photoId=" + photoId +
                ", sUrl='" + sUrl + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }
}
