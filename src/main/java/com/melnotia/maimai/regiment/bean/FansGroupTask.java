/*
 * Serializable description of one fan-group task: its names and descriptions, whether it is
 * finished, its kind, and where tapping it leads through jumpType and jumpValue. The public static
 * constants name the jump kinds and task kinds; nothing in this class checks that jumpType or type
 * holds one of them.
 */
package com.melnotia.maimai.regiment.bean;

import java.io.Serializable;

public class FansGroupTask implements Serializable {
    public static int JUMP_TYPE_NONE = 0;
    public static int JUMP_TYPE_PROFILE = 1;//1个人主页 2 直播间 3页面 4礼物单购
    public static int JUMP_TYPE_ROOM = 2;
    public static int JUMP_TYPE_WEB = 3;
    public static int JUMP_TYPE_GIFT = 4;

    public static int TYPE_ROOM = 1;
    public static int TYPE_GIFT = 2;

    public String actionName;
    public boolean finish;
    public String taskName;
    public String jumpValue;
    public String actionDesc;
    public int jumpType;//1个人主页 2 直播间 3页面 4礼物单购
    public String taskDesc;
    public int type;
}
