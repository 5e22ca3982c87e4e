/*
 * Serializable response with a single int field, eCode, and no logic.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomUserMICRsp implements Serializable {
    public int eCode;//状态码 0表示成功
}
