package com.melnotia.maimai;

/** State of the background music that the room mixes into the voice. */
public enum MixAudioState {
    noPlay, playing, pause, stop, finish
}
