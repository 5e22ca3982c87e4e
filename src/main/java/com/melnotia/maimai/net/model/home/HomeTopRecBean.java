/*
 * A room id with its user, a follow flag and a wave flag.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeTopRecBean implements Serializable {
    public long roomId;
    public boolean followed;
    public boolean showWave;
    public HomeTopRecUser user;
}
