/*
 * Response body of the lucky box info request, holding the list of LuckyBoxRewardInfo slots that
 * LuckyBoxAdapter binds; the setter and getter store and return the list reference as given.
 */
package com.melnotia.maimai.luckybox.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取福袋信息接口响应
 */
public class LuckyBoxInfo implements Serializable {

    private List<LuckyBoxRewardInfo> luckyBoxRewardInfoList;

    public List<LuckyBoxRewardInfo> getLuckyBoxRewardInfoList() {
        return luckyBoxRewardInfoList;
    }

    public void setLuckyBoxRewardInfoList(List<LuckyBoxRewardInfo> luckyBoxRewardInfoList) {
        this.luckyBoxRewardInfoList = luckyBoxRewardInfoList;
    }
}
