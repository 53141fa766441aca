/*
 * Tests BallTracker's cushion and pair contact times on hand-placed balls, then runs whole shots
 * through simulate and checks where the balls went and what ShotRules counted. table fills all 16
 * slots, the given balls first and spare balls after them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Cushion and contact times, and a whole shot simulated with its pocket and first hit. */
public class BallTrackerTest {

    /**
     * What the timing methods return when no contact ever happens.
     */
    private static final long NEVER = Long.MAX_VALUE;

    private static Ball[] table(Ball... moving) {
        Ball[] balls = new Ball[16];
        for (int i = 0; i < 16; i++) {
            // Spare balls are spread along y, hidden and given pocket 0; a ball with a pocket set
            // gets NEVER from both timing methods, as the tests below show.
            balls[i] = i < moving.length ? moving[i] : new Ball(6016L, 1024L * i, 0L, 0L, 0);
            if (i >= moving.length) {
                balls[i].visible = false;
                balls[i].pocket = 0;
            }
        }
        return balls;
    }

    @Test
    public void cushionTimeAndTheAxisThatReflects() {
        Ball[] balls = table(new Ball(6392L, 10000L, 1000L, 0L, 0), new Ball(6000L, 20000L, 1000L, 1000L, 0),
                new Ball(6000L, 6000L, 0L, 0L, 0));
        // Moving right only, ball 0 meets the right cushion, which flips its x direction and
        // leaves y as it is.
        assertEquals(5000L, BallTracker.singleBallTime(0, balls));
        assertEquals(-1, BallTracker.directionX[0]);
        assertEquals(1, BallTracker.directionY[0]);
        // Down and right, the bottom cushion comes first.
        assertEquals(1504L, BallTracker.singleBallTime(1, balls));
        assertEquals(1, BallTracker.directionX[1]);
        assertEquals(-1, BallTracker.directionY[1]);
        // A still ball never reaches a cushion, and neither does a pocketed one, whatever its
        // speed.
        assertEquals(NEVER, BallTracker.singleBallTime(2, balls));
        balls[0].pocket = 3;
        assertEquals(NEVER, BallTracker.singleBallTime(0, balls));
    }

    @Test
    public void contactTimeOfTwoBalls() {
        Ball[] balls = table(new Ball(5000L, 5000L, 0L, 0L, 0), new Ball(7560L, 5000L, -1000L, 0L, 0),
                new Ball(7560L, 5000L, 1000L, 0L, 0), new Ball(7560L, 7000L, -1000L, 0L, 0),
                new Ball(5640L, 5000L, -1000L, 0L, 0));
        // Ball 1 closes on the still ball 0 from 2560 units away.
        assertEquals(1280L, BallTracker.pairCollisionTime(0, 1, balls));
        // Ball 2 moves away, ball 3 passes 2000 below without touching, and ball 4 already
        // touches, giving time 0.
        assertEquals(NEVER, BallTracker.pairCollisionTime(0, 2, balls));
        assertEquals(NEVER, BallTracker.pairCollisionTime(0, 3, balls));
        assertEquals(0L, BallTracker.pairCollisionTime(0, 4, balls));
        balls[1].pocket = 2;
        assertEquals(NEVER, BallTracker.pairCollisionTime(0, 1, balls));
    }

    @Test
    public void aHeadOnHitSendsTheBallIntoTheCornerPocket() {
        Emulator.game();
        // Emulator.game sets up GameState.instance, whose rotation and spin are zeroed before the
        // shot.
        GameState.instance.lrRotation = 0;
        GameState.instance.spinIndex = 0;
        // The cue ball runs down the diagonal into ball 1, which lies between it and the corner
        // pocket the test expects, pocket 0.
        Ball[] balls = table(new Ball(4000L, 4000L, -2000L, -2000L, 8), new Ball(2000L, 2000L, 0L, 0L, 0));
        BallTracker.simulate(balls);
        assertEquals(1, ShotRules.firstHitBall);
        assertEquals(0, BallTracker.pocketIndex[1]);
        assertEquals(0, balls[1].pocket);
        assertEquals(1, ShotRules.solidsPocketed);
        assertEquals(1, ShotRules.pocketedCount);
        // The cue ball stays on the table, with pocket -1.
        assertEquals(-1, balls[0].pocket);
        assertTrue(BallTracker.elapsedTime < BallTracker.totalTime);
        assertTrue(balls[1].path_index >= 2);
    }

    @Test
    public void sidePocketsCountStripesAndCushionsMarkTheBall() {
        Emulator.game();
        // Ball 1 rolls left toward side pocket 1 and ball 2 rolls up into a cushion, while the cue
        // ball stays still.
        Ball[] balls = table(new Ball(6016L, 16512L, 0L, 0L, 8), new Ball(3000L, 11072L, -1000L, 0L, 0),
                new Ball(9000L, 5000L, 0L, -1000L, 0));
        balls[1].striped = true;
        BallTracker.simulate(balls);
        assertEquals(1, BallTracker.pocketIndex[1]);
        assertEquals(1, ShotRules.stripesPocketed);
        assertEquals(0, ShotRules.solidsPocketed);
        assertEquals(-1, BallTracker.pocketIndex[2]);
        assertTrue(balls[2].hitCushion);
        assertFalse(balls[0].hitCushion);
        // The still cue ball hit nothing, so no first hit is recorded.
        assertEquals(-1, ShotRules.firstHitBall);
    }
}
