/*
 * Serializable notification that wraps a single Jukebox snapshot.
 */
package com.melnotia.maimai.sing.notify;

import com.melnotia.maimai.sing.bean.Jukebox;

import java.io.Serializable;

public class SingNotify implements Serializable {

    /**
     * 点唱机信息
     */
    public Jukebox jukebox;

}
