/*
 * Pairs a type, such as the ADD marker value, with a photo url.
 */
package com.melnotia.maimai.net.model;

public class ReportPhoto {
    public static final int ADD = 1099;

    public int type;
    public String url; //add图片无效
}
