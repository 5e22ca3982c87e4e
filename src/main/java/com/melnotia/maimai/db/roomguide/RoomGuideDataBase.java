/*
 * Room database in room_guide.db for per-room chat records, shared as one lazily built instance
 * per process.
 */
package com.melnotia.maimai.db.roomguide;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The room-guide database: when the user last chatted in each room. */
@Database(entities = {UserChatInRoom.class}, version = 1, exportSchema = false)
public abstract class RoomGuideDataBase extends RoomDatabase {

    private static volatile RoomGuideDataBase instance;

    public abstract UserChatInRoomDao chatInRoomDao();

    public static RoomGuideDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (RoomGuideDataBase.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases.
                if (instance == null) {
                    // Built on the application context, so an activity passed in is not kept alive
                    // by the instance.
                    instance = Room.databaseBuilder(context.getApplicationContext(), RoomGuideDataBase.class, "room_guide.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
