/*
 * Receives chat room mix-audio state changes and the ids of speaking users.
 */
package com.melnotia.maimai;

import java.util.List;

public interface IChatRoomCallback {
    void onMixAudioStateChange(MixAudioState mixAudioState);

    void onUserSpeaking(List<String> userIds);
}
