package com.melnotia.maimai.net.model.im;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** A private chat: kept in the app's database (table convsersation) so its list survives restarts. */
@Entity(tableName = "convsersation")
public class Conversation implements Serializable {
    @PrimaryKey
    public long gid;
    /** The user the conversation belongs to on this device. */
    public long uid;
    @Embedded(prefix = "last_")
    public LastChatMessage last;
}
