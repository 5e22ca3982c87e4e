/*
 * Serializable settings holder: a length limit and a rule text.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class RegimentConfig implements Serializable {

    public int limitLength;
    public String ruleText;
}
