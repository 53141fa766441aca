/*
 * Checks that a 250 score saved into a freshly deleted HIGHSCORE store lands at index 1 under the
 * placeholder name. The entry it displaces moves to index 9, and both, along with highScoreSlot,
 * come back from a reload.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The high-score record store. */
public class HighScoresTest {

    @Test
    public void aScoreTakesItsPlaceAndTheEntryItDisplacesMovesToTheSlot() {
        GameState game = Emulator.game();
        MidpUtil.deleteRecordStore("HIGHSCORE");
        game.loadHighScores();
        String displaced = game.highScoreNames[1];
        GameState.placeholderName = "New";
        GameState.currentScore = 250;
        game.saveHighScores();

        // Clearing the arrays and the slot before reloading means every later assertion can only
        // pass on values read back from the record store.
        Arrays.fill(game.highScoreNames, null);
        Arrays.fill(GameState.highScoreScores, 0);
        game.highScoreSlot = -1;
        game.loadHighScores();
        assertEquals(9, game.highScoreSlot);
        assertEquals("New", game.highScoreNames[1]);
        assertEquals(250, GameState.highScoreScores[1]);
        assertEquals(displaced, game.highScoreNames[9]);
        assertEquals(232, GameState.highScoreScores[9]);
        assertEquals(386, GameState.highScoreScores[0]);
    }
}
