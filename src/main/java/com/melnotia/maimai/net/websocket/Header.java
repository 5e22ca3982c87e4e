/*
 * Plain holder for the five fields of a binary frame header. Its constructor takes them in the
 * order WebSocketResponse reads them and WebSocketRequest writes them.
 */
package com.melnotia.maimai.net.websocket;

/**
 * @fileName: Header
 */
public class Header {
    /** 版本 */
    public short version;
    /** 头长度 */
    public int headerSize;
    /** 正文长度 */
    public int bodySize;
    /** 消息 ID */
    public int messageId;
    /** 命令 */
    public int command;

    /**
     * Arguments follow wire order: a 2-byte version, then header size, body size, message id and
     * command as 4-byte ints, 18 bytes in all.
     */
    public Header(short version, int headerSize, int bodySize, int messageId, int command) {
        this.version = version;
        this.headerSize = headerSize;
        this.bodySize = bodySize;
        this.messageId = messageId;
        this.command = command;
    }

    @Override
    public String toString() {
        return "Header{" +
                "version=" + version +
                ", headerSize=" + headerSize +
                ", bodySize=" + bodySize +
                ", messageId=" + messageId +
                ", command=" + command +
                '}';
    }
}
