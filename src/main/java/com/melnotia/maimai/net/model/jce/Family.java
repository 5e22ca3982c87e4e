/*
 * A family's id, name, level and the icon for that level.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class Family implements Serializable {
    public long familyId;
    public int level;
    public String levelIcon;
    public String name;
}
