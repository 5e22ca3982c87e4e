/*
 * Maps the reserved numeric command codes of the socket protocol to enum constants, each holding
 * its code. commandOf looks up a constant from its code with a linear scan.
 */
package com.melnotia.maimai.net.websocket;

/**
 * @fileName: ReserveCommand
 * @fileDescription: 预留命令
 */
public enum  ReserveCommand {
    /* 丢弃请求 */
    DISCARD(0x00) {
    },
    /* 通知 */
    NOTIFY(0x01) {
    },
    /* 强制退出，一般是由于异地登录，通过这个命令强制退出旧连接 */
    FORCE_LOGOUT(0x02) {
    },
    /* 队列通知 */
    CHAT_NOTIFY(0x03) {
    },
    /* 队列通知确认 */
    CHAT_NOTIFY_ACK(0x04) {
    },
    /* 心跳 */
    PING(0xA) {
    },
    /* 心跳回包 */
    PONG(0xB) {
    },
    /* 订阅 */
    SUBSCRIBE(0xC) {
    },
    /* 订阅确认 */
    SUBSCRIBE_ACK(0xD) {
    },
    /* 取消订阅 */
    UNSUBSCRIBE(0xE) {
    },
    /* 通知确认 */
    NOTIFY_ACK(0x10) {
    }, /* 强制长轮询 */
    POLLING(0x11) {
    },
    /* 强制长轮询确认 */
    POLLING_ACK(0x12);

    /**
     * Set once by the constructor. The thirteen codes are all distinct, so commandOf finds at most
     * one match.
     */
    private int command;
    ReserveCommand(int command) {
        this.command = command;
    }

    /** 通过命令获取枚举 */
    public static ReserveCommand commandOf(int command) {
        // Scans values() in declaration order. Each call copies the constants array.
        for (ReserveCommand reserveCommand : values()) {
            if (reserveCommand.getCommand() == command) {
                return reserveCommand;
            }
        }

        // Unknown codes such as 0x05 or 0x0F throw an unchecked exception instead of returning
        // null, so callers must check the code or catch it.
        throw new UnsupportedOperationException("不支持当前命令!");
    }

    public int getCommand() {
        return command;
    }
}
