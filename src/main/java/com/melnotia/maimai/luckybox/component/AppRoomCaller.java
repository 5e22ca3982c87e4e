package com.melnotia.maimai.luckybox.component;

import com.billy.cc.core.component.CC;

/**
 * Sends actions to "AppComponent". Each action name is also used as its own parameter key.
 */
public class AppRoomCaller {

    public static void setRoomBoxVisible(boolean visible) {
        CC.obtainBuilder("AppComponent")
                .O000000o("AppRoomBox")
                .addParam("AppRoomBox", visible)
                .O00000o()
                .O0000oOo();
    }

    public static void rotateRoomIcon(){
        CC.obtainBuilder("AppComponent")
                .O000000o("AppRoomIconRotate")
                .addParam("AppRoomIconRotate", 1)
                .O00000o()
                .O0000oOo();
    }
}
