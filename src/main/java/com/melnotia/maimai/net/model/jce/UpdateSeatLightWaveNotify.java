/*
 * Notification that pairs a user id with that user's new SeatLightWave data.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.SeatLightWave;

import java.io.Serializable;

public class UpdateSeatLightWaveNotify implements Serializable {
    public long uid; //用户 id
    public SeatLightWave seatLightWave; //座位光波信息
}
