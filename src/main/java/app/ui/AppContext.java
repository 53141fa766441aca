package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;

/**
 * What the running MIDlet shares with the items: the MIDlet itself, the game canvas it starts and
 * the localizer that item texts pass through.
 */
public final class AppContext {

    /**
     * Must be set before shutdown is called, which ends the MIDlet through this field.
     */
    public static MIDlet midlet;

    public static GameState gameState;

    // A Localizer, handed in by the program that shows the items.
    public static Object localizer;

    public static void show(Display display, Displayable displayable) {
        display.setCurrent(displayable);
    }

    public static void shutdown() {
        midlet.notifyDestroyed();
    }
}
