/*
 * Wraps the list of PageBannerItem entries; the setter stores the given list as is and the getter
 * returns it, null included.
 */
package com.melnotia.maimai.net.model.banner;

import java.io.Serializable;
import java.util.List;

public class PageBannerEntry implements Serializable {
    private List<PageBannerItem> bannerList;

    public List<PageBannerItem> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<PageBannerItem> bannerList) {
        this.bannerList = bannerList;
    }
}
