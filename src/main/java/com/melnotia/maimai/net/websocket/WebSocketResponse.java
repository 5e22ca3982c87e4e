/*
 * Parses one binary frame from a ByteBuffer into a Header and a ResponseBody, moving the buffer's
 * position past the header and the body.
 */
package com.melnotia.maimai.net.websocket;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * @fileName: WebSocketResponse
 */
public class WebSocketResponse {

    public Header header;
    public ResponseBody body;

    public WebSocketResponse(ByteBuffer byteBuffer) {
        // Java evaluates arguments left to right, so the fields are read in wire order: a short
        // version, then four ints, using the buffer's byte order.
        header = new Header(
                byteBuffer.getShort(),
                byteBuffer.getInt(),
                byteBuffer.getInt(),
                byteBuffer.getInt(),
                byteBuffer.getInt()
        );
        // A negative body size, or one larger than the bytes left, throws before the array is
        // allocated. Bytes after the body stay in the buffer.
        if (header.bodySize < 0 || header.bodySize > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] content = new byte[header.bodySize];
        byteBuffer.get(content,0,header.bodySize);
        body = body(content);
    }

    public ResponseBody body(byte[] content){
        return ResponseBody.create(content);
    }

    @Override
    public String toString() {
        return "WebSocketResponse{" +
                "header=" + header +
                ", body=" + body +
                '}';
    }
}
