/*
 * Serializable room-type entry with four int constants, an int id, and name, short name and
 * background URL Strings.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomTypeInfo implements Serializable {
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_SINGING = 20;
    public static final int TYPE_QURAN = 21;
    public static final int TYPE_VIDEO = 22;

    /**
     * Defaults to -1, which matches none of the four constants above, so an unset entry never
     * reads as a known type.
     */
    public int typeId = -1;
    public String name;             // 长名字
    public String shortName;        // 短名字
    public String bgUrl;

    /**
     * Prints under the label RoomTypeItem and includes all four instance fields.
     */
    @Override
    public String toString() {
        return "RoomTypeItem{" +
                "typeId=" + typeId +
                ", name='" + name + '\'' +
                ", shortName='" + shortName + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                '}';
    }
}
