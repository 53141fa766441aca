/*
 * Scores shots through GameState.scoreShot for each game mode by faking what a shot leaves behind.
 * newGame resets the table for a mode and shooter, pocket and gone mark balls as dropped in this
 * shot or in an earlier one, and score sets the first ball hit before scoring. All tests share one
 * game and many static fields, so each scenario starts with newGame or nextShot to clear what the
 * last one left. The last two tests also send FIRE through handleGameKey and call nextTurn,
 * checking the turn handover and which modes ask for a called ball or pocket.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of each kind of game, scored through GameState.scoreShot as the game thread does. */
public class ShotRulesTest {

    /**
     * One game from Emulator serves every test, so its state carries over unless a helper resets
     * it.
     */
    private static GameState game;

    @BeforeClass
    public static void start() {
        game = Emulator.game();
    }

    /** A new game of the mode with the given side to shoot. */
    private static void newGame(int mode, int side) {
        // The mode and plain-play flags are set before resetGame. The side is set after it, so
        // whatever the reset leaves there is replaced.
        GameState.gameMode = mode;
        GameState.tournamentMode = false;
        GameState.aiMode = false;
        GameState.returnToMenu = false;
        game.resetGame();
        GameState.playerSide = side;
        nextShot();
    }

    /** Clears what the last shot left, keeping the table and the scores; the cue ball is back. */
    private static void nextShot() {
        // A pocket of -1 marks a ball still on the table, while gone uses 0. The pocketIndex
        // entries are cleared too, so no ball counts as dropped this shot.
        game.balls[0].visible = true;
        game.balls[0].pocket = -1;
        Arrays.fill(BallTracker.pocketIndex, -1);
        ShotRules.pocketedCount = 0;
        ShotRules.solidsPocketed = 0;
        ShotRules.stripesPocketed = 0;
        ShotRules.firstHitBall = -1;
        GameState.showWinMsg = false;
        GameState.showLoseMsg = false;
        GameState.showDrawMsg = false;
    }

    /** The ball drops in the pocket during this shot, counted as BallTracker.simulate counts it. */
    private static void pocket(int ball, int pocket) {
        // The cue ball, ball 0, counts in neither tally, so pocketedCount only counts object
        // balls.
        game.balls[ball].visible = false;
        game.balls[ball].pocket = pocket;
        BallTracker.pocketIndex[ball] = pocket;
        if (game.balls[ball].striped) {
            ShotRules.stripesPocketed++;
        } else if (ball != 0) {
            ShotRules.solidsPocketed++;
        }
        ShotRules.pocketedCount = ShotRules.stripesPocketed + ShotRules.solidsPocketed;
    }

    /** The ball left the table in an earlier shot. */
    private static void gone(int... balls) {
        // Unlike pocket, gone leaves pocketIndex and the tallies alone, so scoring sees the ball
        // off the table without counting it for this shot.
        for (int ball : balls) {
            game.balls[ball].visible = false;
            game.balls[ball].pocket = 0;
        }
    }

    /**
     * A firstHit of -1 means the cue ball touched nothing.
     */
    private static void score(int firstHit) {
        ShotRules.firstHitBall = firstHit;
        GameState.scoreShot();
    }

    private static void call(int ball, int pocket) {
        GameState.calledBall = ball;
        GameState.calledPocket = pocket;
    }

    @Test
    public void eightPointsCountsBallsAndTheCueBallAfterAHit() {
        // Eight points: hitting ball 3 and dropping balls 3 and 4 gives 2 points and no foul.
        newGame(8, 0);
        pocket(3, 0);
        pocket(4, 0);
        score(3);
        assertEquals(2, GameState.playerScore);
        assertFalse(ShotRules.foul);

        nextShot();
        // A miss is a foul but not a scratch, and it leaves the score at 2.
        score(-1);
        assertTrue(ShotRules.foul);
        assertFalse(ShotRules.scratched);
        assertEquals(2, GameState.playerScore);

        nextShot();
        // Pocketing the cue ball without a hit is a scratch and a foul with a penalty due, taking
        // the score from 2 to 1.
        pocket(0, 2);
        score(-1);
        assertTrue(ShotRules.scratched && ShotRules.foul && ShotRules.penaltyDue);
        assertEquals(1, GameState.playerScore);

        // A cue ball pocketed after a hit scores 1 and takes the lowest ball off the table too.
        newGame(8, 0);
        pocket(0, 2);
        score(2);
        assertEquals(1, GameState.playerScore);
        assertTrue(ShotRules.penaltyDue);
        assertFalse(ShotRules.scratched || ShotRules.foul);
        assertFalse(game.balls[1].visible);

        newGame(8, 0);
        // One more ball from 7 points shows the win for the player. The same shot by side 1 shows
        // the loss.
        GameState.playerScore = 7;
        pocket(5, 1);
        score(5);
        assertTrue(GameState.showWinMsg);
        newGame(8, 1);
        GameState.computerScore = 7;
        pocket(5, 1);
        score(5);
        assertTrue(GameState.showLoseMsg);
    }

    @Test
    public void sixBallNeedsTheLowestBallFirstAndTheSixWins() {
        // Six ball: dropping the six after first hitting ball 2 instead of ball 1 counts as a
        // scratch and a foul, with no win.
        newGame(0, 0);
        pocket(6, 3);
        score(2);
        assertTrue(ShotRules.scratched && ShotRules.foul);
        assertFalse(GameState.showWinMsg);

        newGame(0, 0);
        pocket(6, 3);
        score(1);
        assertTrue(GameState.showWinMsg);

        newGame(0, 0);
        // The cue ball dropping on top of two earlier scratches loses the game.
        GameState.playerScratches = 2;
        pocket(0, 3);
        score(1);
        assertTrue(GameState.showLoseMsg);
    }

    @Test
    public void nineBallFoulBringsTheNineBackAndALegalNineWins() {
        // Nine ball: a nine pocketed on a foul returns to the table at x 6016.
        newGame(9, 0);
        pocket(9, 4);
        score(2);
        assertTrue(ShotRules.foul);
        assertTrue(game.balls[9].visible);
        assertEquals(6016L, game.balls[9].posX);
        assertFalse(GameState.showWinMsg);

        newGame(9, 0);
        pocket(9, 4);
        score(1);
        assertTrue(GameState.showWinMsg);
    }

    @Test
    public void pyramidScoresNumbersOnlyForTheCalledBallInTheCalledPocket() {
        // Pyramid: ball 3 in its called pocket 2 plus ball 1 dropping in pocket 0 scores the
        // asserted 3 + 11.
        newGame(4, 0);
        call(3, 2);
        pocket(3, 2);
        pocket(1, 0);
        score(3);
        assertEquals(3 + 11, GameState.playerScore);

        newGame(4, 0);
        call(3, 2);
        // The called ball in the wrong pocket is a foul worth nothing.
        pocket(3, 5);
        score(3);
        assertTrue(ShotRules.foul);
        assertEquals(0, GameState.playerScore);

        newGame(4, 0);
        call(3, 2);
        // A scratch moves 5 points from the shooter to the opponent, and with two earlier
        // scratches it costs 25.
        pocket(0, 5);
        score(3);
        assertEquals(-5, GameState.playerScore);
        assertEquals(5, GameState.computerScore);
        newGame(4, 0);
        GameState.playerScratches = 2;
        pocket(0, 5);
        score(3);
        assertEquals(-25, GameState.playerScore);

        newGame(4, 0);
        // From 68 points, the called three reaches the win.
        GameState.playerScore = 68;
        call(3, 2);
        pocket(3, 2);
        score(3);
        assertTrue(GameState.showWinMsg);
    }

    @Test
    public void pyramidsAndRackShowTheDrawWhenTheTableIsClearedUnderTheTarget() {
        // Modes 4 to 6 with only ball 15 left: pocketing it as called ends the game level and
        // shows the draw. Clearing initialShot makes mode 5 read the call.
        for (int mode = 4; mode <= 6; mode++) {
            newGame(mode, 0);
            ShotRules.initialShot = false;
            gone(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
            call(15, 1);
            pocket(15, 1);
            score(15);
            assertTrue("mode " + mode, GameState.showDrawMsg);
        }
    }

    @Test
    public void pyramidPlusLowersTheTargetByTheOpponentsDebt() {
        newGame(6, 0);
        // Pyramid plus: 63 + 3 = 66 wins while the opponent owes 5, but the same 66 with no debt
        // does not.
        GameState.playerScore = 63;
        GameState.computerScore = -5;
        call(3, 2);
        pocket(3, 2);
        score(3);
        assertTrue(GameState.showWinMsg);

        newGame(6, 0);
        GameState.playerScore = 63;
        call(3, 2);
        pocket(3, 2);
        score(3);
        assertFalse(GameState.showWinMsg);
    }

    @Test
    public void rackSkipsTheCallOnTheOpeningShotOnly() {
        // Rack: the opening shot scores ball 4 despite the call of 3, and then clears initialShot.
        newGame(5, 0);
        call(3, 2);
        pocket(4, 0);
        score(4);
        assertEquals(1, GameState.playerScore);
        assertFalse(ShotRules.initialShot);

        nextShot();
        // After the opening, the call of 3 stands, so dropping ball 5 is a foul.
        pocket(5, 0);
        score(5);
        assertTrue(ShotRules.foul);
        assertEquals(1, GameState.playerScore);

        nextShot();
        // A scratch takes the point back to 0.
        pocket(0, 1);
        score(3);
        assertEquals(0, GameState.playerScore);
        // The first ball off the table is marked to come back.
        assertEquals(1, BallTracker.pocketIndex[4]);
    }

    @Test
    public void continuousRacksAgainAroundTheLastBall() {
        // Continuous: with balls 3 and 5 left, pocketing 3 scores 1. The Ball object at index 5
        // moves to index 1 and swaps numbers with ball 1's, then all 15 return to the table.
        newGame(11, 0);
        Ball last = game.balls[5];
        int ballOneNumber = game.balls[1].number;
        gone(1, 2, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        call(3, 2);
        pocket(3, 2);
        score(3);
        assertEquals(1, GameState.playerScore);
        assertSame(last, game.balls[1]);
        assertEquals(ballOneNumber, game.balls[5].number);
        for (int i = 1; i <= 15; i++) {
            assertTrue(game.balls[i].visible);
        }
    }

    @Test
    public void breakShotRacksFifteenOnAnEmptyTable() {
        // Break shot: nine balls on one shot score 9, and the table is racked full again.
        newGame(10, 0);
        call(1, 0);
        for (int i = 1; i <= 9; i++) {
            pocket(i, 0);
        }
        score(1);
        assertEquals(9, GameState.playerScore);
        for (int i = 1; i <= 15; i++) {
            assertTrue(game.balls[i].visible);
        }
    }

    @Test
    public void eightBallGroupsFoulsAndTheEight() {
        // Eight ball: the first legal ball, 2, assigns sides A = 0 and B = 1.
        newGame(12, 0);
        pocket(2, 0);
        score(2);
        assertEquals(0, ShotRules.playerSideA);
        assertEquals(1, ShotRules.playerSideB);

        nextShot();
        // Ball 10 belongs to the other group, so pocketing it is a foul.
        pocket(10, 0);
        score(10);
        assertTrue(ShotRules.foul);

        nextShot();
        // The eight in the selected pocket before the group is cleared loses.
        GameState.selectedPocket = 3;
        pocket(8, 3);
        score(8);
        assertTrue(GameState.showLoseMsg);

        newGame(12, 0);
        ShotRules.playerSideA = 0;
        ShotRules.playerSideB = 1;
        // With 1 to 6 already gone, pocketing 7 clears the group and sets pendingAdvance, so the
        // next legal eight wins.
        gone(1, 2, 3, 4, 5, 6);
        pocket(7, 0);
        score(7);
        assertTrue(ShotRules.pendingAdvance);

        nextShot();
        GameState.selectedPocket = 3;
        pocket(8, 3);
        score(8);
        assertTrue(GameState.showWinMsg);
    }

    @Test
    public void sixtyOneAndRotationScoreBallNumbers() {
        // Sixty one scores ball numbers, 5 + 7 = 12. A scratch costs 3, and 55 + 6 reaches 61 and
        // wins.
        newGame(13, 0);
        pocket(5, 0);
        pocket(7, 0);
        score(5);
        assertEquals(12, GameState.playerScore);
        nextShot();
        pocket(0, 0);
        score(1);
        assertEquals(9, GameState.playerScore);
        nextShot();
        GameState.playerScore = 55;
        pocket(6, 0);
        score(6);
        assertTrue(GameState.showWinMsg);

        // Rotation: hitting ball 2 before the lowest is a foul, while hitting 1 and dropping 2 and
        // 3 scores 5.
        newGame(14, 0);
        pocket(2, 0);
        score(2);
        assertTrue(ShotRules.foul);
        assertEquals(0, GameState.playerScore);
        newGame(14, 0);
        pocket(2, 0);
        pocket(3, 0);
        score(1);
        assertEquals(5, GameState.playerScore);
    }

    @Test
    public void bankPoolCountsOnlyBallsThatMetACushion() {
        // Bank pool: only a ball marked hitCushion scores, and an unbanked one is a foul.
        newGame(15, 0);
        game.balls[4].hitCushion = true;
        pocket(4, 0);
        score(4);
        assertEquals(1, GameState.playerScore);

        nextShot();
        pocket(5, 0);
        score(5);
        assertTrue(ShotRules.foul);
        assertEquals(0, GameState.playerScore);

        newGame(15, 1);
        // Side 1 banks the last ball while the player holds 1 point, and the player's win message
        // shows.
        GameState.playerScore = 1;
        gone(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        game.balls[15].hitCushion = true;
        pocket(15, 0);
        score(15);
        assertTrue(GameState.showWinMsg);
    }

    @Test
    public void swapBallPutsAPocketedCueBallInTheFirstBallsPlace() {
        // Swap ball: a pocketed cue ball scores 1, clears firstShotPending and takes ball 1's
        // place while ball 1 leaves the table.
        newGame(7, 0);
        long x = game.balls[1].posX;
        long y = game.balls[1].posY;
        pocket(0, 3);
        score(2);
        assertEquals(1, GameState.playerScore);
        assertFalse(ShotRules.firstShotPending);
        assertTrue(game.balls[0].visible);
        assertEquals(x, game.balls[0].posX);
        assertEquals(y, game.balls[0].posY);
        assertFalse(game.balls[1].visible);
    }

    @Test
    public void calledBallCountsOnlyOffACushionOrAnotherBall() {
        // Called ball: a called ball that met a cushion scores 1.
        newGame(3, 0);
        call(4, 1);
        game.balls[4].hitCushion = true;
        pocket(4, 1);
        score(4);
        assertEquals(1, GameState.playerScore);

        newGame(3, 0);
        call(4, 1);
        // Touched only by the cue ball, ball 0, the called ball is a foul worth nothing.
        game.balls[4].collidedWith = 0;
        pocket(4, 1);
        score(4);
        assertTrue(ShotRules.foul);
        assertEquals(0, GameState.playerScore);

        // A scratch that takes back a point puts a pocketed object ball on the table again.
        newGame(3, 0);
        GameState.playerScore = 1;
        gone(4);
        pocket(0, 2);
        score(-1);
        assertEquals(0, GameState.playerScore);
        assertTrue(game.balls[4].visible);
    }

    @Test
    public void aFoulHandsTheTurnOverAndRespotsThePocketedBalls() {
        // After the foul, FIRE in state 8 passes the turn and records one scratch. It respots ball
        // 5 at x 6016, puts the cue ball back and moves to state 5.
        newGame(13, 0);
        pocket(5, 0);
        pocket(0, 1);
        score(5);
        game.gameState = 8;
        game.handleGameKey(Emulator.FIRE);
        assertEquals(1, GameState.playerSide);
        assertEquals(1, GameState.playerScratches);
        assertTrue(game.balls[5].visible);
        assertEquals(6016L, game.balls[5].posX);
        assertTrue(game.balls[0].visible);
        assertEquals(5, game.gameState);

        // Mode 11 leaves the pocketed balls off the table after a foul.
        newGame(11, 0);
        call(3, 2);
        pocket(4, 0);
        score(4);
        game.gameState = 8;
        game.handleGameKey(Emulator.FIRE);
        assertEquals(1, GameState.playerSide);
        assertFalse(game.balls[4].visible);
    }

    @Test
    public void modesWhoseRulesReadTheCallAskForItFirst() {
        // These modes go to state 6 for a call on nextTurn, while 0, 13, 14 and 15 go straight to
        // state 1.
        for (int mode : new int[] { 2, 3, 4, 6, 8, 9, 10, 11 }) {
            newGame(mode, 0);
            game.nextTurn();
            assertEquals("mode " + mode, 6, game.gameState);
        }
        for (int mode : new int[] { 0, 13, 14, 15 }) {
            newGame(mode, 0);
            game.nextTurn();
            assertEquals("mode " + mode, 1, game.gameState);
        }

        // Rack asks for no call on its opening shot, only afterwards.
        newGame(5, 0);
        game.nextTurn();
        assertEquals(1, game.gameState);
        ShotRules.initialShot = false;
        game.nextTurn();
        assertEquals(6, game.gameState);

        newGame(3, 0);
        game.nextTurn();
        // Mode 3 takes the pocket first, moving to state 7, then the ball, landing back in state 1
        // with ball 1 called.
        GameState.selectedPocket = 4;
        game.handleGameKey(Emulator.FIRE);
        assertEquals(7, game.gameState);
        assertEquals(4, GameState.calledPocket);
        game.handleGameKey(Emulator.FIRE);
        assertEquals(1, game.gameState);
        assertEquals(1, GameState.calledBall);

        // Eight ball calls the pocket alone, once the shooter's group is down.
        newGame(12, 0);
        ShotRules.pendingAdvance = false;
        game.nextTurn();
        assertEquals(1, game.gameState);
        ShotRules.pendingAdvance = true;
        game.nextTurn();
        assertEquals(6, game.gameState);
        game.handleGameKey(Emulator.FIRE);
        assertEquals(1, game.gameState);

        // Swap ball, past its first shot, goes to state 7, and FIRE puts the cue ball at ball 1's
        // x.
        newGame(7, 0);
        ShotRules.firstShotPending = false;
        game.nextTurn();
        assertEquals(7, game.gameState);
        long x = game.balls[1].posX;
        game.handleGameKey(Emulator.FIRE);
        assertEquals(1, game.gameState);
        assertEquals(x, game.balls[0].posX);
    }
}
