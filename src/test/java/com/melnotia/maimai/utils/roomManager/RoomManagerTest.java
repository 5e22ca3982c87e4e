/*
 * Tests RoomManager's rules on a fixture room built fresh before each test. The owner is OWNER,
 * OTHER is an admin sitting on seat 1, seat 0 has eState 1, and the local user ME has no seat.
 * Seat, mic and kick changes are posted through EventBusHelper, so RoomManager's own subscribers
 * apply them as they would apply server pushes. Every query below reads the room that enterRoom
 * stored, and leave() clears it after each test so the next enter starts from nothing.
 */
package com.melnotia.maimai.utils.roomManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melnotia.maimai.AppGlobals;
import com.melnotia.maimai.AppState;
import com.melnotia.maimai.UserSessionHelper;
import com.melnotia.maimai.event.EventBusHelper;
import com.melnotia.maimai.net.model.jce.KickRoomUsrNotify;
import com.melnotia.maimai.net.model.jce.RoomInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatInfo;
import com.melnotia.maimai.net.model.jce.RoomSeatUserNotify;
import com.melnotia.maimai.net.model.jce.RoomUserInfo;
import com.melnotia.maimai.net.model.jce.RoomUserMICNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room state's rules: seats, mics and roles, the pushes applied to it, AppGlobals as its storage. */
@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {
    private static final long ME = 10001;
    private static final long OWNER = 10002;
    private static final long OTHER = 10003;

    private static RoomUserInfo user(long uid) {
        RoomUserInfo u = new RoomUserInfo();
        u.lUid = uid;
        return u;
    }

    @Before
    public void enter() {
        // Makes ME the local user, so the no-argument queries (isRoomOwner, isManager, isOnMic)
        // answer for 10001.
        UserSessionHelper.setUid2(ME);
        RoomInfo room = new RoomInfo();
        room.lNo = 20001;
        room.prid = 20001;
        room.rtcToken = "rtc";
        room.lUid = OWNER;
        room.tOwnerInfo = user(OWNER);
        // OTHER's only role comes from this permissions entry; it is what makes isManager(OTHER)
        // and isStaff(OTHER) true.
        room.mPermissions.put(OTHER, RoomManagerHelper.PMSN_ADMIN);
        // Builds four seats, indexes 0 to 3, so a full room means seats 2 and 3 are taken as well.
        for (int i = 0; i < 4; i++) {
            room.mSeatInfos.put(i, new RoomSeatInfo(i, 0, 0, 0, 0));
        }
        // Seat 0 is the one getEmptySeatIndex must skip even though it has no user.
        room.mSeatInfos.get(0).eState = 1;
        room.mSeatUserInfos.put(1, user(OTHER));
        RoomManager.enterRoom(room);
    }

    @After
    public void leave() {
        // Leaves whatever room is current, so a test that already left does not depend on the
        // fixture's id.
        RoomManager.leaveRoom(RoomManager.getRoomId());
    }

    /**
     * Posts a seat move for uid from seat `from` to seat `to`; the tests pass -1 for a user who
     * had no seat.
     */
    private static void seat(long uid, int from, int to) {
        RoomSeatUserNotify n = new RoomSeatUserNotify();
        n.tInfo = user(uid);
        n.iOldSeatId = from;
        n.iNewSeatId = to;
        EventBusHelper.post(n);
    }

    @Test
    public void theRoomIsAppGlobalsRoomState() {
        assertSame(AppGlobals.currentRoomInfo, RoomManager.getRoomInfo());
        assertEquals(20001, AppState.roomId);
        assertTrue(AppGlobals.isInRoom);

        // Leaving clears both the in-room flag and the room id, which becomes
        // AppState.INVALID_ROOM_ID.
        RoomManager.leaveRoom(20001);
        assertFalse(AppGlobals.isInRoom);
        assertEquals(AppState.INVALID_ROOM_ID, RoomManager.getRoomId());
    }

    @Test
    public void theFirstFreeSeatSkipsLockedAndTakenOnesAndAFullRoomHasNone() {
        // Seat 0 is skipped for its state and seat 1 for OTHER, so 2 is the first free index.
        assertEquals(2, RoomManager.getEmptySeatIndex());
        seat(ME, -1, 2);
        seat(OWNER, -1, 3);
        // With seats 2 and 3 also taken, no seat is free and the result is -1.
        assertEquals(-1, RoomManager.getEmptySeatIndex());
    }

    @Test
    public void theMicIsOpenOnASeatClosedWhenMutedOrTurnedOffAndNoneWithoutASeat() {
        assertEquals(RoomManager.MIC_NO_SEAT, RoomManager.getMicStatus(ME).getState());
        // The owner reports an open mic although no entry in mSeatUserInfos was added for OWNER.
        assertEquals(RoomManager.MIC_OPEN, RoomManager.getMicStatus(OWNER).getState());

        seat(ME, -1, 2);
        assertTrue(RoomManager.isOnMic());
        assertEquals(RoomManager.MIC_OPEN, RoomManager.getMicStatus(ME).getState());
        RoomManager.setMicStatus(ME, RoomManager.MIC_CLOSED);
        assertEquals(RoomManager.MIC_CLOSED, RoomManager.getMicStatus(ME).getState());

        // Moving from seat 2 to seat 3 resets the mic to open, so a closed mic does not follow the
        // user to a new seat.
        seat(ME, 2, 3);
        assertEquals(RoomManager.MIC_OPEN, RoomManager.getMicStatus(ME).getState());
        RoomUserMICNotify mute = new RoomUserMICNotify();
        mute.lUid = ME;
        mute.eState = RoomManager.MIC_CLOSED;
        // A server mute push closes the mic just as the local setter did on the earlier seat.
        EventBusHelper.post(mute);
        assertEquals(RoomManager.MIC_CLOSED, RoomManager.getMicStatus(ME).getState());
    }

    @Test
    public void rolesComeFromTheRoomsOwnerAndPermissions() {
        assertFalse(RoomManager.isRoomOwner());
        assertTrue(RoomManager.isManager(OTHER));
        // The owner counts as a manager without any entry in the permissions map.
        assertTrue(RoomManager.isManager(OWNER));
        assertFalse(RoomManager.isManager());
        assertTrue(RoomPermissionUtils.isStaff(OTHER));
    }

    @Test
    public void aKickOfAnotherUserKeepsTheRoomAndOneOfTheUserClearsIt() {
        KickRoomUsrNotify kick = new KickRoomUsrNotify();
        kick.tInfo = user(OTHER);
        // A kick aimed at another user leaves the local user's room intact.
        EventBusHelper.post(kick);
        assertTrue(RoomManager.isInRoom());

        kick.tInfo = user(ME);
        // A kick naming the local user takes the whole room state down.
        EventBusHelper.post(kick);
        assertFalse(RoomManager.isInRoom());
    }
}
