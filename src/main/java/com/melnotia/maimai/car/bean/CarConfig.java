/*
 * Display assets for one car, stored per car ID in RaceConfig.carConfigMap.
 */
package com.melnotia.maimai.car.bean;

import java.io.Serializable;

public class CarConfig implements Serializable {
    public String name;

    //背景图
    public String bigPicture;

    //无赛车时的图片
    public String noPicture;

    //动画地址
    public String svgaUrl;
}
