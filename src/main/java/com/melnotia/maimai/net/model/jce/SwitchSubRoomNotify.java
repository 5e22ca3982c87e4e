/*
 * Notification that carries a room id together with its eSubState value.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SwitchSubRoomNotify implements Serializable {

    public int eSubState;
    public long roomId;
}
