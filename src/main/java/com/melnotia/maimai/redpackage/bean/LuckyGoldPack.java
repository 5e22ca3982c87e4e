/*
 * Serializable pack record with its sender, room, remaining seconds and a status from the STATUS_
 * constants. Equality and hashing both depend only on packId.
 */
package com.melnotia.maimai.redpackage.bean;

import java.io.Serializable;

public class LuckyGoldPack implements Serializable {

    public static final int STATUS_GET = 1;
    public static final int STATUS_GOT = 2;
    public static final int STATUS_EMPTY = 3;

    public long packId;

    public long uid;

    public String nick;

    public String avatar;

    public int leaveSecond;

    public long roomId;

    public int status;

    @Override
    public boolean equals(Object o) {
        if (o instanceof LuckyGoldPack) {
            LuckyGoldPack other = (LuckyGoldPack) o;
            // Equal packId means equal, even when status or leaveSecond differ; otherwise it falls
            // back to Object identity.
            if (other.packId == packId) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits as Long.hashCode does, e.g. packId 5 gives 5 and packId
        // 2^32 gives 1.
        return (int) (packId ^ (packId >>> 32));
    }
}
