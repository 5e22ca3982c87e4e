/*
 * Serializable holder of icon settings: a map from integer key to Icons, a list of SeatVO entries,
 * and four directory or host strings.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class IconConfig implements Serializable {

    public Map<Integer, Icons> aristocracyIcons = null;
    public List<SeatVO> aristocracySeat = null;
    public String richIconDir ;
    public String charmIconDir;
    public String aristocracyIconDir;
    public String cdnHostUrl;

}
