/*
 * Serializable list entry whose equality and hash depend only on tInfo.lUid, ignoring ePMSN and
 * iSeatId.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

public class RoomUsrListElem implements Serializable {

    public RoomUserInfo tInfo;
    public int ePMSN;              // 用户在房间的权限
    public int iSeatId;            // 麦位ID

    /**
     * Two entries with the same lUid are equal even if their seats or permissions differ; tInfo
     * must be non-null on both sides, or reading lUid throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoomUsrListElem that = (RoomUsrListElem) o;

        return (tInfo.lUid == that.tInfo.lUid);
    }

    /**
     * Keeps only the low 32 bits of lUid, so ids 1 and 4294967297 both hash to 1; entries that are
     * equal always share a hash, as equals compares the same field.
     */
    @Override
    public int hashCode() {
        return (int) tInfo.lUid;
    }

}
