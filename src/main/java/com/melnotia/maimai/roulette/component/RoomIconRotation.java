/*
 * Asks the component named "AppComponent" to run its room-icon rotation action, passing 4 as that
 * action's parameter.
 */
package com.melnotia.maimai.roulette.component;

import com.billy.cc.core.component.CC;

/**
 * 通知 App 旋转房间 icon
 */
public class RoomIconRotation {
    public static void rotateRoomIcon() {
        // The CCResult returned by call() is dropped, so a failed or unknown action goes unnoticed
        // here.
        CC.obtainBuilder("AppComponent").setActionName("AppRoomIconRotate")
                .addParam("AppRoomIconRotate", 4).build().call();
    }
}
