/*
 * Room database in app.db for conversations and cached gifts, handed out as one lazily built
 * instance per process with a DAO for each.
 */
package com.melnotia.maimai.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melnotia.maimai.db.gift.GiftDao;
import com.melnotia.maimai.net.model.Gift;
import com.melnotia.maimai.net.model.im.Conversation;

/** The app's database: private conversations and the gift cache. */
@Database(entities = {Conversation.class, Gift.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // volatile so that a thread reading outside the lock sees a fully built instance.
    private static volatile AppDatabase instance;

    public abstract ConversationDao conversationDao();

    public abstract GiftDao giftDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // does not hold on to an activity.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "app.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
