/*
 * Room data access for Conversation rows in the convsersation table: read all, look one up by gid,
 * upsert and delete.
 */
package com.melnotia.maimai.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melnotia.maimai.net.model.im.Conversation;

import java.util.List;

@Dao
public interface ConversationDao {

    @Query("select * from convsersation")
    List<Conversation> getConversation();

    /**
     * Returns null when no row has this gid.
     */
    @Query("select * from convsersation where gid = :gid limit 1")
    Conversation findConversationByGid(String gid);

    /**
     * REPLACE overwrites a row whose primary key already exists instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertConversation(Conversation... gift);


    @Delete
    void deleteConversation(Conversation... gift);

}
