/*
 * Chooses Exit from the main menu and checks that the MIDlet ends and both game threads stop
 * within two seconds.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void job12_exitEndsTheMidlet() {
        Emulator.atMainMenu();
        assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // Entry 5 of the main menu is Exit.
        Emulator.choose(() -> GameState.mainMenuIndex, 5);
        // Once ended, the current MIDlet is no longer a GameMidlet.
        Emulator.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 5000);
        assertTrue(GameMidlet.exiting);
        Emulator.waitFor("the game threads to end", () -> !GameMidlet.instance.gameThread.isAlive()
                && !GameState.instance.gameThread.isAlive(), 2000);
    }
}
