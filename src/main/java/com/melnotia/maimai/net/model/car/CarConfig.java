/*
 * Serializable per-car display settings: a name and picture strings, with no logic.
 */
package com.melnotia.maimai.net.model.car;

import java.io.Serializable;

public class CarConfig implements Serializable{
    public String picture; //赛车的图片
    public String noPicture; //金蛋的图片
    public String name;

    public String bigPicture;
}
