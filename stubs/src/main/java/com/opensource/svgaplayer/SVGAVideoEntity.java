// Stand-in for SVGAPlayer-Android's SVGAVideoEntity: reads an SVGA file's frame rate and frame count (a zip with movie.spec, or zlib-packed protobuf); keeps no images.
package com.opensource.svgaplayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAVideoEntity {
    public int FPS = 20;
    public int frames;

    public SVGAVideoEntity(InputStream in) throws IOException {
        byte[] data = readAll(in);
        if (data.length > 3 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            readZip(data);
        } else {
            readMovie(readAll(new InflaterInputStream(new ByteArrayInputStream(data))));
        }
        if (FPS <= 0 || frames <= 0) throw new IOException("not an SVGA movie");
    }

    private void readZip(byte[] data) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("movie.binary")) {
                    readMovie(readAll(zip));
                    return;
                }
                if (e.getName().equals("movie.spec")) {
                    try {
                        JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8)).getJSONObject("movie");
                        FPS = movie.optInt("fps", FPS);
                        frames = movie.optInt("frames");
                    } catch (JSONException ex) {
                        throw new IOException(ex);
                    }
                    return;
                }
            }
        }
    }

    /** MovieEntity: field 2 is MovieParams, whose field 3 is fps and field 4 frames. */
    private void readMovie(byte[] movie) throws IOException {
        int[] pos = {0};
        while (pos[0] < movie.length) {
            long key = varint(movie, pos);
            if (key >>> 3 == 2 && (key & 7) == 2) {
                int len = (int) varint(movie, pos);
                int end = pos[0] + len;
                while (pos[0] < end) {
                    long k = varint(movie, pos);
                    if ((k & 7) == 0) {
                        long v = varint(movie, pos);
                        if (k >>> 3 == 3) FPS = (int) v;
                        if (k >>> 3 == 4) frames = (int) v;
                    } else {
                        skip(movie, pos, k);
                    }
                }
                return;
            }
            skip(movie, pos, key);
        }
    }

    private static void skip(byte[] b, int[] pos, long key) throws IOException {
        switch ((int) (key & 7)) {
            case 0: varint(b, pos); break;
            case 1: pos[0] += 8; break;
            case 2: int len = (int) varint(b, pos); pos[0] += len; break;
            case 5: pos[0] += 4; break;
            default: throw new IOException("bad wire type");
        }
    }

    private static long varint(byte[] b, int[] pos) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) throw new IOException("truncated");
            byte x = b[pos[0]++];
            result |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) return result;
        }
        throw new IOException("bad varint");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
