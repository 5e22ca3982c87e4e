package com.melnotia.maimai.db.roomguide;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/** When a user last chatted in a room; one row per room and user (table roomchatrecord). */
@Entity(tableName = "roomchatrecord", primaryKeys = {"rid", "uid"})
public class UserChatInRoom {
    @ColumnInfo(name = "rid")
    public long roomId;
    public long uid;
    public long chatTime;
}
