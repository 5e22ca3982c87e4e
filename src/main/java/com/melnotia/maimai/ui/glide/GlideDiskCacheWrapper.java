package com.melnotia.maimai.ui.glide;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A Glide disk cache used as a plain file cache: a URL's bytes are kept under the URL and read back as a file. */
public class GlideDiskCacheWrapper {
    private final DiskCache cache;

    public GlideDiskCacheWrapper(DiskCache cache) {
        this.cache = cache;
    }

    /** The cached file of the URL, or null. */
    public File get(String url) {
        return url == null ? null : cache.get(new ObjectKey(url));
    }

    public void put(String url, InputStream in) {
        cache.put(new ObjectKey(url), file -> {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    public void remove(String url) {
        cache.delete(new ObjectKey(url));
    }

    public void clear() {
        cache.clear();
    }
}
