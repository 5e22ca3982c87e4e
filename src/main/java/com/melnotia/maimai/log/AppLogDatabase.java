/*
 * A Room database with the single log_item table, built lazily and shared by the whole process
 * through getInstance.
 */
package com.melnotia.maimai.log;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** Network-trace rows that LogManager uploads in batches. */
@Database(entities = {LogItem.class}, version = 1, exportSchema = false)
public abstract class AppLogDatabase extends RoomDatabase {

    private static volatile AppLogDatabase instance;

    public abstract LogDao logDao();

    public static AppLogDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLogDatabase.class) {
                if (instance == null) {
                    // Double-checked locking on the volatile field builds the database at most
                    // once, and the application context keeps it from holding an activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppLogDatabase.class, "app_log.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
