/*
 * Holds a boolean enabledMulti flag and a list of Integer gameTimes values.
 */
package com.melnotia.maimai.net.model.pk;

import java.io.Serializable;
import java.util.List;

public class NewPk implements Serializable{

    public boolean enabledMulti;
    public List<Integer> gameTimes;

}
