/*
 * A Serializable type with no fields; an instance carries no data.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class RoomRankInfo implements Serializable {
}
