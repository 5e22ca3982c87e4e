/*
 * Reports a music download's failure, or its progress at an index.
 */
package com.melnotia.maimai.module.mix;

import com.melnotia.maimai.net.model.Music;

public interface IMixDownloadDelegate {

    void onError(Music music);

    void updateProgress(Music music, int index, int progress);

}
