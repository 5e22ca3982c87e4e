/*
 * Callback that receives a list of audio file strings and mix-state changes.
 */
package com.melnotia.maimai;

import java.util.List;

public interface MixAudioCallback {
    void onMixList(List<String> AudioFileList);

    void onMixAudioState(MixAudioState listener);
}
