/*
 * Wraps one Nokia Sound per instance and lets only one play at a time, since the static playing
 * field holds the last started sound and play stops it first. The static helpers fire the shared
 * players from GameResources, and setEnabled mutes or unmutes them all.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer implements GameResources {

    public static boolean enabled = true;
    /**
     * Shared by every instance, so starting any sound stops whichever one was playing.
     */
    private static Sound playing = null;
    private Sound sound;

    public static final synchronized void setEnabled(boolean value) {
        boolean wasEnabled = enabled;
        enabled = value;
        // A change in either direction stops the current sound.
        if (wasEnabled != value) {
            stopPlaying();
        }
    }

    public SoundPlayer() {
        sound = null;
    }

    public SoundPlayer(byte[] data) {
        sound = null;
        try {
            load(data);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Thread.yield();
    }

    /**
     * If Sound rejects the data, sound keeps its previous value, which is null when called from
     * the constructor, and play then does nothing.
     */
    public final synchronized void load(byte[] b) {
        try {
            sound = new Sound(b, 1);
            return;
        } catch (Exception ex) {
            return;
        }
    }

    public final synchronized void play() {
        if (sound == null || !enabled) {
            return;
        }
        stopPlaying();
        try {
            // A loop count of 1 plays the sound once.
            sound.play(1);
            playing = sound;
            return;
        } catch (IllegalArgumentException illegalargumentexception) {
            illegalargumentexception.printStackTrace();
        }

    }

    private static synchronized void stopPlaying() {
        try {
            if (playing != null) {
                playing.stop();
                playing = null;
            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static final void playHit() {
        sfxHit.play();
    }

    public static final void playJump() {
        sfxJump.play();
    }

    public static final void playDeath() {
        sfxDeath.play();
    }

    public static final void playWin() {
        sfxWin.play();
    }
}
