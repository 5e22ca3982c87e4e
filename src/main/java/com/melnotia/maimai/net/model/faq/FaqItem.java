/*
 * Holds one FAQ entry: a display name and a url string.
 */
package com.melnotia.maimai.net.model.faq;

public class FaqItem {
    public String name;
    public String url;  //有值的话直接跳url,否则就是自定义问题的id,resId=item.url
}
