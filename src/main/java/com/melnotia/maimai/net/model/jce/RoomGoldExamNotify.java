/*
 * Serializable record of three Strings, title, toUrl and content, with no behavior.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomGoldExamNotify implements Serializable{
    public String title;
    public String toUrl;
    public String content;
}
