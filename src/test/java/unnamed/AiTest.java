package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The phone's choice of ball and pocket, and its aim. */
public class AiTest {

    private static GameState game;

    @BeforeClass
    public static void start() {
        game = Emulator.game();
    }

    /** The cue ball at its start, ball 1 behind ball 4 from it, and ball 3 free toward the top left pocket. */
    private static Ball[] table(int mode) {
        // These are static, so each table resets them before the Ai reads them.
        GameState.gameMode = mode;
        GameState.ballScale = 21;
        Ball[] balls = game.balls;
        for (int i = 0; i < 16; i++) {
            // Every slot is first hidden, so balls left by an earlier test take no part.
            balls[i] = new Ball(0L, 0L, 0L, 0L, 0);
            balls[i].visible = false;
        }
        balls[0] = new Ball(6016L, 16512L, 0L, 0L, 8);
        balls[1] = new Ball(10000L, 8000L, 0L, 0L, 0);
        balls[3] = new Ball(2000L, 6000L, 0L, 0L, 2);
        balls[4] = new Ball(8008L, 12256L, 0L, 0L, 3);
        return balls;
    }

    @Test
    public void choosesTheFirstBallWithAClearAlignedPocketAndAimsBehindIt() {
        Ball[] balls = table(8);
        Ai.planShot(balls);
        assertEquals(3, Ai.chosenBall);
        assertEquals(0, Ai.bestPocket);
        assertTrue(Ai.directionX < 0 && Ai.directionY < 0);
        double length = Math.sqrt(Ai.directionX * Ai.directionX + Ai.directionY * Ai.directionY);
        // The aim length is 10 * ballScale = 210, within 2.
        assertEquals(10 * GameState.ballScale, length, 2);
    }

    @Test
    public void aBallBehindAnotherHasNoShot() {
        Ball[] balls = table(8);
        assertFalse(Ai.tryPocket(balls, 1));
        // Hiding ball 4 clears the line to ball 1.
        balls[4].visible = false;
        assertTrue(Ai.tryPocket(balls, 1));
    }

    @Test
    public void someModesTakeTheLowestBallOrOnePocketOnly() {
        // Mode 0 takes ball 1 even though ball 4 stands in its way.
        Ai.planShot(table(0));
        assertEquals(1, Ai.chosenBall);
        Ball[] balls = table(15);
        Ai.planShot(balls);
        // Mode 15 uses pocket 3 only.
        assertEquals(3, Ai.bestPocket);
        // With balls 1 and 4 gone and ball 3 not lined up, the aim is at a ball still on the table.
        balls[1].visible = false;
        balls[4].visible = false;
        Ai.planShot(balls);
        assertTrue(balls[Ai.chosenBall].visible);
    }
}
