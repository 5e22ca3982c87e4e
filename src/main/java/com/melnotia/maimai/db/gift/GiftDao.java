/*
 * Room access to the gift table, which it pages newest first by gid, five rows at a time.
 */
package com.melnotia.maimai.db.gift;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.melnotia.maimai.net.model.Gift;

import java.util.List;

@Dao
public interface GiftDao {

    @Query("select * from gift where gid = :gid")
    Gift getGift(long gid);

    /**
     * Fetches the next page after getAllGifts when passed the smallest gid already seen: with gids
     * 1 to 12, getAllGifts gives 12 to 8, then getGiftByGid(8) gives 7 to 3.
     */
    @Query("select * from gift where gid < :gid order by gid desc limit 5")
    List<Gift> getGiftByGid(long gid);

    @Query("select * from gift order by gid desc limit 5")
    List<Gift> getAllGifts();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateGifts(Gift... gift);

    @Delete
    void deleteGifts(Gift... gift);

    @Query("delete from gift")
    void deleteAll();
}
