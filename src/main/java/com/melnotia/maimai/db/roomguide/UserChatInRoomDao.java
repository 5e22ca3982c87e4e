/*
 * Room access to roomchatrecord: finds one record by room id and user id, or null, and upserts
 * records, replacing any that share a primary key.
 */
package com.melnotia.maimai.db.roomguide;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface UserChatInRoomDao {

    @Query("select * from roomchatrecord where rid = :rid and uid = :uid limit 1")
    UserChatInRoom findChatRecord(long rid, long uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChatRecord(UserChatInRoom... chatInRoom);

}
