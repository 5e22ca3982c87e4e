/*
 * A skill's id and name, with the reward attached to it.
 */
package com.melnotia.maimai.net.model.jce;

import com.melnotia.maimai.net.model.room.Reward;
import java.io.Serializable;

public class HostSkill implements Serializable {
    public long skillId;
    public String name;
    public Reward reward;
}
