/*
 * Room queries over the wallet_order table, whose rows are keyed by user and order id together.
 */
package com.melnotia.maimai.db.wallet;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface WalletOrderDao {

    @Query("SELECT * FROM wallet_order WHERE uid = :uid")
    List<WalletOrder> getOrders(long uid);

    @Query("SELECT * FROM wallet_order WHERE uid = :uid")
    List<WalletOrder> findByUid(long uid);

    /**
     * REPLACE overwrites a row with the same uid and orderId, so saving an order again updates it
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WalletOrder... orders);

    @Query("DELETE FROM wallet_order WHERE uid = :uid AND orderId = :orderId")
    void deleteOrder(long uid, String orderId);
}
