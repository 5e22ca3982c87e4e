/*
 * Room database in wallet.db for purchases awaiting server confirmation, built once on first
 * request under double-checked locking and shared afterwards.
 */
package com.melnotia.maimai.db.wallet;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** Store purchases waiting for the server's confirmation. */
@Database(entities = {WalletOrder.class}, version = 1, exportSchema = false)
public abstract class WalletDatabase extends RoomDatabase {

    private static volatile WalletDatabase instance;

    // Lists, saves and deletes the pending orders, by user and by order id.
    public abstract WalletOrderDao walletOrderDao();

    public static WalletDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (WalletDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), WalletDatabase.class, "wallet.db")
                            .build();
                }
            }
        }
        return instance;
    }
}
