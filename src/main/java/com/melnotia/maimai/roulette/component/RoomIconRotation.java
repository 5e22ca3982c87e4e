package com.melnotia.maimai.roulette.component;

import com.billy.cc.core.component.CC;

/**
 * 通知 App 旋转房间 icon
 */
public class RoomIconRotation {
    /**
     * Calls AppComponent by name, so these strings must match that component's registered names.
     */
    public static void rotateRoomIcon() {
        CC.O000000o("AppComponent").O000000o("AppRoomIconRotate")
                .O000000o("AppRoomIconRotate", 4).O00000o().O0000oOo();
    }
}
