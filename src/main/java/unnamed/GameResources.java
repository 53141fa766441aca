/*
 * Holds shared constants that implementing classes use by their bare names: small proportional
 * fonts in bold or plain, a 16-entry int table, and five sound players, each built from its own
 * byte array. Interface fields are initialised once, in textual order, when the interface is first
 * initialised.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface GameResources {

    Font headingFont   = createHeadingFont();
    Font labelFont     = createLabelFont();
    Font captionFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    Font bodyFont      = createBodyFont();
    Font italicFont    = createItalicFont();
    Font plainFont     = createPlainFont();
    Font boldFont      = createBoldFont();

    int[] palette      = { 14861056, 10424673, 2826198, 14614528, 6908265, 6408258, 8400400, 2827300, 15724527, 14861056, 14614528, 6908265, 6408258, 8400400, 10424673, 2826198 };

    /**
     * Each data array is declared before the player built from it, because fields initialise in
     * order and a player created first would receive null.
     */
    byte[] sfxClickData = createSfxClickData();

    /**
     * A failed load is caught in the SoundPlayer constructor, which leaves a player that stays
     * silent.
     */
    SoundPlayer sfxClick = new SoundPlayer(sfxClickData);

    byte[] sfxHitData = createSfxHitData();

    SoundPlayer sfxHit = new SoundPlayer(sfxHitData);

    byte[] sfxJumpData = createSfxJumpData();

    SoundPlayer sfxJump = new SoundPlayer(sfxJumpData);

    byte[] sfxDeathData = createSfxDeathData();

    SoundPlayer sfxDeath = new SoundPlayer(sfxDeathData);

    byte[] sfxWinData = createSfxWinData();

    SoundPlayer sfxWin = new SoundPlayer(sfxWinData);

    /**
     * Every font factory returns a small proportional font, differing only in bold or plain style.
     */
    public static Font createHeadingFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static Font createLabelFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static Font createBodyFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    public static Font createItalicFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static Font createPlainFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static Font createBoldFont() {
        return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Each create method builds a new array on every call.
     */
    public static byte[] createSfxClickData() {
        return new byte[] { 2, 74, 58, 64, 4, 0, 27, 28, -126, 48, 49,
                4, -107, -127, 56, 17, -126, 12, 64, -84, 12, 64, -118, 0, 0 };
    }

    public static byte[] createSfxHitData() {
        return new byte[] { 2, 74, 58, 64, 4, 0, 7, 20, -126, -79, 0 };
    }

    public static byte[] createSfxJumpData() {
        return new byte[] { 2, 74, 58, 64, 4, 0, 19, 20, -126, 53, 73, 88, -107, -87, 8, 16, -95, 90, -128, 0 };
    }

    public static byte[] createSfxDeathData() {
        return new byte[] { 2, 74, 58, 64, 4, 0, 23, 20, -126, 53, 73, 20, -96, -115, 76, 68, -115, 82, 69, 0, 0 };
    }

    public static byte[] createSfxWinData() {
        return new byte[] { 2, 74, 58, 64, 4, 0, 21, 28, 98, 4, 32, 86, 4, 96, 85, -88, 49, 4, -111, 64, 0 };
    }

}
