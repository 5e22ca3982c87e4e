package com.melnotia.maimai.utils.roomManager.pojo;

/** Whether the user may play music into the room. */
public enum EPermissionPlayMix {
    EPermission_Play_Mix_CanPlay,
    /** Not on a seat. */
    EPermission_Play_Mix_NoSeat,
    /** On a seat whose music the owner has not opened. */
    EPermission_Play_Mix_NoPermission
}
