package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless device, as the program is
 * started, and drives the canvas by its key handlers, as a player does.
 */
final class Emulator {

    /**
     * The key codes the canvas handlers receive for these keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    // The screens seen from the start until the main menu.
    static final List<Integer> startScreens = new ArrayList<Integer>();

    private static boolean started;

    /**
     * The MIDlet starts only on the first call in a JVM; later calls return the same
     * GameState.instance.
     */
    static synchronized GameState game() {
        if (!started) {
            started = true;
            Headless.main(new String[] { "--usesystemclassloader", "unnamed.GameMidlet" });
        }
        return GameState.instance;
    }

    /** Starts the game if need be and waits for the main menu of the first start. */
    static synchronized GameState atMainMenu() {
        GameState game = game();
        // Polls every 10 ms and records each change of screen, so a screen shown for less time
        // than that can be missed.
        while (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != 1) {
            int screen = game.screenState;
            if (startScreens.isEmpty() || startScreens.get(startScreens.size() - 1) != screen) {
                startScreens.add(screen);
            }
            pause(10);
        }
        return game;
    }

    static void press(int key) {
        // Each press takes about 210 ms, 60 ms held and 150 ms after release, so the game can
        // react before the next key.
        GameState.instance.keyPressed(key);
        pause(60);
        GameState.instance.keyReleased(key);
        pause(150);
    }

    static void press(int... keys) {
        for (int key : keys) {
            press(key);
        }
    }

    /** Moves down a menu until the wanted entry is chosen, then opens it. */
    static void choose(IntSupplier index, int wanted) {
        // After at most 10 DOWN presses, FIRE opens whatever entry is then chosen, even when it is
        // not the wanted one.
        for (int i = 0; i < 10 && index.getAsInt() != wanted; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the main menu: New game, the entry of the new-game menu and, for the entries that
     * lead to the game lists, the list (0: modes 3..7, 1: modes 8..15) and its entry.
     */
    static void startGame(int newGameEntry, int list, int listEntry) {
        // With a saved tournament the main menu gains an entry at index 0, which moves New game to
        // index 1.
        choose(() -> GameState.mainMenuIndex, GameState.instance.hasTournamentSave ? 1 : 0);
        waitForScreen(11);
        choose(() -> GameState.newGameIndex, newGameEntry);
        // Only entries 2 and above go through the game lists.
        if (newGameEntry >= 2) {
            waitForScreen(14);
            choose(() -> GameState.gameListIndex, list);
            waitForScreen(list == 0 ? 15 : 16);
            choose(list == 0 ? () -> GameState.pyramidGamesIndex : () -> GameState.poolGamesIndex, listEntry);
        }
        waitForScreen(2);
    }

    /** Pauses the game when it can be paused and leaves it for the main menu. */
    static void leaveGame() {
        // Up to three tries: each waits for a state in which RIGHT_SOFT pauses or leaves the game.
        for (int i = 0; i < 3 && GameState.instance.screenState != 1; i++) {
            waitFor("a state that can be paused", () -> {
                int state = GameState.instance.gameState;
                return state == 1 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9;
            }, 15000);
            press(RIGHT_SOFT);
        }
        waitForScreen(1);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // On timeout the error names the screen and state the game was in.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen "
                        + GameState.instance.screenState + ", state " + GameState.instance.gameState + ")");
            }
            pause(20);
        }
    }

    static void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> GameState.instance.screenState == screen, 5000);
    }

    static void waitForState(int state, long millis) {
        waitFor("state " + state, () -> GameState.instance.gameState == state, millis);
    }

    /** Paints the canvas as the display does and returns the picture. */
    static Image paint() {
        // 208x208, the size every pixel count in these tests assumes.
        Image image = Image.createImage(208, 208);
        GameState.instance.paint(image.getGraphics());
        return image;
    }

    static int countPixels(Image image, int rgb) {
        int[] pixels = new int[208 * 208];
        image.getRGB(pixels, 0, 208, 0, 0, 208, 208);
        int count = 0;
        for (int pixel : pixels) {
            // Only the low 24 bits are compared, so alpha is ignored.
            if ((pixel & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
                count++;
            }
        }
        return count;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // An interrupted sleep fails the test rather than cutting the wait short.
            throw new AssertionError(ex);
        }
    }

    private Emulator() {
    }
}
