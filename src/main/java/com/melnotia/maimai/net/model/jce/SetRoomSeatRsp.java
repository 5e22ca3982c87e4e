/*
 * Serializable response carrying one int eCode and nothing else, with no methods.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class SetRoomSeatRsp implements Serializable {
    public int eCode;//状态码 0表示成功
}
