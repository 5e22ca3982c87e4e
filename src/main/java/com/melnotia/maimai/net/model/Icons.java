/*
 * Serializable set of strings for one icon entry: the icon, bubble and headwear images, name,
 * level, room-entry and profile icons, and profile start and end colours.
 */
package com.melnotia.maimai.net.model;

import java.io.Serializable;

public class Icons implements Serializable {
    public String icon;
    public String bubbleImg;
    public String androidBubbleImg;
    public String bubbleHeadwearImg;
    public String name;
    public String enterRoomIcon;
    public String level;
    public String profileIcon;
    public String profileStartColor;
    public String profileEndColor;

}
