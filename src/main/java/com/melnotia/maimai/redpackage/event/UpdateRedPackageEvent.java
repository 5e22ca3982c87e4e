/*
 * Event carrying only a room id, which is 0 until assigned.
 */
package com.melnotia.maimai.redpackage.event;

import java.io.Serializable;

public class UpdateRedPackageEvent implements Serializable {
    public long roomId;
}
