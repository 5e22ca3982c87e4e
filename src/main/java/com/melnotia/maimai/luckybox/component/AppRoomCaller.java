/*
 * Asks the component registered as AppComponent, through the CC component bus, to show or hide the
 * room box or to rotate the room icon. Each call uses its action name as the parameter key and
 * discards the returned result.
 */
package com.melnotia.maimai.luckybox.component;

import com.billy.cc.core.component.CC;

public class AppRoomCaller {

    public static void setRoomBoxVisible(boolean visible) {
        CC.obtainBuilder("AppComponent")
                .setActionName("AppRoomBox")
                .addParam("AppRoomBox", visible)
                .build()
                .call();
    }

    public static void rotateRoomIcon(){
        CC.obtainBuilder("AppComponent")
                .setActionName("AppRoomIconRotate")
                .addParam("AppRoomIconRotate", 1)
                .build()
                .call();
    }
}
