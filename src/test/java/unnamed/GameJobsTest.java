/*
 * Plays each job of the game by key presses on one shared MIDlet started by Emulator, then reads
 * GameState, ShotRules and other statics to check the outcome. Tests run in name order, so job01
 * sees the screens of the first start, and backToTheMainMenu brings each test back to the main
 * menu so the next one starts there. Tests that rely on a record store's contents delete it first.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.DOWN;
import static unnamed.Emulator.FIRE;
import static unnamed.Emulator.LEFT_SOFT;
import static unnamed.Emulator.RIGHT_SOFT;
import static unnamed.Emulator.choose;
import static unnamed.Emulator.leaveGame;
import static unnamed.Emulator.press;
import static unnamed.Emulator.startGame;
import static unnamed.Emulator.waitFor;
import static unnamed.Emulator.waitForScreen;
import static unnamed.Emulator.waitForState;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One test for each job of the game, played from the main menu by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    private static GameState game;

    @BeforeClass
    public static void start() {
        // Waits until the first start reaches the main menu, recording the screens seen on the
        // way.
        game = Emulator.atMainMenu();
    }

    @After
    public void backToTheMainMenu() {
        // Screen 2 is play and needs pausing to leave; up to three RIGHT_SOFT presses then back
        // out of nested menus.
        if (game.screenState == 2) {
            leaveGame();
        }
        for (int i = 0; i < 3 && game.screenState != 1; i++) {
            press(RIGHT_SOFT);
        }
    }

    @Test
    public void job01_startShowsTheLogosThenTheMainMenu() {
        assertEquals(Arrays.asList(0, -2, 1), Emulator.startScreens);
        // The chosen entry is drawn in its own colour.
        assertTrue(Emulator.countPixels(Emulator.paint(), 14737663) > 30);
    }

    @Test
    public void job02_continueResumesTheSavedTournament() {
        MidpUtil.deleteRecordStore("TOURNAMENT");
        // A practice game first, as it leaves the flag that drops the opponent.
        startGame(0, 0, 0);
        leaveGame();
        // Without a save the main menu has no Continue entry, so the high-score entry moves from 2
        // to 1; visiting it and returning to the main menu refreshes hasTournamentSave.
        choose(() -> GameState.mainMenuIndex, game.hasTournamentSave ? 2 : 1);
        waitForScreen(4);
        press(RIGHT_SOFT);
        waitForScreen(1);
        assertFalse(game.hasTournamentSave);

        // Saves round 3 of mode 9, then resets the statics so that only loading the save can bring
        // them back.
        GameState.gameMode = 9;
        GameState.tournamentRound = 3;
        GameState.saveTournament();
        GameState.gameMode = 0;
        GameState.tournamentRound = -1;
        choose(() -> GameState.mainMenuIndex, 1);
        waitForScreen(4);
        press(RIGHT_SOFT);
        waitForScreen(1);
        assertTrue(game.hasTournamentSave);
        // Entry 0 is now Continue, which loads the save and starts the game against the phone.
        choose(() -> GameState.mainMenuIndex, 0);
        waitForScreen(2);
        assertTrue(GameState.tournamentMode && GameState.aiMode);
        assertEquals(9, GameState.gameMode);
        assertEquals(3, GameState.tournamentRound);
        // The opponent takes the default name whose index is the saved round.
        assertEquals(game.defaultNames[3], GameState.opponentLabel);
        leaveGame();
        MidpUtil.deleteRecordStore("TOURNAMENT");
    }

    @Test
    public void job03_practiceStarPreviewsTheTrailsAndKeepsTheBalls() {
        startGame(0, 0, 0);
        assertEquals(16, GameState.gameMode);
        waitForState(5, 2000);
        press(FIRE);
        waitForState(1, 2000);
        long[][] before = positions();
        // Star computes the cue ball's path and asks for a redraw, while every ball keeps its
        // position.
        press(Canvas.KEY_STAR);
        assertTrue(GameState.redrawMenu);
        assertTrue(game.balls[0].path_index > 0);
        for (int i = 0; i < 16; i++) {
            assertArrayEquals(before[i], positions()[i]);
        }
        leaveGame();
    }

    @Test
    public void job04_aShotIsReplayedScoredAndTheTurnHandedOn() {
        // Entry 0 of the second list, which holds modes 8 to 15, is mode 8.
        startGame(2, 1, 0);
        assertEquals(8, GameState.gameMode);
        int side = GameState.playerSide;
        waitForState(5, 2000);
        // States 5, 6 and 7 each wait for FIRE before play reaches state 1.
        press(FIRE);
        waitForState(6, 2000);
        press(FIRE);
        waitForState(7, 2000);
        press(FIRE);
        waitForState(1, 2000);
        // Straight at the left cushion, clear of every ball and pocket.
        game.cueAngleIndex = 90;
        press(FIRE);
        // If the first press only took the game to state 2, FIRE is pressed again and held, so the
        // release below comes in state 3.
        if (game.gameState == 2) {
            game.keyPressed(FIRE);
        }
        waitForState(3, 2000);
        Emulator.pause(300);
        game.keyReleased(FIRE);
        waitForState(0, 5000);
        waitForState(8, 15000);
        // The game thread sets state 8, then scores the shot.
        Emulator.pause(200);
        // The cue ball hit nothing: a foul worth nothing that hands the turn over.
        assertTrue(ShotRules.foul);
        assertFalse(ShotRules.scratched);
        assertEquals(0, ShotRules.shotScore);
        // State 6 begins the next turn, now for the other side.
        waitForState(6, 5000);
        assertNotEquals(side, GameState.playerSide);
        leaveGame();
    }

    @Test
    public void job05_thePhonePlansShowsItsAimAndShoots() {
        startGame(3, 1, 0);
        // Side 1 is the phone's turn, so it plans and shows its aim in state 10.
        GameState.playerSide = 1;
        waitForState(10, 3000);
        assertEquals(Ai.chosenBall, GameState.selectedBall);
        // The shown aim is Ai's direction lengthened by a tenth in integer maths, so -200 becomes
        // -220.
        assertEquals(Ai.directionX * 110L / 100L, game.aimCosX);
        assertEquals(Ai.directionY * 110L / 100L, game.aimSinY);
        long shown = GameState.aiStartTime;
        waitFor("the phone to shoot", () -> game.gameState != 10, 5000);
        // The aim stays shown for at least a second before the phone shoots.
        assertTrue(System.currentTimeMillis() - shown >= 1000);
        waitForState(8, 15000);
        leaveGame();
    }

    @Test
    public void job06_aWonRoundAdvancesTheTournamentAndEntersTheHighScores() throws Exception {
        MidpUtil.deleteRecordStore("TOURNAMENT");
        startGame(4, 1, 0);
        // Sets up a shot that hit ball 1 first and pocketed it, with player 0 on 7 points, so that
        // scoring it wins the round.
        GameState.playerSide = 0;
        GameState.playerScore = 7;
        game.balls[1].visible = false;
        game.balls[1].pocket = 0;
        ShotRules.pocketedCount = 1;
        ShotRules.firstHitBall = 1;
        game.loadHighScores();
        // Reads the name and score in the player's high-score slot before the win.
        String name = game.highScoreNames[game.highScoreSlot];
        int score = GameState.highScoreScores[game.highScoreSlot];
        SoundPlayer.setEnabled(true);
        // The game thread ends the shot, scores it and plays the win.
        BallTracker.elapsedTime = 0L;
        game.gameState = 0;
        waitFor("the win", () -> GameState.showWinMsg, 3000);
        Emulator.pause(200);
        assertSame(soundOf(GameResources.sfxWin), playing());
        game.loadHighScores();
        // The entry is found by name again, since the win may move it to another slot; its score
        // has risen by one.
        assertEquals(score + 1, GameState.highScoreScores[Arrays.asList(game.highScoreNames).indexOf(name)]);

        press(FIRE);
        // FIRE after the win advances to round 1 and hides the message; forgetting the round and
        // loading it back shows it was saved.
        assertEquals(1, GameState.tournamentRound);
        assertFalse(GameState.showWinMsg);
        GameState.tournamentRound = -1;
        GameState.loadTournament();
        assertEquals(1, GameState.tournamentRound);
        leaveGame();
        MidpUtil.deleteRecordStore("TOURNAMENT");
    }

    @Test
    public void job07_pauseHelpAndTheRulesTextInPlay() {
        startGame(2, 1, 0);
        waitForState(5, 2000);
        press(FIRE, FIRE, FIRE);
        waitForState(1, 2000);
        press(RIGHT_SOFT);
        // RIGHT_SOFT pauses into state 9 and FIRE resumes into state 1.
        assertEquals(9, game.gameState);
        press(FIRE);
        assertEquals(1, game.gameState);

        // Help shows only while 0 is held, so press and release are sent apart.
        game.keyPressed(Canvas.KEY_NUM0);
        assertTrue(GameState.showHelp);
        game.keyReleased(Canvas.KEY_NUM0);
        assertFalse(GameState.showHelp);

        // In this mode-8 game, star opens rules screen 17 with parameter 8, and LEFT_SOFT returns
        // to play in state 1.
        press(Canvas.KEY_STAR);
        waitForScreen(17);
        assertEquals(8, game.lastScreenParam);
        press(LEFT_SOFT);
        waitForScreen(2);
        assertEquals(1, game.gameState);
        leaveGame();
    }

    @Test
    public void job08_highScoresStartWithTheDefaultNames() {
        MidpUtil.deleteRecordStore("HIGHSCORE");
        choose(() -> GameState.mainMenuIndex, 1);
        waitForScreen(4);
        // Opening the high scores writes a fresh store with the nine default names, strings 101 to
        // 109, which loading reads back after the names are cleared.
        assertTrue(MidpUtil.recordStoreExists("HIGHSCORE"));
        Arrays.fill(game.highScoreNames, null);
        game.loadHighScores();
        for (int i = 0; i < 9; i++) {
            assertEquals(GameState.strings[101 + i], game.highScoreNames[i]);
        }
        press(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void job09_settingsSaveTheNameTheDifficultyAndTheSound() {
        choose(() -> GameState.mainMenuIndex, 2);
        waitForScreen(5);
        choose(() -> GameState.settingsIndex, 0);
        waitForScreen(8);
        String name = GameState.playerName;
        // The name grid is strings[100] read seven cells to a row, so the cell at column 2, row 1
        // is character 9.
        char cell = GameState.strings[100].charAt(GameState.nameCursorY * 7 + GameState.nameCursorX);
        press(FIRE);
        // FIRE adds the cell and RIGHT_SOFT saves and leaves; clearing playerName and loading
        // shows the name was stored, also in the high-score table.
        press(RIGHT_SOFT);
        waitForScreen(5);
        GameState.playerName = "?";
        game.loadSettings();
        assertEquals(name + cell, GameState.playerName);
        game.loadHighScores();
        assertTrue(Arrays.asList(game.highScoreNames).contains(name + cell));

        choose(() -> GameState.settingsIndex, 1);
        waitForScreen(9);
        // DOWN moves to another difficulty, LEFT_SOFT takes it and RIGHT_SOFT leaves; loading must
        // restore the stored value.
        press(DOWN, LEFT_SOFT, RIGHT_SOFT);
        waitForScreen(5);
        int difficulty = GameState.difficulty;
        GameState.difficulty = -1;
        game.loadSettings();
        assertEquals(GameState.difficultyIndex, GameState.difficulty);
        assertEquals(difficulty, GameState.difficulty);

        choose(() -> GameState.settingsIndex, 2);
        waitForScreen(10);
        // Screen 10 is sound: one DOWN and LEFT_SOFT turn it off, the next pair turns it on again,
        // and RIGHT_SOFT leaves.
        press(DOWN, LEFT_SOFT);
        assertFalse(SoundPlayer.enabled);
        press(DOWN, LEFT_SOFT, RIGHT_SOFT);
        assertTrue(SoundPlayer.enabled);
        waitForScreen(5);
        press(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void job10_rulesTextIsWrappedAndScrolls() {
        choose(() -> GameState.mainMenuIndex, 3);
        waitForScreen(6);
        choose(() -> GameState.rulesIndex, 0);
        waitForScreen(17);
        assertEquals(17, game.lastScreenParam);
        // The test expects the wrapped text to set scroll table entries 1 and 8, and DOWN to make
        // entry 7 positive.
        assertTrue(game.scrollTable[1] > 1);
        assertTrue(game.scrollTable[8] > 0);
        press(DOWN);
        waitFor("the text to scroll", () -> game.scrollTable[7] > 0, 2000);
        press(RIGHT_SOFT);
        waitForScreen(6);
        press(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void job11_aboutShowsItsLines() throws Exception {
        choose(() -> GameState.mainMenuIndex, 4);
        waitForScreen(7);
        // About has six lines in /about.str, and painting the screen draws over 100 white pixels.
        assertEquals(6, MidpUtil.readStringArray(game, "/about.str").length);
        assertTrue(Emulator.countPixels(Emulator.paint(), 0xFFFFFF) > 100);
        press(RIGHT_SOFT);
        waitForScreen(1);
    }

    @Test
    public void job13_soundEffectsPlayThroughSoundPlayer() throws Exception {
        SoundPlayer.setEnabled(true);
        SoundPlayer.playHit();
        assertSame(soundOf(GameResources.sfxHit), playing());
        // Turning sound off clears what is playing, and a win played while off starts nothing.
        SoundPlayer.setEnabled(false);
        assertEquals(null, playing());
        SoundPlayer.playWin();
        assertEquals(null, playing());
        SoundPlayer.setEnabled(true);
    }

    /** The sound SoundPlayer is playing now. */
    private static Object playing() throws Exception {
        // The field is static, hence get(null).
        Field playing = SoundPlayer.class.getDeclaredField("playing");
        playing.setAccessible(true);
        return playing.get(null);
    }

    private static Object soundOf(SoundPlayer player) throws Exception {
        // The instance field of one SoundPlayer, such as GameResources.sfxHit.
        Field sound = SoundPlayer.class.getDeclaredField("sound");
        sound.setAccessible(true);
        return sound.get(player);
    }

    /**
     * Copies each ball's position into a new array, so later moves leave the snapshot unchanged.
     */
    private static long[][] positions() {
        long[][] positions = new long[16][];
        for (int i = 0; i < 16; i++) {
            positions[i] = new long[] { game.balls[i].posX, game.balls[i].posY };
        }
        return positions;
    }
}
