/*
 * Builds a framed message in an Okio buffer: an 18-byte header followed by the raw body bytes.
 */
package com.melnotia.maimai.net.websocket;

import com.melnotia.log.Logger;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * @fileName: HeaderHelper
 */
public class HeaderHelper {
    private static final String TAG = "HeaderHelper";
    private static final int HEADER_LENGTH = 18;

    /**
     * Null bytes produce a header-only frame with body size 0. A 10-byte body gives a 28-byte
     * frame. An IOException is only logged, so the caller still gets the sink.
     */
    public static BufferedSink bufferedSink(int messageId, int command, byte[] bytes) {
        BufferedSink sink = Okio.buffer((Sink) new Buffer());
        boolean isEmptyBody = null == bytes;
        try {
            // Writes version 1 as a short, then four big-endian ints: 2 + 4 * 4 = 18, which
            // matches HEADER_LENGTH.
            sink.writeShort(1);
            sink.writeInt(HEADER_LENGTH);
            sink.writeInt(isEmptyBody ? 0 : bytes.length);
            sink.writeInt(messageId);
            sink.writeInt(command);
            if (!isEmptyBody) {
                sink.write(bytes);
            }
        } catch (IOException e) {
            Logger.withTag(TAG).error(e, "Error while buffered");
        }
        return sink;
    }
}
