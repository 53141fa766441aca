package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, a sound device that is not served: it keeps the tone
 * data it is given and takes play and stop without making a sound.
 */
public class Sound {

    private final byte[] data;
    private final int type;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Plays nothing, unlike Nokia's Sound.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
