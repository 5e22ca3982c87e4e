/*
 * Room access to log_item: insert rows, read them all in id order, and delete either the given
 * rows or every row.
 */
package com.melnotia.maimai.log;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LogDao {

    @Insert
    void insertAll(LogItem... items);

    @Query("SELECT * FROM log_item ORDER BY id")
    List<LogItem> getAll();

    @Query("DELETE FROM log_item")
    void deleteLogItems();

    @Delete
    void deleteAll(LogItem[] items);
}
