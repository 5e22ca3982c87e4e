// Stand-in for the Agora RTC SDK 3.x constants (io.agora.rtc): the audio profiles and scenarios the app passes
// by their ordinals.
package io.agora.rtc;

public class Constants {

    public enum AudioProfile {
        DEFAULT, SPEECH_STANDARD, MUSIC_STANDARD, MUSIC_STANDARD_STEREO, MUSIC_HIGH_QUALITY
    }

    public enum AudioScenario {
        DEFAULT, CHATROOM_ENTERTAINMENT
    }
}
