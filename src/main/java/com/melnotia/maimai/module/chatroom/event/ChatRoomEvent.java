package com.melnotia.maimai.module.chatroom.event;

/** The room's music went on to another track. */
public class ChatRoomEvent {
}
