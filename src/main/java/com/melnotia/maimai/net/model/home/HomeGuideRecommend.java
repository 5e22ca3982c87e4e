/*
 * A validity flag paired with the guide user it recommends.
 */
package com.melnotia.maimai.net.model.home;

import java.io.Serializable;

public class HomeGuideRecommend implements Serializable {
    public boolean valid;
    public HomeGuideUser info;
}
