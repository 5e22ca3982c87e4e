/*
 * Holds a user's combat ranking and value, with two parallel groups of grade fields: the current
 * ones and the next-prefixed ones. It also carries an explain text, a nick and a highest flag.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;

public class UserCombatInfo implements Serializable{

    public int ranking;
    public long combatValue;
    public String avatar;
    public String gradeImg;
    public String gradeName;

    public String nextGradeImg;
    public String nextGradeName;
    public int nextCombatValue;
    public String rankStr;
    public int nextLevel;
    public String nextGradeLevelStr;
    public String explain;
    public boolean highest;
    public String nick;
    public int level;
    public String gradeLevelStr;
    public int grade;
}
