/*
 * Groups MIME type strings for shared content; the annotation itself is discarded after
 * compilation.
 */
package com.melnotia.my_common_plugin.share;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ShareContentType {
    String TEXT = "text/plain";
    String IMAGE = "image/*";
    String VIDEO = "video/*";
    String FILE = "*/*";
    String AUDIO = "audio/*";
}
