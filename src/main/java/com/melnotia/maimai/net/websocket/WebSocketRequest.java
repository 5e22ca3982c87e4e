/*
 * Builds outgoing binary frames. Fluent setters fill in the command, message id and body, and
 * build writes an 18-byte header (version, header length, body length, message id, command)
 * followed by the body. The body defaults to the bytes of an empty JSON object, so each setter is
 * optional before build.
 */
package com.melnotia.maimai.net.websocket;

import android.text.TextUtils;

import com.melnotia.log.Logger;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Okio;
import okio.Sink;

import org.json.JSONObject;

/**
 * @fileName: WebSocketRequest
 */
public class WebSocketRequest {

    String TAG = "WebSocketRequest";

    private static final int HEADER_LENGTH = 18;

    private static final int HEADER_VERSION = 1;

    /**
     * build does not read header.version or header.bodySize. It writes the HEADER_VERSION constant
     * and body.length directly.
     */
    Header header = new Header((short) HEADER_VERSION,HEADER_LENGTH,0,0,0);

    byte[] body;

    public WebSocketRequest() {
        // Starts with {} so a request built without setBody still carries a JSON body.
        body = new JSONObject().toString().getBytes();
    }

    public WebSocketRequest setCommand(int command) {
        header.command = command;
        return WebSocketRequest.this;
    }

    public WebSocketRequest setMessageId(int messageId) {
        header.messageId = messageId;
        return WebSocketRequest.this;
    }

    public int getCommand(){
        return header.command;
    }

    public WebSocketRequest setBody(String body) {
        // Null or empty text is replaced with {}, so this overload never leaves the body empty.
        if (TextUtils.isEmpty(body)) {
            body = new JSONObject().toString();
        }
        // The size comes from the encoded bytes, not the character count, because non-ASCII text
        // takes more bytes than it has characters.
        header.bodySize = body.getBytes().length;
        this.body = body.getBytes();
        return WebSocketRequest.this;
    }

    public WebSocketRequest setBody(BufferedSink messageSink) {
        byte[] body = new byte[0];
        if (null != messageSink) {
            // Drains the sink's buffer and leaves it empty. A null sink gives a zero-length body.
            body = messageSink.buffer().readByteArray();
        }

        header.bodySize = body.length;
        this.body = body;
        return WebSocketRequest.this;
    }

    /**
     * Header plus body: an empty body yields an 18-byte frame and a 100-byte body a 118-byte one.
     * An IOException is only logged, and whatever was written is still returned.
     */
    public ByteString build(){
        BufferedSink preBufferSink = Okio.buffer((Sink) new Buffer());
        try {
            preBufferSink.writeShort(HEADER_VERSION);
            preBufferSink.writeInt(HEADER_LENGTH);
            preBufferSink.writeInt(body.length);
            preBufferSink.writeInt(header.messageId);
            preBufferSink.writeInt(header.command);
            preBufferSink.write(body);
        } catch (IOException e) {
            Logger.withTag(TAG).error(e, "Error while buffered");
        }
        // Moves the whole buffer out as an immutable ByteString.
        return preBufferSink.buffer().readByteString();
    }

    @Override
    public String toString() {
        return "WebSocketRequest{" +
                "header=" + header +
                ", body=" + new String(body) +
                '}';
    }
}
