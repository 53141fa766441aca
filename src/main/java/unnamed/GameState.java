/*
 * Runs a billiards game and its menus on one full-screen canvas. A background thread repaints
 * every 50 ms. Each paint first applies any screen change requested through nextScreen;
 * updateState swaps image sets and loads stored data for the new screen. It then draws the screen
 * selected by screenState, and on the game screen it runs updatePhysics before renderGame. Key
 * presses and releases go by screenState to handler methods, which move menu selections, set
 * nextScreen, or step the turn state machine held in gameState; nextTurn picks the next state for
 * the player or the Ai side. Settings, the high-score table and the tournament round each persist
 * as one record in their own record store, and that record is rewritten by deleting and recreating
 * the store.
 */
package unnamed;

import app.ui.AppContext;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameState extends FullCanvas implements Runnable, GameResources {
    /**
     * Because this field is initialized first, the constructor runs before every later static
     * initializer and before the static block. Static values the constructor sets through
     * resetGame and loadSettings, such as ballScale, playerSide, playerName or opponentLabel, are
     * then replaced by those later initializers. Static fields with no initializer, such as
     * strings, keep what the constructor stored.
     */
    public static GameState instance = new GameState();

    /**
     * Makes renderGame redraw the whole table once in state 5. renderGame clears it during that
     * frame, so later state-5 frames repaint only the area around the cue ball.
     */
    public static boolean needsRedraw = true;

    public volatile boolean inPlay = false;

    /**
     * Name kept in the SETTINGS record. Name entry limits it to five characters, and resetGame
     * copies it into playerLabel.
     */
    public static String playerName = "";

    /**
     * Difficulty index 0 to 2 from the difficulty menu. At 0, confirming the aim goes straight to
     * pulling the cue and skips the spin step.
     */
    public static int difficulty = 1;

    /**
     * Time at which nextTurn entered state 10. updatePhysics fires the computer's shot 1000 ms
     * later.
     */
    public static long aiStartTime = 0L;

    /**
     * Set by updatePhysics on every state-4 frame once the cue is back at rest. It is cleared when
     * a new player shot starts.
     */
    public static volatile boolean shotDone = false;

    /**
     * When true, side 1 is played by Ai. nextTurn plans that side's shot and switches to state 10
     * instead of waiting for keys.
     */
    public static boolean aiMode = false;

    /**
     * While true, the ball in hand cannot move above y = 129 px (16512 in 1/128 px). resetGame
     * sets it false only in mode 10, which lets the ball go up to y = 5 px.
     */
    public static boolean playerTurn = true;

    /**
     * While this holds Long.MIN_VALUE, currentTimeMillis() minus it overflows to a negative
     * number, so the 1500 ms automatic advance in state 8 cannot fire. It fires only once the
     * field holds a real time, and renderGame restores MIN_VALUE after it has run.
     */
    public static long lastTapTime = Long.MIN_VALUE;

    /**
     * Start of the 500 ms pause in state 5 before the computer acts. Long.MIN_VALUE makes the
     * difference negative, so nothing happens. After the pause, renderGame stores 0, which makes
     * every later test pass.
     */
    public static long turnStartTime = Long.MIN_VALUE;

    public static boolean tournamentMode = false;

    /**
     * Index into defaultNames for the tournament opponent, 0 to 8. It is saved with gameMode in
     * the TOURNAMENT store.
     */
    public static int tournamentRound = -1;

    /**
     * Set for practice (mode 16). nextTurn then always returns to aiming, and resetGame blanks the
     * opponent label.
     */
    public static boolean returnToMenu = false;

    /**
     * While true, renderGame writes each visible object ball's number on it. Pressing 0 sets it;
     * releasing 0, or pressing or releasing select or the left soft key, clears it.
     */
    public static boolean showHelp = false;

    /**
     * Shown in the side panels under each name, except in mode 12, where the panels show ball
     * groups instead.
     */
    public static int playerScore = 0;

    public static int computerScore = 0;

    /**
     * Result flags read in state 8. The win, loss, tournament-over and draw flags each select
     * their own message box.
     */
    public static boolean showWinMsg = false;

    public static boolean showLoseMsg = false;

    public static boolean showTournamentOver = false;

    public static boolean showDrawMsg = false;

    /**
     * Amplitude factor for the aim vector: sinFixed receives 10 × ballScale. resetGame sets it to
     * 10 in modes 3 to 7 and to 21 otherwise.
     */
    public static int ballScale = 15;

    /**
     * True in the modes that call a pocket. On the computer's state-10 screen it also marks the
     * called pocket and the chosen ball.
     */
    public static boolean aiBusy = false;

    /**
     * Consecutive scratches per side, cycling 0, 1, 2, 0. Each value selects one of the four cells
     * of the digit strip in digitsImage.
     */
    public static int playerScratches = 0;

    public static int opponentScratches = 0;

    /**
     * Ball and pocket called for the current shot. They are set in states 6 and 7, or copied from
     * Ai's choice in nextTurn.
     */
    public static int calledBall = -1;

    public static int calledPocket = -1;

    /**
     * When set, renderGame draws the trails recorded by the last practice preview. Every key press
     * clears it.
     */
    public static boolean redrawMenu = false;

    /**
     * Side to play: 0 for the player, 1 for the opponent or Ai. A foul flips it, and drawTable
     * frames the panel of this side.
     */
    public static int playerSide = 0;

    /**
     * Turn state read by the key handlers, updatePhysics and renderGame. The values are: 1 aiming,
     * 2 spin, 3 cue pull, 4 cue returning after release, 5 ball in hand, 6 pocket call, 7 ball
     * call, 8 shot result, 9 pause and 10 computer aiming. State 0 redraws every ball at its
     * current position, and -1 matches no handler.
     */
    public volatile int gameState = 1;

    /**
     * State that the pause screen (state 9) returns to when it is confirmed.
     */
    public int previousState = 1;

    /**
     * Ball positions copied just before a shot or a practice preview, so that they can be
     * restored.
     */
    public static long[][] savedPositions = new long[16][2];

    /**
     * Marks the first frame of each logo screen, where its 3-second timer starts.
     */
    public boolean firstFrame = true;

    /**
     * Suppresses the menu click sound the first time the main menu opens.
     */
    public boolean firstPaint = true;

    /**
     * Whether a TOURNAMENT store exists. If so, the main menu uses menuKeys1, whose extra first
     * row resumes the tournament, and every later row index shifts down by one.
     */
    public boolean hasTournamentSave = false;

    /**
     * Cue image position in the side panel. cueY grows 5 px a frame while pulling, and its
     * distance from cueRestY at release becomes the shot speed.
     */
    public int cueY;

    public int cueX;

    /**
     * Rest position of the cue, derived in updateState from the sizes of the panel images.
     */
    public int cueRestY;

    public int cueRestX;

    /**
     * Set by startSimulation. While it is set, renderGame skips the full table redraw and leaves
     * the aim vector unchanged.
     */
    public boolean simulating = false;

    /**
     * Aim angle passed to MidpUtil.degreesToRadians. Held keys change it each frame by 1 or 4 for
     * left and right, and by 6 or 12 for up and down.
     */
    public int cueAngleIndex = 0;

    /**
     * Aim vector components with amplitude 10 × ballScale. For computer shots nextTurn overwrites
     * them with Ai's direction.
     */
    public long aimSinY;

    public long aimCosX;

    public long trackingTime = 0L;

    /**
     * Start time for the held-key speed-up while aiming, and for the 3-second logo timers; both
     * uses share this one field.
     */
    public long idleStartTime = 0L;

    /**
     * Cue pull in pixels at release, or 208 − cueRestY for computer shots. startSimulation treats
     * 208 − cueRestY as full strength.
     */
    public int shotSpeed = 0;

    public Thread gameThread;

    /**
     * Lets state 0 draw the whole table once before it switches to per-ball repaints.
     */
    public boolean firstRender = true;

    /**
     * Where each ball was last drawn, in 1/128 px. States 0 and 5 paint the table image over these
     * spots before drawing the balls at their new positions.
     */
    public long[][] displayPositions = new long[16][2];

    /**
     * Selects the screen handler in paint and keyPressed. Only updateState writes it, from
     * nextScreen, except for the direct jump back to play in handleRulesTextKey.
     */
    public int screenState = 0;

    public Image logoImage;

    public Image gameLogo;

    public Image menuImage0;

    public Image menuImage1;

    public Image menuImage2;

    public Image menuImage3;

    public Image menuBoardImage1;

    public Image menuBoardImage2;

    public Image shadowImage;

    /**
     * Set when a player or computer shot is launched.
     */
    public volatile boolean shotInProgress = false;

    public static Image menuArrows;

    public static Image tableImage;

    public static Image grTextImage;

    public static Image cursorImage;

    public static Image digitsImage;

    public static Image smallDigitsImage;

    public Image ballImage;

    public Image ball2Image;

    public Image ballsMatrixImage;

    public Image cueImage;

    public Image messageImage;

    /**
     * balls[0] starts as the cue ball. Moving the ball in hand, the aim line and startSimulation
     * use index 0, while placeBall and the mode-7 swap use ShotRules.cueBallIndex.
     */
    public Ball[] balls = new Ball[16];

    /**
     * Vertical spin choice -1, 0 or 1. The marker drawn on the ball in the side panel moves 2 px
     * per step.
     */
    public int spinIndex = 0;

    /**
     * Side spin choice -1, 0 or 1. It shifts cueX by 2 px per step.
     */
    public int lrRotation = 0;

    /**
     * Set while an arrow key is held in the aim state. renderGame turns the aim every frame while
     * the flag stays set.
     */
    public boolean upHeld = false;

    public boolean downHeld = false;

    public boolean leftHeld = false;

    public boolean rightHeld = false;

    /**
     * Nine opponent names taken from strings[101] to strings[109]. They also fill an empty
     * high-score table, and their count sets the number of tournament rounds.
     */
    public String[] defaultNames = new String[9];

    /**
     * Ten high-score names. Row 9 starts as "-" when no store exists.
     */
    public String[] highScoreNames = new String[10];

    /**
     * Row that receives the displaced entry when saveHighScores inserts a score. It is stored with
     * the table.
     */
    public int highScoreSlot = 9;

    /**
     * Base step for moving the ball in hand. speedAccum restarts from it after each move, so the
     * first candidate step is 2 px.
     */
    public int speedStep = 1;

    public int speedAccum = speedStep;

    /**
     * Loop state for one ball-in-hand move. ballHit marks that the current candidate overlaps a
     * ball, and stepRunning keeps the search going until a free position is found.
     */
    public boolean ballHit = false;

    public boolean stepRunning = true;

    /**
     * Set while an arrow key is held in state 5. updatePhysics then moves the ball in hand every
     * frame.
     */
    public boolean movingLeft = false;

    public boolean movingRight = false;

    public boolean movingUp = false;

    public boolean movingDown = false;

    /**
     * Time at which the current ball-in-hand key went down. The step grows after 1 s and again
     * after 1.5 s.
     */
    public long moveStartTime = Long.MIN_VALUE;

    /**
     * True when the rules text was opened from a game with the star key. The left soft key then
     * returns straight to the game, and updateState swaps the image sets.
     */
    public static boolean quitConfirm = false;

    /**
     * placeBalls re-spots balls only while this is true.
     */
    public boolean ballsFlag = true;

    /**
     * Search state shared by placeBall and placeBalls. placementOk is true between calls; each
     * blocked spot sets it false and the search resets it.
     */
    public boolean placementOk = true;

    public boolean placed = false;

    public int placementOffset = 0;

    /**
     * Makes drawNameEntry redraw the whole screen; otherwise it repaints only the old and new
     * cursor cells. updateState and every change to the name set it.
     */
    public boolean textDirty = true;

    /**
     * Whole 208 × 208 screen rectangle, passed as the clip to the text helpers.
     */
    public static final int[] clipRect;

    // three key codes per key group
    public static final byte[] keyMap;

    /**
     * Set by up and down presses on the rules text. updateScroll consumes them, and drawNameEntry
     * also uses them to move its cursor one row.
     */
    public static boolean scrollUp;

    public static boolean scrollDown;

    /**
     * Selected row of each menu. cycleIndex keeps each index within the length of the key table it
     * is paired with.
     */
    public static int mainMenuIndex;

    public static int settingsIndex;

    public static int difficultyIndex;

    public static int soundIndex;

    public static int newGameIndex;

    public static int quickGameIndex;

    public static int gameListIndex;

    public static int pyramidGamesIndex;

    public static int poolGamesIndex;

    public static int rulesIndex;

    /**
     * Game variant 0 to 16: quick games 0 and 2, pyramid games 3 to 7, pool games 8 to 15 and
     * practice 16. It picks the rack in resetGame, the scoring rule in scoreShot and the rules
     * text through menuTitleIndex.
     */
    public static int gameMode;

    /**
     * Pocket 0 to 2 runs down the left side and 3 to 5 down the right side, top to bottom, as
     * drawn in state 6.
     */
    public static int selectedPocket;

    /**
     * Ball under the cursor in state 7. It starts at 1.
     */
    public static int selectedBall;

    /**
     * String tables read in the constructor. Labels, menu rows and messages are all looked up by
     * index in them.
     */
    public static String[] strings;

    public static String[] strings2;

    /**
     * Names drawn in the two side panels and in the win and loss messages.
     */
    public static String playerLabel;

    public static String opponentLabel;

    /**
     * Rows of each menu as indexes into strings. The array length is the row count that cycleIndex
     * wraps at.
     */
    public static byte[] menuKeys1;

    public static byte[] menuKeys0;

    public static byte[] settingsKeys;

    public static byte[] difficultyKeys;

    public static byte[] soundKeys;

    public static byte[] rulesKeys;

    /**
     * 0 when the game lists start a game; 1 when they were opened from the rules menu and show
     * rules text instead.
     */
    public static int menuMode;

    /**
     * Layout table returned by MidpUtil.layoutText for the rules text. Entry 7 is the scroll
     * offset and entry 8 its limit.
     */
    public short[] scrollTable;

    public static final int lineHeight;

    /**
     * Rules-text lines per page. One scroll step moves lineHeight × lineCount.
     */
    public static final int lineCount;

    /**
     * Maps a gameMode to the strings index of its rules text; entries 16 and 17 also serve the two
     * plain rules pages.
     */
    public static byte[] menuTitleIndex;

    public static byte[] newGameKeys;

    public static byte[] quickGameKeys;

    public static byte[] gameListKeys;

    public static byte[] pyramidGamesKeys;

    public static byte[] poolGamesKeys;

    /**
     * Offset of the first high-score row shown.
     */
    public static int scrollOffset;

    /**
     * Scores in hundredths: 386 is drawn as "3.86".
     */
    public static int[] highScoreScores;

    /**
     * Rank numbers drawn beside each row. A negative rank is drawn as "-".
     */
    public static int[] highScoreRanks;

    /**
     * Score that saveHighScores inserts into the table.
     */
    public static int currentScore;

    /**
     * Name written with currentScore. It becomes the player name once that name is set.
     */
    public static String placeholderName;

    /**
     * Screen requested for the next paint and applied by updateState. -1 means nothing is pending,
     * and -3 exits the MIDlet.
     */
    public int nextScreen = 0;

    /**
     * Selects the rules text for screen 17. It is copied into lastScreenParam when the screen
     * changes.
     */
    public int nextScreenParam = 0;

    public int lastScreenParam = 0;

    /**
     * Name-entry cursor (column 0 to 6, row from 0) and the cell it left, which drawNameEntry
     * repaints white.
     */
    public static int nameCursorPrevX;

    public static int nameCursorPrevY;

    public static int nameCursorX;

    public static int nameCursorY;

    /**
     * Top of the content area: the label font height plus 3 px above and 3 px below.
     */
    public static final int headerHeight;

    /**
     * Top of the soft-key label row: the heading font height plus 1 px, measured up from the
     * bottom edge.
     */
    public static final int footerY;

    /**
     * Requests for drawNameEntry to move its cursor one column. It clears each one once handled.
     */
    public static boolean cursorLeftRequested;

    public static boolean cursorRightRequested;

    /**
     * Set when the left soft key jumps from the rules text back to the game. The next paint skips
     * updateState once and clears quitConfirm.
     */
    public static boolean resetRequested;

    static {
        clipRect = new int[] { 0, 0, 208, 208 };
        // Three key codes per group: 0 left (-3 or '4'), 1 right (-4 or '6'), 2 up (-1 or '2'), 3
        // down (-2 or '8'), 4 select (-5 or '5'), 5 left soft key (-6) and 6 right soft key (-7).
        // The negative values are FullCanvas key codes and the others are Canvas keypad digits.
        keyMap = new byte[] { -3, 52, 0, -4, 54, 0, -1, 50, 0, -2, 56, 0, -5, 53, 0, -6, 0, 0, -7, 0, 0 };
        scrollUp = false;
        scrollDown = false;
        mainMenuIndex = 0;
        settingsIndex = 0;
        difficultyIndex = 1;
        soundIndex = 0;
        newGameIndex = 0;
        quickGameIndex = 0;
        gameListIndex = 0;
        pyramidGamesIndex = 0;
        poolGamesIndex = 0;
        rulesIndex = 0;
        gameMode = 0;
        selectedPocket = 0;
        selectedBall = 1;
        // strings is already filled at this point, because the constructor ran during the
        // initializer of instance above.
        playerLabel = strings[67];
        opponentLabel = strings[68];
        menuKeys1 = new byte[] { 0, 1, 2, 3, 4, 5, 6 };
        menuKeys0 = new byte[] { 1, 2, 3, 4, 5, 6 };
        settingsKeys = new byte[] { 7, 8, 9 };
        difficultyKeys = new byte[] { 10, 11, 12 };
        soundKeys = new byte[] { 13, 14 };
        rulesKeys = new byte[] { 15, 16, 17, 18, 19 };
        menuMode = 0;
        lineHeight = GameResources.plainFont.getHeight();
        // Example with 14-px label and plain fonts: (208 − 14 − 14) / 14 − 1 = 12 − 1 = 11 lines
        // per page.
        lineCount = (208 - GameResources.labelFont.getHeight() - GameResources.plainFont.getHeight()) / lineHeight - 1;
        menuTitleIndex = new byte[] { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37 };
        newGameKeys = new byte[] { 44, 45, 46, 47, 48 };
        quickGameKeys = new byte[] { 49, 51 };
        gameListKeys = new byte[] { 52, 53 };
        pyramidGamesKeys = new byte[] { 54, 55, 56, 57, 58 };
        poolGamesKeys = new byte[] { 59, 60, 61, 62, 63, 64, 65, 66 };
        scrollOffset = 0;
        // Default table used until a HIGHSCORE store exists, ordered from high to low.
        highScoreScores = new int[] { 386, 232, 201, 120, 87, 20, 8, 7, 3, 0 };
        highScoreRanks = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        currentScore = 0;
        placeholderName = "-";
        nameCursorPrevX = 0;
        nameCursorPrevY = 0;
        nameCursorX = 0;
        nameCursorY = 0;
        headerHeight = 3 + GameResources.labelFont.getHeight() + 3;
        footerY = 208 - GameResources.headingFont.getHeight() - 1;
        cursorLeftRequested = false;
        cursorRightRequested = false;
        resetRequested = false;
    }

    public GameState() {
        try {
            try {
                // If the first read fails, strings stays null, the name loop below throws, and the
                // outer catch prints the error.
                strings = MidpUtil.readStringArray(this, "/Resource.str");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                strings2 = MidpUtil.readStringArray(this, "/Resource2.str");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            for (int nameIndex = 0; nameIndex <= 8; nameIndex++) {
                defaultNames[nameIndex] = strings[101 + nameIndex];
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Only the logo and message-box images load here. updateState swaps the menu and game
            // image sets in later.
            logoImage = Image.createImage("/logo.png");
            messageImage = Image.createImage("/konvert.png");
        } catch (IOException ex) {
            System.out.println("C: Error loading images..");
        }
        // The repaint thread starts before resetGame fills the balls array, and it gets normal
        // priority only after start().
        gameThread = new Thread(this);
        gameThread.start();
        gameThread.setPriority(Thread.NORM_PRIORITY);
        // gameMode is still 0 here, so this builds the six-ball triangle.
        resetGame();
    }

    /**
     * Shows this canvas through the MIDlet, which starts the game thread on the first call.
     */
    public final void initialize() {
        ((GameMidlet) AppContext.midlet).showMainScreen();
    }

    /**
     * Prepares every ball for a shot: each path starts at the current position with zero speed and
     * the moving flag cleared. Then only the cue ball gets a velocity, from the aim vector scaled
     * by the pull.
     */
    public final void startSimulation() {
        for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
            balls[ballIndex].path[0].posX = balls[ballIndex].posX;
            balls[ballIndex].path[0].posY = balls[ballIndex].posY;
            balls[ballIndex].path[0].velX = 0L;
            balls[ballIndex].path[0].velY = 0L;
            balls[ballIndex].velX = 0L;
            balls[ballIndex].velY = 0L;
            balls[ballIndex].moving = false;
            balls[ballIndex].path[0].time = 0L;
        }
        // Velocity = aim × 128 × shotSpeed / (10 × (208 − cueRestY)), cast to int. A pull of 208 −
        // cueRestY gives aim × 12.8; for example aimCosX 210 gives velX 2688, and half that pull
        // gives 1344.
        balls[0].velX = (int) ((aimCosX << 7) * shotSpeed / (10 * (208 - cueRestY)));
        balls[0].velY = (int) ((aimSinY << 7) * shotSpeed / (10 * (208 - cueRestY)));
        balls[0].path[0].posX = balls[0].posX;
        balls[0].path[0].posY = balls[0].posY;
        balls[0].path[0].velX = balls[0].velX;
        balls[0].path[0].velY = balls[0].velY;
        // Callers copy positions into savedPositions before calling this method.
        simulating = true;
    }

    /**
     * Repaints about 20 times a second until the midlet exits, the frame rate that the per-frame
     * steps of the aim, the cue and the ball in hand are made for. All game logic runs inside
     * paint, not on this thread.
     */
    public final void run() {
        while (!GameMidlet.exiting) {
            repaint();
            try {
                // An interrupt only cuts the sleep short, and the loop goes on until
                // GameMidlet.exiting is set.
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
        }
    }

    public final void showNotify() {
        super.showNotify();
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    /**
     * Fills the high-score arrays from record 1 of HIGHSCORE. When the store does not exist, names
     * come from defaultNames and the scores keep their current values.
     */
    public final void loadHighScores() {
        if (!MidpUtil.recordStoreExists("HIGHSCORE")) {
            for (int nameIndex = 0; nameIndex < 9; nameIndex++) {
                highScoreNames[nameIndex] = defaultNames[nameIndex];
            }
            highScoreNames[9] = "-";
            return;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("HIGHSCORE", false);
            // Record layout written by saveHighScores: ten rows of rank int, UTF name and score
            // int, then the highScoreSlot int. Reads must follow this order exactly.
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            for (int record = 0; record < 10; record++) {
                highScoreRanks[record] = dis.readInt();
                highScoreNames[record] = dis.readUTF();
                highScoreScores[record] = dis.readInt();
            }
            highScoreSlot = dis.readInt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Closing still runs after a read failure, as long as the store was opened.
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts currentScore under placeholderName at the first row whose score it beats and moves
     * that row's old entry into highScoreSlot. Then it rewrites the whole table.
     */
    public final void saveHighScores() {
        if (MidpUtil.recordStoreExists("HIGHSCORE")) {
            loadHighScores();
        }
        int insertIndex = 9;
        // The test is strictly greater, so a tie stays below the existing score. A score that
        // beats no row keeps insertIndex 9.
        for (int record = 0; record < highScoreScores.length; record++) {
            if (currentScore > highScoreScores[record]) {
                insertIndex = record;
                break;
            }
        }
        // Example with the default scores and slot 9: a currentScore of 100 first beats 87 at row
        // 4. Row 9 then gets row 4's old name and 87, and row 4 gets placeholderName and 100; the
        // other rows do not shift.
        if (insertIndex != highScoreSlot) {
            highScoreNames[highScoreSlot] = highScoreNames[insertIndex];
            highScoreScores[highScoreSlot] = highScoreScores[insertIndex];
            highScoreNames[insertIndex] = placeholderName;
            highScoreScores[insertIndex] = currentScore;
        } else {
            highScoreNames[highScoreSlot] = placeholderName;
            highScoreScores[highScoreSlot] = currentScore;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int record = 0; record < 10; record++) {
                dos.writeInt(highScoreRanks[record]);
                dos.writeUTF(highScoreNames[record]);
                dos.writeInt(highScoreScores[record]);
            }
            dos.writeInt(highScoreSlot);
            // Deleting and then recreating the store keeps it to one record, so loadHighScores can
            // always read record 1.
            MidpUtil.deleteRecordStore("HIGHSCORE");
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("HIGHSCORE", true);
                store.addRecord(baos.toByteArray(), 0, baos.size());
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores gameMode and tournamentRound as the only record of TOURNAMENT, in the order
     * loadTournament reads them.
     */
    public static final void saveTournament() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(gameMode);
            dos.writeInt(tournamentRound);
            MidpUtil.deleteRecordStore("TOURNAMENT");
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("TOURNAMENT", true);
                store.addRecord(baos.toByteArray(), 0, baos.size());
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores gameMode and tournamentRound when the store exists; otherwise both keep their
     * current values.
     */
    public static final void loadTournament() {
        if (MidpUtil.recordStoreExists("TOURNAMENT")) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("TOURNAMENT", false);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                gameMode = dis.readInt();
                tournamentRound = dis.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the sound flag, player name and difficulty in the order saveSettings writes them.
     * Without a store the current values stay.
     */
    public final void loadSettings() {
        if (MidpUtil.recordStoreExists("SETTINGS")) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("SETTINGS", false);
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                boolean soundEnabled = dis.readBoolean();
                // SoundPlayer.setEnabled is called only when the stored flag differs from the
                // current one.
                if (SoundPlayer.enabled != soundEnabled) {
                    SoundPlayer.setEnabled(soundEnabled);
                }
                playerName = dis.readUTF();
                difficulty = dis.readInt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the sound flag, player name and difficulty as the only SETTINGS record. loadSettings
     * depends on this field order.
     */
    public final void saveSettings() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundPlayer.enabled);
            dos.writeUTF(playerName);
            dos.writeInt(difficulty);
            MidpUtil.deleteRecordStore("SETTINGS");
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("SETTINGS", true);
                store.addRecord(baos.toByteArray(), 0, baos.size());
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Key handler for the game screen. Arrow groups move the ball in hand (state 5), the pocket
     * (6) or ball (7) choice, the aim (1) or the spin (2). Select and the left soft key confirm
     * the current step, the right soft key pauses or leaves, 0 shows ball numbers, and * either
     * previews a shot or opens the rules.
     */
    public final void handleGameKey(int key) {
        if (isKeyInGroup(key, 4) || isKeyInGroup(key, 5)) {
            showHelp = false;
        }
        // Up starts a timed move of the ball in hand, steps the ball choice or the pocket choice,
        // starts turning the aim, or cycles the vertical spin 0 → -1 → 1 → 0.
        if (isKeyInGroup(key, 2)) {
            if (gameState == 5) {
                movingUp = true;
                moveStartTime = now();
            }
            if (gameState == 7) {
                try {
                    int step = 1;
                    // Looks for the next visible ball with a higher index, wrapping to the lowest
                    // allowed index (0 in mode 7, otherwise 1). When selectedBall is 15, reading
                    // balls[16] throws and the catch picks the lowest visible ball. Example:
                    // selected 14 with 15 hidden wraps to 1 if ball 1 is visible.
                    while (!balls[selectedBall + step].visible || selectedBall + step == 16) {
                        step++;
                        if (selectedBall + step > 15) {
                            selectedBall = gameMode == 7 ? 0 : 1;
                            step = 0;
                        }
                    }
                    selectedBall += step;
                } catch (Exception ex) {
                    int first;
                    for (first = gameMode == 7 ? 0 : 1; !balls[first].visible; first++) {
                    }
                    selectedBall = first;
                }
            }
            // Pockets 0 to 2 and 3 to 5 are columns, so up moves one pocket higher within the same
            // column and does nothing at the top.
            if (gameState == 6 && (selectedPocket == 1 || selectedPocket == 2 || selectedPocket == 4 || selectedPocket == 5)) {
                selectedPocket--;
            }
            // The aim turns one more step per frame in renderGame while upHeld stays set.
            // idleStartTime starts the 1-second timer for the faster rate.
            if (gameState == 1) {
                upHeld = true;
                idleStartTime = now();
            } else if (gameState == 2) {
                if (spinIndex == 0) {
                    spinIndex = -1;
                } else if (spinIndex == -1) {
                    spinIndex = 1;
                } else if (spinIndex == 1) {
                    spinIndex = 0;
                }
                System.out.println("fb rotation: " + spinIndex);
            }
        }
        if (isKeyInGroup(key, 3)) {
            if (gameState == 5) {
                movingDown = true;
                moveStartTime = now();
            }
            // Looks for the previous visible ball, wrapping to 15 below the lowest allowed index.
            // Example: selected 1 outside mode 7 tests index 0, finds it below the limit, and
            // restarts the search from 15.
            if (gameState == 7) {
                try {
                    int step = 1;
                    while (!balls[selectedBall - step].visible || selectedBall - step < (gameMode == 7 ? 0 : 1)) {
                        step++;
                        if (selectedBall - step < (gameMode == 7 ? 0 : 1)) {
                            selectedBall = 15;
                            step = 0;
                        }
                    }
                    selectedBall -= step;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    int last;
                    for (last = 15; !balls[last].visible; last--) {
                    }
                    selectedBall = last;
                }
            }
            // Down moves one pocket lower within the same column and does nothing at the bottom
            // (pockets 2 and 5).
            if (gameState == 6 && (selectedPocket == 0 || selectedPocket == 1 || selectedPocket == 3 || selectedPocket == 4)) {
                selectedPocket++;
            }
            if (gameState == 1) {
                downHeld = true;
                idleStartTime = now();
            } else if (gameState == 2) {
                if (spinIndex == 0) {
                    spinIndex = 1;
                } else if (spinIndex == -1) {
                    spinIndex = 0;
                } else if (spinIndex == 1) {
                    spinIndex = -1;
                }
                System.out.println("fb rotation: " + spinIndex);
            }
        }
        if (isKeyInGroup(key, 0)) {
            if (gameState == 5) {
                movingLeft = true;
                moveStartTime = now();
            }
            // Left moves from the right column to the pocket at the same height in the left column
            // (3 → 0, 4 → 1, 5 → 2).
            if (gameState == 6) {
                if (selectedPocket == 3) {
                    selectedPocket = 0;
                }
                if (selectedPocket == 4) {
                    selectedPocket = 1;
                }
                if (selectedPocket == 5) {
                    selectedPocket = 2;
                }
            }
            // The press itself turns the aim one step; renderGame continues while the key is held.
            if (gameState == 1) {
                cueAngleIndex--;
                leftHeld = true;
                idleStartTime = now();
            }
            // Left cycles side spin 0 → -1 → 1 → 0 and moves the cue image to match.
            if (gameState == 2) {
                if (lrRotation == 0) {
                    lrRotation = -1;
                } else if (lrRotation == -1) {
                    lrRotation = 1;
                } else if (lrRotation == 1) {
                    lrRotation = 0;
                }
                System.out.println("lr rotation: " + lrRotation);
                cueX = cueRestX + lrRotation * 2;
            }
        }
        if (isKeyInGroup(key, 1)) {
            if (gameState == 5) {
                movingRight = true;
                moveStartTime = now();
            }
            // Right moves from the left column to the same height in the right column (0 → 3, 1 →
            // 4, 2 → 5). Each pocket matches at most one of these tests, so a move never chains.
            if (gameState == 6) {
                if (selectedPocket == 0) {
                    selectedPocket = 3;
                }
                if (selectedPocket == 1) {
                    selectedPocket = 4;
                }
                if (selectedPocket == 2) {
                    selectedPocket = 5;
                }
            }
            if (gameState == 1) {
                cueAngleIndex++;
                rightHeld = true;
                idleStartTime = now();
            }
            if (gameState == 2) {
                if (lrRotation == 0) {
                    lrRotation = 1;
                } else if (lrRotation == -1) {
                    lrRotation = 0;
                } else if (lrRotation == 1) {
                    lrRotation = -1;
                }
                System.out.println("lr rotation: " + lrRotation);
                cueX = cueRestX + lrRotation * 2;
            }
        }
        // Select and the left soft key confirm the current step. In states 1 and 2 the press only
        // advances the state; the shot itself fires on release in handleGameKeyRelease.
        if (isKeyInGroup(key, 5) || isKeyInGroup(key, 4)) {
            switch (gameState) {
                case 1:
                    upHeld = false;
                    downHeld = false;
                    leftHeld = false;
                    rightHeld = false;
                    // The cue returns to rest for the pull. At difficulty 0 the pull starts at
                    // once, so the same key's release fires the shot; otherwise spin is chosen
                    // first.
                    cueY = cueRestY;
                    if (difficulty > 0) {
                        gameState = 2;
                        break;
                    }
                    gameState = 3;
                    break;
                case 2:
                    gameState = 3;
                    break;
                // Confirming the ball in hand hands over to nextTurn, which picks the pocket call,
                // ball call, aim or computer turn.
                case 5:
                    nextTurn();
                    break;
                case 6:
                    // In mode 12 the pocket is the only choice. Other modes continue to
                    // object-ball choice, starting from the lowest active ball. If no ball is
                    // active, the state stays 6.
                    calledPocket = selectedPocket;
                    if (gameMode == 12) {
                        gameState = 1;
                        break;
                    }
                    for (int ballIndex = 1; ballIndex <= 15; ballIndex++) {
                        if (balls[ballIndex].visible) {
                            selectedBall = ballIndex;
                            gameState = 7;
                            return;
                        }
                    }
                    break;
                // Outside mode 7 the chosen ball only becomes the called ball. In mode 7 the ball
                // at ShotRules.cueBallIndex, which gets struck, takes the chosen ball's position
                // and number, and the chosen ball takes the old cue position and number.
                case 7: {
                    if (gameMode != 7) {
                        calledBall = selectedBall;
                        gameState = 1;
                        break;
                    }
                    // swap the chosen ball with the cue ball
                    calledBall = selectedBall;
                    long tempX = balls[ShotRules.cueBallIndex].posX;
                    long tempY = balls[ShotRules.cueBallIndex].posY;
                    int tempNum = balls[ShotRules.cueBallIndex].number;
                    balls[ShotRules.cueBallIndex].posX = balls[calledBall].posX;
                    balls[ShotRules.cueBallIndex].posY = balls[calledBall].posY;
                    balls[ShotRules.cueBallIndex].number = instance.balls[calledBall].number;
                    balls[calledBall].posX = tempX;
                    balls[calledBall].posY = tempY;
                    balls[calledBall].number = tempNum;
                    gameState = 1;
                    break;
                }
                // Confirming a shot result. Win and loss set up the return to the menu, or start
                // the next tournament round, before the scratch and foul handling below.
                case 8:
                    if (showWinMsg) {
                        // A tournament win with rounds left moves to the next opponent, saves the
                        // round, re-racks and starts with the ball in hand. After the last round
                        // (round 8 with nine names) the tournament is over and its save is
                        // deleted.
                        if (tournamentMode) {
                            if (tournamentRound < defaultNames.length - 1) {
                                tournamentRound++;
                                saveTournament();
                                resetGame();
                                needsRedraw = true;
                                gameState = 5;
                                turnStartTime = System.currentTimeMillis();
                                return;
                            }
                            showTournamentOver = true;
                            MidpUtil.deleteRecordStore("TOURNAMENT");
                            return;
                        }
                        showWinMsg = false;
                        nextScreen = 1;
                    }
                    if (showLoseMsg) {
                        showWinMsg = false;
                        nextScreen = 1;
                    }
                    // The scratch counter of the side that shot cycles 0, 1, 2, 0 on each scratch
                    // and resets to 0 on a clean shot.
                    if (ShotRules.scratched) {
                        if (playerSide == 0) {
                            if (playerScratches < 2) {
                                playerScratches++;
                            } else {
                                playerScratches = 0;
                            }
                        } else if (opponentScratches < 2) {
                            opponentScratches++;
                        } else {
                            opponentScratches = 0;
                        }
                    } else if (playerSide == 0) {
                        playerScratches = 0;
                    } else {
                        opponentScratches = 0;
                    }
                    // When a penalty is due the cue ball is re-spotted. A foul also passes the
                    // turn and re-spots pocketed balls, except in modes 7, 10 and 11.
                    if (ShotRules.penaltyDue) {
                        System.out.println("place bitok 1");
                        placeBall();
                    }
                    if (ShotRules.foul) {
                        playerSide = playerSide == 0 ? 1 : 0;
                        System.out.println("update place balls");
                        if (gameMode != 7 && gameMode != 10 && gameMode != 11) {
                            placeBalls();
                        }
                    }
                    // After a penalty the incoming side starts with the ball in hand in state 5;
                    // otherwise nextTurn chooses the next state.
                    if (ShotRules.penaltyDue) {
                        placeBall();
                        needsRedraw = true;
                        gameState = 5;
                        turnStartTime = System.currentTimeMillis();
                        break;
                    }
                    nextTurn();
                    break;
                // Leaving the pause screen restores the saved state and forces a full table
                // redraw.
                case 9:
                    needsRedraw = true;
                    gameState = previousState;
                    break;
                default:
                    break;
            }
        }
        if (isKeyInGroup(key, 6)) {
            // The right soft key on a win or loss result returns to the main menu. On the pause
            // screen it saves the tournament and leaves. In any other state except 0 it pauses and
            // remembers the current state.
            if (gameState == 8 && (showWinMsg || showLoseMsg)) {
                nextScreen = 1;
                showWinMsg = false;
                showLoseMsg = false;
                return;
            }
            if (gameState == 9) {
                if (tournamentMode) {
                    saveTournament();
                }
                nextScreen = 1;
            }
            if (gameState != 0 && gameState != 9) {
                previousState = gameState;
                gameState = 9;
            }
        }
        // Ball numbers are not offered in states 0, 5, 8 and 10.
        if (key == KEY_NUM0 && gameState != 0 && gameState != 5 && gameState != 10 && gameState != 8) {
            showHelp = true;
        }
        if (key == KEY_STAR && gameMode == 16 && gameState == 1) {
            // practice mode: preview the shot's trails without moving the balls
            for (int i = 0; i < 16; i++) {
                balls[i].path[0].posX = balls[i].posX;
                balls[i].path[0].posY = balls[i].posY;
                balls[i].path[0].velX = 0L;
                balls[i].path[0].velY = 0L;
                balls[i].path[0].velX = 0L;
                balls[i].velY = 0L;
                balls[i].velX = 0L;
                balls[i].path[0].time = 0L;
                balls[i].moving = false;
            }
            // Practice preview uses aim × 128 / 10, the same velocity as a player shot at full
            // pull.
            balls[0].velX = (int) (aimCosX << 7) / 10;
            balls[0].velY = (int) (aimSinY << 7) / 10;
            balls[0].path[0].posX = balls[0].posX;
            balls[0].path[0].posY = balls[0].posY;
            balls[0].path[0].velX = balls[0].velX;
            balls[0].path[0].velY = balls[0].velY;
            simulating = true;
            for (int i = 0; i < 16; i++) {
                savedPositions[i][0] = balls[i].posX;
                savedPositions[i][1] = balls[i].posY;
            }
            // BallTracker moves the balls and records their paths. The saved positions are then
            // restored, so only the recorded trails remain.
            BallTracker.simulate(instance.balls);
            for (int i = 0; i < 16; i++) {
                balls[i].posX = savedPositions[i][0];
                balls[i].posY = savedPositions[i][1];
                // Visible balls have their pocket reset to -1, so a ball pocketed during the
                // preview still counts as on the table.
                if (balls[i].visible) {
                    balls[i].pocket = -1;
                }
            }
            simulating = false;
            redrawMenu = true;
        }
        // Star outside states 0 to 5 and outside practice opens the rules text for the current
        // gameMode. quitConfirm lets the left soft key return to this game with its state intact.
        if (key == KEY_STAR && gameState != 0 && gameState != 4 && gameState != 3 && gameState != 2 && gameState != 5
                && gameMode != 16) {
            quitConfirm = true;
            nextScreen = 17;
            nextScreenParam = gameMode;
        }
    }

    /**
     * Spots the cue ball on x = 47 px at the first free place, starting at y = 129 px. It then
     * tries 5 px steps down the table to offset -7 (y = 164 px), and after that steps up from y =
     * 124 px.
     */
    public final void placeBall() {
        placed = false;
        placementOffset = 0;
        int step = 1;
        while (!placed) {
            for (int j = 0; j <= balls.length - 1; j++) {
                // A spot is blocked when any visible ball, including the cue ball itself, is less
                // than 10 px away in both x and y.
                if (balls[j].visible && Math.abs(balls[j].posX - 6016L) < 1280L
                        && Math.abs(balls[j].posY - (129 - 5 * placementOffset << 7)) < 1280L) {
                    placementOk = false;
                }
            }
            if (placementOk) {
                balls[ShotRules.cueBallIndex].visible = true;
                balls[ShotRules.cueBallIndex].pocket = -1;
                balls[ShotRules.cueBallIndex].posX = 6016L;
                // Shift has lower precedence than minus, so the pixel value is computed first and
                // then shifted. Example: offset -2 gives (129 + 10) << 7 = 17792.
                balls[ShotRules.cueBallIndex].posY = 129 - 5 * placementOffset << 7;
                // displayPositions is updated as well, so the next state-5 frame erases from the
                // new spot.
                displayPositions[ShotRules.cueBallIndex][0] = 6016L;
                displayPositions[ShotRules.cueBallIndex][1] = 129 - 5 * placementOffset << 7;
                placed = true;
            } else {
                // At offset -7 the search restarts at 0 and reverses direction, so the next offset
                // tried is +1.
                if (placementOffset == -7) {
                    placementOffset = 0;
                    step = -1;
                }
                placementOffset -= step;
                placementOk = true;
            }
        }
    }

    /**
     * Re-spots every ball whose BallTracker.pocketIndex entry is not -1 on the column x = 47 px.
     */
    public final void placeBalls() {
        // Each re-spotted ball starts its search at y = 43 px and steps 5 px up the table to
        // offset 7 (y = 8 px). It then reverses to y = 48 px and continues down.
        placementOffset = 0;
        for (int j = 1; j <= BallTracker.pocketIndex.length - 1; j++) {
            placementOk = true;
            placementOffset = 0;
            placed = false;
            int step = 1;
            if (BallTracker.pocketIndex[j] != -1 && ballsFlag) {
                while (!placed) {
                    for (int k = 0; k <= balls.length - 1; k++) {
                        if (balls[k].visible && Math.abs(balls[k].posX - 6016L) < 1280L
                                && Math.abs(balls[k].posY - (43 - 5 * placementOffset << 7)) < 1280L) {
                            placementOk = false;
                        }
                    }
                    if (placementOk) {
                        balls[j].visible = true;
                        balls[j].pocket = -1;
                        balls[j].posX = 6016L;
                        balls[j].posY = 43 - 5 * placementOffset << 7;
                        placed = true;
                    } else {
                        if (placementOffset == 7) {
                            placementOffset = 0;
                            step = -1;
                        }
                        placementOffset += step;
                        placementOk = true;
                    }
                }
                placed = false;
            }
        }
    }

    /**
     * Key-release handler for the game screen. It clears the held flags for aiming and
     * ball-in-hand movement, and it fires the shot when select or the left soft key is released
     * during the cue pull.
     */
    public final void handleGameKeyRelease(int key) {
        if (isKeyInGroup(key, 4) || isKeyInGroup(key, 5)) {
            showHelp = false;
        }
        if (isKeyInGroup(key, 1)) {
            if (gameState == 1) {
                rightHeld = false;
            }
            if (gameState == 5) {
                movingRight = false;
            }
        }
        if (isKeyInGroup(key, 0)) {
            if (gameState == 1) {
                leftHeld = false;
            }
            if (gameState == 5) {
                movingLeft = false;
            }
        }
        if (isKeyInGroup(key, 2)) {
            if (gameState == 1) {
                upHeld = false;
            }
            if (gameState == 5) {
                movingUp = false;
            }
        }
        if (isKeyInGroup(key, 3)) {
            if (gameState == 1) {
                downHeld = false;
            }
            if (gameState == 5) {
                movingDown = false;
            }
        }
        // Releasing during the pull fires the shot. The pull distance in pixels becomes shotSpeed,
        // and positions are saved before startSimulation.
        if ((isKeyInGroup(key, 5) || isKeyInGroup(key, 4)) && gameState == 3) {
            gameState = 4;
            shotSpeed = cueY - cueRestY;
            System.out.println("speed =  " + shotSpeed);
            for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                savedPositions[ballIndex][0] = balls[ballIndex].posX;
                savedPositions[ballIndex][1] = balls[ballIndex].posY;
            }
            startSimulation();
            shotInProgress = true;
            shotDone = false;
        }
        if (key == KEY_NUM0) {
            showHelp = false;
        }
    }

    /**
     * Routes each key to the handler of the current screen; screens with no entry ignore keys.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // Any key press hides the practice trails.
        redrawMenu = false;
        switch (screenState) {
            case 1:
                handleMainMenuKey(keyCode);
                return;
            case 2:
                handleGameKey(keyCode);
                return;
            case 4:
                handleHighScoresKey(keyCode);
                return;
            case 5:
                handleSettingsKey(keyCode);
                return;
            case 6:
                handleRulesKey(keyCode);
                return;
            case 7:
                handleBackKey(keyCode);
                return;
            case 8:
                handleNameKey(keyCode);
                return;
            case 9:
                handleDifficultyKey(keyCode);
                return;
            case 10:
                handleSoundKey(keyCode);
                return;
            case 11:
                handleNewGameKey(keyCode);
                return;
            case 13:
                handleQuickGameKey(keyCode);
                return;
            case 14:
                handleGameListKey(keyCode);
                return;
            case 15:
                handlePyramidGamesKey(keyCode);
                return;
            case 16:
                handlePoolGamesKey(keyCode);
                break;
            case 17:
                handleRulesTextKey(keyCode);
                return;
            default:
                break;
        }
    }

    /**
     * Only the game screen and the rules text react to key releases.
     */
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        switch (screenState) {
            case 1:
                return;
            case 2:
                handleGameKeyRelease(keyCode);
                return;
            case 17:
                handleRulesTextRelease(keyCode);
                break;
            default:
                break;
        }
    }

    public final void keyRepeated(int keyCode) {
        super.keyRepeated(keyCode);
    }

    /**
     * Draws the game screen for the current turn state. A full table redraw happens first when the
     * state needs it; then a state-specific overlay, and finally the optional ball numbers.
     */
    public final synchronized void renderGame(Graphics g) {
        String leftAction = strings[84];
        String rightAction = strings[85];
        // The full redraw is skipped while simulating and in state 0. In state 5 it runs only
        // while needsRedraw is set. State 1 draws its balls itself after the aim has been updated.
        if (!simulating && gameState != 0 && (gameState != 5 || needsRedraw)) {
            drawTable(g, false);
            if (gameState != 1 && !simulating) {
                for (int i = 0; i < 16; i++) {
                    if (balls[i].visible) {
                        balls[i].drawBody(g);
                        balls[i].drawShadow(g);
                    }
                }
            }
            if (redrawMenu) {
                // trails recorded by the last previewed shot
                g.setClip(0, 0, 208, 208);
                for (int i = 0; i < 16; i++) {
                    // Each segment joins path[j] to path[j + 1] for j below both path_index and 5,
                    // so a ball shows at most five segments. Striped balls use palette entries 9
                    // above the plain colour.
                    for (int j = 0; j < balls[i].path_index && j <= 4; j++) {
                        if (balls[i].visible) {
                            if (!balls[i].striped) {
                                g.setColor(GameResources.palette[balls[i].number]);
                            } else {
                                g.setColor(GameResources.palette[balls[i].number + 9]);
                            }
                            g.drawLine((int) (balls[i].path[j].posX >> 7) + 13,
                                    (int) (balls[i].path[j].posY >> 7) + 12,
                                    (int) (balls[i].path[j + 1].posX >> 7) + 13,
                                    (int) (balls[i].path[j + 1].posY >> 7) + 12);
                        }
                    }
                }
            }
        }
        int sx = 0;
        int sy = 0;
        switch (gameState) {
            // First every ball's old 10 × 11 box is covered with the table image, then every ball
            // is drawn. Erasing all boxes before drawing any keeps a neighbour's erase from wiping
            // a ball that was just drawn.
            case 0:
                if (firstRender) {
                    firstRender = false;
                    drawTable(g, false);
                }
                for (int i = 0; i < 16; i++) {
                    // The -5 moves from ball centre to box corner, and +13 and +12 move from table
                    // to screen coordinates.
                    g.setClip((int) (displayPositions[i][0] >> 7) - 5 + 13, (int) (displayPositions[i][1] >> 7) - 5 + 12,
                            10, 11);
                    g.drawImage(tableImage, 0, 0, 0);
                    displayPositions[i][0] = balls[i].posX;
                    displayPositions[i][1] = balls[i].posY;
                }
                for (int i = 0; i < 16; i++) {
                    if (balls[i].visible) {
                        balls[i].drawBody(displayPositions[i][0], displayPositions[i][1], g);
                        balls[i].drawShadow(displayPositions[i][0], displayPositions[i][1], g);
                    }
                }
                break;
            case 1: {
                drawFooter(g, leftAction, rightAction);
                // Held keys turn 1 step per frame for left and right, and 6 for up and down. After
                // one second held they turn 4 and 12 steps.
                if (rightHeld) {
                    if (now() - idleStartTime <= 1000L) {
                        cueAngleIndex++;
                    } else {
                        cueAngleIndex += 4;
                    }
                }
                if (leftHeld) {
                    if (now() - idleStartTime <= 1000L) {
                        cueAngleIndex--;
                    } else {
                        cueAngleIndex -= 4;
                    }
                }
                if (upHeld) {
                    if (now() - idleStartTime <= 1000L) {
                        cueAngleIndex += 6;
                    } else {
                        cueAngleIndex += 12;
                    }
                }
                if (downHeld) {
                    if (now() - idleStartTime <= 1000L) {
                        cueAngleIndex -= 6;
                    } else {
                        cueAngleIndex -= 12;
                    }
                }
                if (!simulating) {
                    aimSinY = -MidpUtil.sinFixed(MidpUtil.degreesToRadians(cueAngleIndex) + 1570796L, 10 * ballScale);
                    aimCosX = MidpUtil.sinFixed(MidpUtil.degreesToRadians(cueAngleIndex) + 3141592L, 10 * ballScale);
                }
                // The aim line is the aim vector × 21 / ballScale: unchanged at ballScale 21 and
                // 2.1 times longer at ballScale 10.
                long lineX = aimCosX * 21L / ballScale;
                long lineY = aimSinY * 21L / ballScale;
                if (!simulating) {
                    for (int i = 0; i < 16; i++) {
                        if (balls[i].visible) {
                            balls[i].drawBody(g);
                            balls[i].drawShadow(g);
                        }
                    }
                    g.setClip(0, 0, getWidth(), getHeight());
                    if (gameMode >= 3 && gameMode <= 7) {
                        g.setColor(16777215);
                    } else {
                        g.setColor(16777215);
                    }
                    // The dotted line has 39 points at dot/40 of the line vector from the cue ball
                    // centre, clipped to the table area.
                    g.setClip(13, 12, 94, 173);
                    // dotted aiming line
                    for (int dot = 1; dot < 40; dot++) {
                        int px = (int) (balls[0].posX >> 7) + 13 + (int) (dot * lineX / 40L);
                        int py = (int) (balls[0].posY >> 7) + 12 + (int) (dot * lineY / 40L);
                        g.drawLine(px, py, px, py);
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 4:
                // States 2 to 4 repaint the side panel each frame: the ball picture, the spin
                // marker (2 px per spin step) and the cue, drawn 89 px above cueY.
                g.setClip(0, 0, getWidth(), tableImage.getHeight());
                g.setColor(1476106);
                g.fillRect(tableImage.getWidth(), 0, getWidth() - tableImage.getWidth(), tableImage.getHeight());
                g.setColor(0);
                g.drawImage(ball2Image, tableImage.getWidth() + (208 - tableImage.getWidth()) / 2 - ball2Image.getWidth() / 2,
                        74 - ball2Image.getHeight() / 2, 0);
                g.drawRoundRect(cueX + cueImage.getWidth() / 2 - 1, 74 + 2 * spinIndex - 1, 1, 1, 1, 1);
                g.drawImage(cueImage, cueX, cueY - 89, 0);
                break;
            case 5: {
                // Only the first state-5 frame after a request does the full redraw; later frames
                // repaint the cue ball's box.
                needsRedraw = false;
                // After 500 ms the computer side plans and starts its turn. Storing 0 makes the
                // test pass on every later frame.
                if (System.currentTimeMillis() - turnStartTime > 500L) {
                    if (playerSide == 1 && aiMode) {
                        nextTurn();
                    }
                    turnStartTime = 0L;
                }
                drawFooter(g, leftAction, rightAction);
                // The cue ball's old box is covered with the table image before the ball is drawn
                // at its new position.
                g.setClip((int) (displayPositions[0][0] >> 7) - 5 + 13, (int) (displayPositions[0][1] >> 7) - 5 + 12, 10,
                        11);
                g.drawImage(tableImage, 0, 0, 0);
                if (balls[0].visible) {
                    balls[0].drawBody(g);
                    balls[0].drawShadow(g);
                }
                displayPositions[0][0] = balls[0].posX;
                displayPositions[0][1] = balls[0].posY;
                g.setClip(0, 0, 208, 208);
                g.setColor(6224973);
                g.setFont(GameResources.plainFont);
                String txt = strings[69];
                g.drawString(txt, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(txt) / 2,
                        tableImage.getHeight() / 2, 0);
                break;
            }
            case 6: {
                drawFooter(g, leftAction, rightAction);
                g.setClip(0, 0, 208, 208);
                g.setFont(GameResources.plainFont);
                g.setColor(6224973);
                String pocketPrompt = strings[70];
                g.drawString(pocketPrompt, 15 + (90 - GameResources.plainFont.stringWidth(pocketPrompt)) / 2, 114, 0);
                // Marker offsets for the six pockets relative to the table corner: three on the
                // left edge and three on the right, at the top, middle and bottom.
                switch (selectedPocket) {
                    case 0:
                        sx = -6;
                        sy = -5;
                        break;
                    case 1:
                        sx = -8;
                        sy = 82;
                        break;
                    case 2:
                        sx = -8;
                        sy = 167;
                        break;
                    case 3:
                        sx = 89;
                        sy = -5;
                        break;
                    case 4:
                        sx = 92;
                        sy = 82;
                        break;
                    case 5:
                        sx = 89;
                        sy = 168;
                        break;
                    default:
                        break;
                }
                g.setClip(sx + 13, sy + 12, 10, 9);
                g.drawImage(instance.ballImage, sx + 13, sy + 12, 0);
                break;
            }
            case 7: {
                drawFooter(g, leftAction, rightAction);
                g.setClip(0, 0, 208, 208);
                g.setFont(GameResources.plainFont);
                g.setColor(6224973);
                String ballPrompt = strings[71];
                g.drawString(ballPrompt, 15 + (90 - GameResources.plainFont.stringWidth(ballPrompt)) / 2, 114, 0);
                // Cursor box around the selected ball, placed from its centre minus 5 px.
                int cx = (int) (balls[selectedBall].posX >> 7) + 13 - 5;
                int cy = (int) (balls[selectedBall].posY >> 7) + 13 - 5;
                g.setClip(cx - 1, cy - 3, cursorImage.getWidth(), cursorImage.getHeight());
                g.drawImage(cursorImage, cx - 1, cy - 3, 0);
                break;
            }
            case 8: {
                // Result screen. The draw message does not return; tournament over, win and loss
                // each draw their box and return. Otherwise a scratch, foul or points message
                // follows.
                drawFooter(g, leftAction, rightAction);
                g.setFont(GameResources.plainFont);
                if (showDrawMsg) {
                    String drawText = strings[110];
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + GameResources.plainFont.getHeight() / 2, 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() + 4);
                    g.setColor(6224973);
                    g.drawString(drawText, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(drawText) / 2,
                            tableImage.getHeight() / 2, 0);
                }
                if (showTournamentOver) {
                    String line1 = strings[72];
                    String line2 = strings[73];
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + GameResources.plainFont.getHeight(), 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() * 2 + 4);
                    g.setColor(6224973);
                    g.drawString(line1, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(line1) / 2,
                            tableImage.getHeight() / 2, 0);
                    g.drawString(line2, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(line2) / 2,
                            tableImage.getHeight() / 2 + GameResources.plainFont.getHeight(), 0);
                    return;
                }
                if (showWinMsg) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + (tournamentMode ? GameResources.plainFont.getHeight() * 3 / 2
                                    : GameResources.plainFont.getHeight()), 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() * 2 + 4);
                    g.setColor(6224973);
                    g.drawString(playerLabel, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(playerLabel) / 2,
                            tableImage.getHeight() / 2, 0);
                    String line2 = strings[74];
                    g.drawString(line2, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(line2) / 2,
                            tableImage.getHeight() / 2 + GameResources.plainFont.getHeight(), 0);
                    if (tournamentMode) {
                        g.setClip(15, tableImage.getHeight() / 2 - 2 + 2 * GameResources.plainFont.getHeight(), 90,
                                GameResources.plainFont.getHeight() + 4);
                        g.setColor(6224973);
                        // Rounds 0 and 1 label the round number, and later rounds show a stage
                        // fraction.
                        if (tournamentRound == 0) {
                            String round = strings2[2] + " 1";
                            g.drawString(round, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(round) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        if (tournamentRound == 1) {
                            String round = strings2[2] + " 2";
                            g.drawString(round, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(round) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        int divisor = 1;
                        // divisor = 2^(8 - round) for nine names. Round 7 shows "1/2" and the last
                        // round shows strings2[0].
                        for (int round = 1; round <= defaultNames.length - tournamentRound - 1; round++) {
                            divisor *= 2;
                        }
                        if (divisor == 1) {
                            g.drawString(strings2[0], tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(strings2[0]) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        String stage = "1/" + divisor + " " + strings2[1];
                        g.drawString(stage, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(stage) / 2,
                                tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                        return;
                    }
                    return;
                }
                if (showLoseMsg) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + (tournamentMode ? GameResources.plainFont.getHeight() * 3 / 2
                                    : GameResources.plainFont.getHeight()), 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() * 2 + 4);
                    g.setColor(6224973);
                    g.drawString(opponentLabel,
                            tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(opponentLabel) / 2,
                            tableImage.getHeight() / 2, 0);
                    String line2 = strings[74];
                    g.drawString(line2, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(line2) / 2,
                            tableImage.getHeight() / 2 + GameResources.plainFont.getHeight(), 0);
                    if (tournamentMode) {
                        g.setClip(15, tableImage.getHeight() / 2 - 2 + 2 * GameResources.plainFont.getHeight(), 90,
                                GameResources.plainFont.getHeight() + 4);
                        g.setColor(6224973);
                        if (tournamentRound == 0) {
                            String round = strings2[2] + " 1";
                            g.drawString(round, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(round) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        if (tournamentRound == 1) {
                            String round = strings2[2] + " 2";
                            g.drawString(round, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(round) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        // Same stage label as for a win: for nine names, round 2 gives 1/64 and
                        // round 8 gives strings2[0].
                        int divisor = 1;
                        for (int round = 1; round <= defaultNames.length - tournamentRound - 1; round++) {
                            divisor *= 2;
                        }
                        if (divisor == 1) {
                            g.drawString(strings2[0], tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(strings2[0]) / 2,
                                    tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                            return;
                        }
                        String stage = "1/" + divisor + " " + strings2[1];
                        g.drawString(stage, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(stage) / 2,
                                tableImage.getHeight() / 2 + 2 * GameResources.plainFont.getHeight(), 0);
                        return;
                    }
                    return;
                }
                String txt = strings[75];
                String foulText = strings[76];
                String turnText = strings[77];
                String pattern;
                // Picks one of three count words: strings[78] for 1 or 21, strings[79] for 2 to 4,
                // strings[80] for any other count.
                if (ShotRules.shotScore != 1 && ShotRules.shotScore != 21) {
                    if (ShotRules.shotScore > 1 && ShotRules.shotScore <= 4) {
                        pattern = ShotRules.shotScore + " " + strings[79];
                    } else {
                        pattern = ShotRules.shotScore + " " + strings[80];
                    }
                } else {
                    pattern = ShotRules.shotScore + " " + strings[78];
                }
                // Only one box shows, in priority order scratch, foul, points. The points box is
                // not drawn in modes 0, 10 and 11.
                if (ShotRules.scratched) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + GameResources.plainFont.getHeight() / 2, 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() + 4);
                    g.setColor(6224973);
                    g.drawString(txt, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(txt) / 2,
                            tableImage.getHeight() / 2, 0);
                } else if (ShotRules.foul) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + GameResources.plainFont.getHeight(), 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() * 2 + 4);
                    g.setColor(6224973);
                    g.drawString(foulText, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(foulText) / 2,
                            tableImage.getHeight() / 2, 0);
                    g.drawString(turnText, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(turnText) / 2,
                            tableImage.getHeight() / 2 + GameResources.plainFont.getHeight(), 0);
                } else if (gameMode != 10 && gameMode != 11 && gameMode != 0) {
                    g.setClip(0, 0, 208, 208);
                    g.drawImage(messageImage, 12, tableImage.getHeight() / 2 - messageImage.getHeight() / 2
                            + GameResources.plainFont.getHeight() / 2, 0);
                    g.setClip(15, tableImage.getHeight() / 2 - 2, 90, GameResources.plainFont.getHeight() + 4);
                    g.setColor(6224973);
                    g.drawString(pattern, tableImage.getWidth() / 2 - GameResources.plainFont.stringWidth(pattern) / 2,
                            tableImage.getHeight() / 2, 0);
                }
                // Automatic advance, 1500 ms after lastTapTime, repeating the state-8 select
                // handling. Resetting lastTapTime to MIN_VALUE afterwards makes it run once.
                if (System.currentTimeMillis() - lastTapTime > 1500L) {
                    if (ShotRules.scratched) {
                        if (playerSide == 0) {
                            if (playerScratches < 2) {
                                playerScratches++;
                            } else {
                                playerScratches = 0;
                            }
                        } else if (opponentScratches < 2) {
                            opponentScratches++;
                        } else {
                            opponentScratches = 0;
                        }
                    } else if (playerSide == 0) {
                        playerScratches = 0;
                    } else {
                        opponentScratches = 0;
                    }
                    if (ShotRules.penaltyDue) {
                        System.out.println("place bitok 2");
                        placeBall();
                    }
                    if (ShotRules.foul) {
                        playerSide = playerSide == 0 ? 1 : 0;
                        if (gameMode != 7 && gameMode != 10 && gameMode != 11) {
                            placeBalls();
                        }
                    }
                    if (ShotRules.penaltyDue) {
                        placeBall();
                        needsRedraw = true;
                        gameState = 5;
                        turnStartTime = System.currentTimeMillis();
                    } else {
                        nextTurn();
                    }
                    lastTapTime = Long.MIN_VALUE;
                }
                break;
            }
            case 9: {
                // Pause box: a grid of black lines every 2 px over a band two font lines high,
                // centred on y = 104, with the text on top.
                g.setClip(0, 0, 208, 208);
                g.setColor(0);
                String txt = strings[81];
                for (int i = 0; i <= GameResources.plainFont.getHeight() * 2; i += 2) {
                    g.drawLine(20, 104 - GameResources.plainFont.getHeight() + i, 188,
                            104 - GameResources.plainFont.getHeight() + i);
                }
                for (int i = 0; i <= 168; i += 2) {
                    g.drawLine(20 + i, 104 - GameResources.plainFont.getHeight(), 20 + i,
                            104 + GameResources.plainFont.getHeight());
                }
                g.setColor(16777215);
                g.setFont(GameResources.plainFont);
                g.drawString(txt, 104 - GameResources.plainFont.stringWidth(txt) / 2,
                        104 - GameResources.plainFont.getHeight() / 2 + 2, 0);
                g.setClip(0, 198, 208, 10);
                g.setColor(0);
                g.fillRect(0, 198, 208, 10);
                String rightTxt = strings[82];
                drawFooter(g, strings[83], rightTxt);
                break;
            }
            case 10: {
                // The computer's aim line uses dot × aim / 20, so its last point lies 39/20 of the
                // aim vector from the cue ball, clipped to the table.
                g.setClip(13, 12, 94, 173);
                g.setColor(16777215);
                for (int dot = 1; dot < 40; dot++) {
                    int px = (int) (balls[0].posX >> 7) + 13 + (int) (dot * aimCosX / 20L);
                    int py = (int) (balls[0].posY >> 7) + 12 + (int) (dot * aimSinY / 20L);
                    g.drawLine(px, py, px, py);
                }
                // In pocket-calling modes the called pocket and the chosen ball are marked as
                // well. These offsets differ slightly from the player's state-6 markers.
                if (aiBusy) {
                    switch (selectedPocket) {
                        case 0:
                            sx = -5;
                            sy = -5;
                            break;
                        case 1:
                            sx = -7;
                            sy = 81;
                            break;
                        case 2:
                            sx = -5;
                            sy = 168;
                            break;
                        case 3:
                            sx = 89;
                            sy = -5;
                            break;
                        case 4:
                            sx = 91;
                            sy = 81;
                            break;
                        case 5:
                            sx = 89;
                            sy = 168;
                            break;
                        default:
                            break;
                    }
                    g.setClip(sx + 13, sy + 12, 10, 9);
                    g.drawImage(instance.ballImage, sx + 13, sy + 12, 0);
                    int x = (int) (balls[selectedBall].posX >> 7) + 13 - 5;
                    int y = (int) (balls[selectedBall].posY >> 7) + 13 - 5;
                    g.setClip(x - 1, y - 3, cursorImage.getWidth(), cursorImage.getHeight());
                    g.drawImage(cursorImage, x - 1, y - 3, 0);
                }
                break;
            }
            default:
                break;
        }
        if (showHelp) {
            // ball numbers drawn from the digit strip
            for (int i = 1; i <= balls.length - 1; i++) {
                if (balls[i].visible) {
                    g.setColor(16777215);
                    g.setFont(GameResources.plainFont);
                    // The strip holds digits 3 px apart, digit d at columns 3d to 3d + 2. Balls 10
                    // to 15 draw a "1" from columns 3 to 5, then digit i − 10; for example ball 12
                    // takes columns 6 to 8.
                    if (10 - i <= 0) {
                        g.setClip((int) (balls[i].posX >> 7) + 13 - 3, (int) (balls[i].posY >> 7) + 12 - 3, 3, 7);
                        g.drawImage(smallDigitsImage, (int) (balls[i].posX >> 7) + 13 - 6, (int) (balls[i].posY >> 7) + 12 - 3, 0);
                        g.setClip((int) (balls[i].posX >> 7) + 13, (int) (balls[i].posY >> 7) + 12 - 3, 4, 7);
                        g.drawImage(smallDigitsImage, (int) (balls[i].posX >> 7) + 13 - 3 * (i - 10),
                                (int) (balls[i].posY >> 7) + 12 - 3, 0);
                    } else {
                        g.setClip((int) (balls[i].posX >> 7) + 13 - 1 - 1, (int) (balls[i].posY >> 7) + 12 - 3, 4, 7);
                        g.drawImage(smallDigitsImage, (int) (balls[i].posX >> 7) + 13 - 1 - 3 * i - 1,
                                (int) (balls[i].posY >> 7) + 12 - 3, 0);
                    }
                }
            }
        }
    }

    /**
     * Shows the loading box and at once requests screen 2. The next paint's updateState then loads
     * the game images and re-racks, so this box stays visible while that happens.
     */
    public final synchronized void renderSplash(Graphics g) {
        g.setClip(0, 0, 208, 208);
        String loadingText = strings2[3].trim();
        g.drawImage(messageImage, 104 - messageImage.getWidth() / 2, 104 - messageImage.getHeight() / 2, 0);
        g.setColor(16777215);
        g.setFont(GameResources.boldFont);
        g.drawString(loadingText, 104 - GameResources.boldFont.stringWidth(loadingText) / 2,
                104 - GameResources.boldFont.getHeight() / 2, 0);
        nextScreen = 2;
    }

    /**
     * Shows the first logo for 3 s, timed from its first frame. It then frees the image, loads the
     * game logo and requests screen -2. Resetting firstFrame restarts the timer for the next logo.
     */
    public final synchronized void renderLogo(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(logoImage, 0, 0, 0);
        if (firstFrame) {
            firstFrame = false;
            idleStartTime = now();
            return;
        }
        if (now() - idleStartTime >= 3000L) {
            nextScreen = -2;
            firstFrame = true;
            logoImage = null;
            System.gc();
            try {
                gameLogo = Image.createImage("/logo_Game.png");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the game logo for 3 s with a click on its first frame. It then requests the main menu
     * and frees the image, which makes updateState load the menu images.
     */
    public final synchronized void renderLogoGame(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.drawImage(gameLogo, 0, 0, 0);
        if (firstFrame) {
            firstFrame = false;
            idleStartTime = now();
            GameResources.sfxClick.play();
            return;
        }
        if (now() - idleStartTime >= 3000L) {
            nextScreen = 1;
            gameLogo = null;
            System.gc();
        }
    }

    public static final long now() {
        return System.currentTimeMillis();
    }

    public static final long nowTicks() {
        return System.currentTimeMillis() * 8L;
    }

    public final void paint(Graphics g) {
        // A pending screen change is applied before drawing. After the direct jump back to the
        // game, the change step is skipped once so the game is not re-racked.
        if (!resetRequested) {
            updateState();
        } else {
            resetRequested = false;
            quitConfirm = false;
        }
        String leftAction = strings[84];
        String rightAction = strings[85];
        switch (screenState) {
            case -2:
                renderLogoGame(g);
                return;
            case 0:
                renderLogo(g);
                return;
            case 1:
                if (hasTournamentSave) {
                    drawMenuList(g, strings[89], leftAction, "", menuKeys1, mainMenuIndex, 0);
                    return;
                }
                drawMenuList(g, strings[89], leftAction, "", menuKeys0, mainMenuIndex, 0);
                return;
            case 2:
                // Physics runs before drawing, so cue and ball-in-hand moves show in the same
                // frame.
                updatePhysics();
                renderGame(g);
                return;
            case 4:
                drawHighScores(g);
                return;
            case 5:
                drawMenuList(g, strings[90], leftAction, rightAction, settingsKeys, settingsIndex, 0);
                return;
            case 6:
                drawMenuList(g, strings[93], leftAction, rightAction, rulesKeys, rulesIndex, 0);
                return;
            case 7:
                drawAbout(g);
                return;
            case 8:
                drawNameEntry(g);
                return;
            case 9:
                drawMenuList(g, strings[91], leftAction, rightAction, difficultyKeys, difficultyIndex, 0);
                return;
            case 10:
                drawMenuList(g, strings[92], leftAction, rightAction, soundKeys, soundIndex, 1);
                return;
            case 11:
                drawMenuList(g, strings[88], leftAction, rightAction, newGameKeys, newGameIndex, 0);
                return;
            case 13:
                drawMenuList(g, strings[95], leftAction, rightAction, quickGameKeys, quickGameIndex, 1);
                return;
            case 14:
                drawMenuList(g, strings[94], leftAction, rightAction, gameListKeys, gameListIndex, 1);
                return;
            case 15:
                drawMenuList(g, strings[96], leftAction, rightAction, pyramidGamesKeys, pyramidGamesIndex, 0);
                return;
            case 16:
                drawMenuList(g, strings[97], leftAction, rightAction, poolGamesKeys, poolGamesIndex, 0);
                break;
            case 17:
                // Applies a pending page scroll, then draws the rules text selected when the
                // screen was entered.
                updateScroll();
                drawMessage(g, strings[menuTitleIndex[lastScreenParam]]);
                return;
            case 100:
                renderSplash(g);
                return;
            default:
                break;
        }
    }

    /**
     * Valid groups are 0 to 6, because keyMap holds 21 codes. The key matches when it equals any
     * of the group's three slots.
     */
    public static final boolean isKeyInGroup(int actualKey, int group) {
        int base = group * 3;
        if (keyMap[base] == actualKey) {
            return true;
        }
        if (keyMap[base + 1] != actualKey && keyMap[base + 2] != actualKey) {
            return false;
        }
        return true;
    }

    /**
     * Title in the label font, right-aligned 3 px from the screen edge.
     */
    public static final void drawTitle(Graphics g, String title) {
        g.setColor(16777215);
        g.setClip(0, 0, 208, 20);
        g.setFont(GameResources.labelFont);
        g.drawString(title, 208 - GameResources.labelFont.stringWidth(title) - 3, 0, 0);
    }

    /**
     * Menu backdrop. bgType 0 adds a framed panel, bgType 1 adds two item boards plus a selector
     * board beside row idx (0 or 1), and bgType 2 is the plain frame used by text screens.
     */
    public final void drawMenuBackground(Graphics g, int bgType, int idx) {
        g.setClip(0, 0, 208, 208);
        g.setColor(151553);
        g.fillRect(0, GameResources.labelFont.getHeight(), 208, 208 - 2 * GameResources.labelFont.getHeight() + 3);
        g.setColor(1541899);
        g.fillRect(0, 0, 208, GameResources.labelFont.getHeight());
        g.fillRect(0, 208 - GameResources.labelFont.getHeight(), 208, GameResources.labelFont.getHeight());
        g.drawImage(menuImage2, 0, GameResources.labelFont.getHeight(), 0);
        g.drawImage(menuImage3, 0, 208 - GameResources.labelFont.getHeight() - menuImage3.getHeight() + 3, 0);
        if (bgType != 2) {
            g.drawImage(menuImage0, 3, 6, 0);
        }
        if (bgType == 0) {
            g.drawImage(menuImage1, 204 - menuImage1.getWidth(), 1 + menuImage0.getHeight() + 2 - menuImage1.getHeight(), 0);
            g.setColor(1548567);
            g.fillRect(4, 1 + menuImage0.getHeight() + 1, 200, 207 - menuImage0.getHeight() - 1
                    - GameResources.plainFont.getHeight() - menuImage3.getHeight() - 5);
            g.setColor(0);
            g.drawLine(4, 1 + menuImage0.getHeight() + 1, 204 - menuImage1.getWidth(), 1 + menuImage0.getHeight() + 1);
            g.drawLine(4, 1 + menuImage0.getHeight() + 1, 4,
                    208 - GameResources.plainFont.getHeight() - menuImage3.getHeight() - 5);
            g.drawLine(4, 208 - GameResources.plainFont.getHeight() - menuImage3.getHeight() - 5, 204,
                    208 - GameResources.plainFont.getHeight() - menuImage3.getHeight() - 5);
            g.drawLine(203, 1 + menuImage0.getHeight() + 1, 203,
                    208 - GameResources.plainFont.getHeight() - menuImage3.getHeight() - 5);
        }
        if (bgType == 1) {
            Font font = GameResources.captionFont;
            int itemHeight = font.getHeight() + 5;
            int centerY = 104 + itemHeight / 4;
            g.drawImage(menuBoardImage1, 208 - menuBoardImage1.getWidth(), centerY + 5 + 5, 0);
            g.drawImage(menuBoardImage1, 208 - menuBoardImage1.getWidth(), centerY - itemHeight - 5 + 5, 0);
            int boardY;
            if (idx == 0) {
                boardY = centerY - itemHeight - 5;
            } else {
                boardY = centerY + 5;
            }
            g.drawImage(menuBoardImage2, 0, boardY - 2 + 5, 0);
        }
    }

    /**
     * Soft-key labels in the heading font: left-aligned at x = 3 and right-aligned to x = 205
     * along the bottom edge.
     */
    public static final void drawFooter(Graphics g, String leftLabel, String rightLabel) {
        g.setColor(16777215);
        g.setClip(0, 188, 208, 20);
        g.setFont(GameResources.headingFont);
        g.drawString(leftLabel, 3, 208 - GameResources.headingFont.getHeight(), 0);
        g.drawString(rightLabel, 205 - GameResources.headingFont.stringWidth(rightLabel),
                208 - GameResources.headingFont.getHeight(), 0);
    }

    /**
     * Draws a menu as a wheel centred on the selection, with rows above and below. Two-item menus
     * are drawn as two fixed rows instead, marked by the selector board of drawMenuBackground.
     */
    public final void drawOptionList(Graphics g, byte[] idx, int selIdx) {
        int selectedIdx = selIdx;
        Font font = GameResources.captionFont;
        int itemHeight = font.getHeight() + 5;
        int count = idx.length;
        // Rows per side, including the selection, are limited by both the item count and the space
        // between header and footer. Example: five items give (5 + 1) / 2 = 3, so two rows show
        // above and two below the selection.
        int visibleRows = Math.min((count + 1) / 2, (footerY - headerHeight) / 2 / itemHeight);
        int centerY = 104 + itemHeight / 4;
        if (count != 2) {
            g.setColor(19712);
            int highlightY = centerY - itemHeight / 2;
            MidpUtil.setClipRect(g, clipRect);
            g.fillRect(6, highlightY - 2 + 3, 196, itemHeight);
            MidpUtil.drawAlignedText(g, strings[idx[selectedIdx]], 104, centerY, 3, clipRect, font, 14737663, 0);
            for (int row = 1; row < visibleRows; row++) {
                // Rows above and below use selection ∓ row, with the index wrapped through
                // MidpUtil.positiveModulo.
                MidpUtil.drawAlignedText(g, strings[idx[MidpUtil.positiveModulo(selectedIdx - row, count)]], 104,
                        centerY - itemHeight * row, 3, clipRect, font, MidpUtil.blendColor(6548579, 6548579, row, visibleRows),
                        MidpUtil.blendColor(0, 0, row, visibleRows));
                MidpUtil.drawAlignedText(g, strings[idx[MidpUtil.positiveModulo(selectedIdx + row, count)]], 104,
                        centerY + itemHeight * row, 3, clipRect, font, MidpUtil.blendColor(6548579, 6548579, row, visibleRows),
                        MidpUtil.blendColor(0, 0, row, visibleRows));
            }
            return;
        }
        if (selectedIdx == 0) {
            MidpUtil.drawAlignedText(g, strings[idx[selectedIdx]], 104, centerY - itemHeight / 2 - 4, 3, clipRect, font,
                    14737663, 0);
            MidpUtil.drawAlignedText(g, strings[idx[selectedIdx + 1]], 104, centerY + itemHeight / 2 + 7, 3, clipRect, font,
                    14737663, 0);
            return;
        }
        if (selectedIdx == 1) {
            MidpUtil.drawAlignedText(g, strings[idx[selectedIdx]], 104, centerY + itemHeight / 2 + 7, 3, clipRect, font,
                    14737663, 0);
            MidpUtil.drawAlignedText(g, strings[idx[selectedIdx - 1]], 104, centerY - itemHeight / 2 - 4, 3, clipRect, font,
                    14737663, 0);
        }
    }

    /**
     * Applies nextScreen: loads or frees images and data for the target screen, then makes it
     * current. With -1 nothing changes, and -3 exits the MIDlet.
     */
    public final void updateState() {
        switch (nextScreen) {
            case -3:
                GameMidlet.exiting = true;
                GameMidlet.instance.destroyApp(true);
                return;
            case -1:
                return;
            case 1:
                // Entering the main menu clicks, except the first time. It frees the game images,
                // reloads the menu images and checks for a tournament save.
                if (!firstPaint) {
                    GameResources.sfxClick.play();
                }
                firstPaint = false;
                hasTournamentSave = MidpUtil.recordStoreExists("TOURNAMENT");
                try {
                    tableImage = null;
                    ballImage = null;
                    ballsMatrixImage = null;
                    cueImage = null;
                    ball2Image = null;
                    grTextImage = null;
                    cursorImage = null;
                    digitsImage = null;
                    smallDigitsImage = null;
                    shadowImage = null;
                    System.gc();
                    // The menu images load whenever gameLogo is null, which holds once
                    // renderLogoGame has released it, or when menuImage3 is missing.
                    if (gameLogo == null || menuImage3 == null) {
                        Image.createImage("/strelka_menu.png");
                        menuArrows = Image.createImage("/menu_arrows.png");
                        menuImage0 = Image.createImage("/menu0.png");
                        menuImage1 = Image.createImage("/menu1.png");
                        menuImage2 = Image.createImage("/menu2.png");
                        menuImage3 = Image.createImage("/menu3.png");
                        menuBoardImage1 = Image.createImage("/menu_board_1.png");
                        menuBoardImage2 = Image.createImage("/menu_board_2.png");
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // Entering the game frees the menu images, loads the game images if any is
                // missing, re-racks, and starts in state 5 with the ball in hand.
                needsRedraw = true;
                try {
                    menuArrows = null;
                    menuImage0 = null;
                    menuImage1 = null;
                    menuImage2 = null;
                    menuImage3 = null;
                    menuBoardImage1 = null;
                    menuBoardImage2 = null;
                    System.gc();
                    if (tableImage == null || ball2Image == null) {
                        tableImage = Image.createImage("/game_table.png");
                        grTextImage = Image.createImage("/game_gr_txt.png");
                        cursorImage = Image.createImage("/cursor.png");
                        digitsImage = Image.createImage("/0_3.png");
                        smallDigitsImage = Image.createImage("/0_9_2.png");
                        ballImage = Image.createImage("/boll.png");
                        ballsMatrixImage = Image.createImage("/balls_matrix.png");
                        cueImage = Image.createImage("/kiy.png");
                        ball2Image = Image.createImage("/boll2.png");
                        shadowImage = Image.createImage("/shodou_boll.png");
                    }
                    // The cue rests below two score panels, a 10 px gap and the ball picture, and
                    // is centred in the side panel.
                    cueRestY = grTextImage.getHeight() * 2 + 10 + ball2Image.getHeight() + 3;
                    cueRestX = tableImage.getWidth() + (208 - tableImage.getWidth()) / 2 - cueImage.getWidth() / 2;
                    cueX = cueRestX;
                    cueY = cueRestY;
                    resetGame();
                    needsRedraw = true;
                    gameState = 5;
                    turnStartTime = System.currentTimeMillis();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 4:
                // The first visit creates the store: nine default names plus the player's name
                // with score 0, which saveHighScores writes into row 9 because 0 beats no row.
                if (!MidpUtil.recordStoreExists("HIGHSCORE")) {
                    loadSettings();
                    placeholderName = playerName;
                    currentScore = 0;
                    for (int i = 0; i <= 8; i++) {
                        highScoreNames[i] = strings[101 + i];
                    }
                    highScoreNames[9] = "-";
                    saveHighScores();
                    break;
                }
                loadHighScores();
                break;
            case 8:
                loadSettings();
                break;
            case 9:
                loadSettings();
                // The difficulty and sound menus open on the stored setting; sound index 0 means
                // on.
                difficultyIndex = difficulty;
                break;
            case 10:
                loadSettings();
                soundIndex = SoundPlayer.enabled ? 0 : 1;
                break;
            case 17:
                // Rules text opened from a game swaps the game images for the menu images first.
                if (quitConfirm) {
                    try {
                        tableImage = null;
                        ballImage = null;
                        ballsMatrixImage = null;
                        cueImage = null;
                        ball2Image = null;
                        grTextImage = null;
                        cursorImage = null;
                        digitsImage = null;
                        smallDigitsImage = null;
                        System.gc();
                        if (gameLogo == null || menuImage3 == null) {
                            Image.createImage("/strelka_menu.png");
                            menuArrows = Image.createImage("/menu_arrows.png");
                            menuImage0 = Image.createImage("/menu0.png");
                            menuImage1 = Image.createImage("/menu1.png");
                            menuImage2 = Image.createImage("/menu2.png");
                            menuImage3 = Image.createImage("/menu3.png");
                            menuBoardImage1 = Image.createImage("/menu_board_1.png");
                            menuBoardImage2 = Image.createImage("/menu_board_2.png");
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                // Lays the text out in a box from x = 12 to 196, starting 5 px below the header
                // and lineHeight × lineCount tall.
                scrollTable = MidpUtil.layoutText(strings[menuTitleIndex[nextScreenParam]], GameResources.plainFont,
                        MidpUtil.createRect(12, headerHeight + 1 + 4, 196, headerHeight + 1 + 4 + lineHeight * lineCount));
                System.gc();
                break;
            default:
                break;
        }
        // Commit point: the requested screen becomes current, the name screen is marked for a full
        // redraw, and nextScreen returns to -1.
        screenState = nextScreen;
        lastScreenParam = nextScreenParam;
        nextScreen = -1;
        textDirty = true;
    }

    /**
     * Builds a rack. Rows lie 10 px apart at y = 8, 18, 28, 38 and 48 px, and columns 5 px apart,
     * matching the 10 px overlap test. The last constructor argument varies with play.
     */
    public final void setupBalls(int layout, boolean play) {
        if (layout == 15) {
            // Layout 15: cue ball at (47, 129) px and a 15-ball triangle with its apex at (47, 48)
            // px pointing toward it. With play false, every object ball gets 8 as its last
            // argument.
            balls[0] = new Ball(6016L, 16512L, 0L, 0L, play ? 8 : 7);
            balls[1] = new Ball(6016L, 6144, 0L, 0L, play ? 3 : 8);
            balls[2] = new Ball(3456L, 1024, 0L, 0L, play ? 1 : 8);
            balls[3] = new Ball(8576L, 1024, 0L, 0L, play ? 2 : 8);
            balls[4] = new Ball(4736L, 1024, 0L, 0L, play ? 0 : 8);
            balls[5] = new Ball(5376L, 4864, 0L, 0L, play ? 4 : 8);
            balls[6] = new Ball(6656L, 4864, 0L, 0L, play ? 5 : 8);
            balls[7] = new Ball(4736L, 3584, 0L, 0L, play ? 6 : 8);
            balls[8] = new Ball(7296L, 3584, 0L, 0L, play ? 7 : 8);
            balls[9] = new Ball(4096L, 2304, 0L, 0L, play ? 1 : 8);
            balls[10] = new Ball(7936L, 2304, 0L, 0L, play ? 2 : 8);
            balls[11] = new Ball(7296L, 1024, 0L, 0L, play ? 3 : 8);
            balls[12] = new Ball(6016L, 1024, 0L, 0L, play ? 4 : 8);
            balls[13] = new Ball(6656L, 2304, 0L, 0L, play ? 5 : 8);
            balls[14] = new Ball(5376L, 2304, 0L, 0L, play ? 6 : 8);
            balls[15] = new Ball(6016L, 3584, 0L, 0L, play ? 0 : 8);
            for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                displayPositions[ballIndex][0] = balls[ballIndex].posX;
                displayPositions[ballIndex][1] = balls[ballIndex].posY;
            }
            // In the pyramid modes (3 to 7) no ball is striped. Other modes stripe balls 9 to 15.
            if (gameMode >= 3 && gameMode <= 7) {
                return;
            }
            balls[9].striped = true;
            balls[10].striped = true;
            balls[11].striped = true;
            balls[12].striped = true;
            balls[13].striped = true;
            balls[14].striped = true;
            balls[15].striped = true;
            return;
        }
        // Layout 14 builds balls 2 to 15 only and leaves balls 0 and 1 as they are.
        if (layout == 14) {
            balls[2] = new Ball(5376L, 4864, 0L, 0L, 1);
            balls[3] = new Ball(6656L, 4864, 0L, 0L, 2);
            balls[4] = new Ball(4736L, 3584, 0L, 0L, 3);
            balls[5] = new Ball(6016L, 3584, 0L, 0L, 4);
            balls[6] = new Ball(7296L, 3584, 0L, 0L, 5);
            balls[7] = new Ball(4096L, 2304, 0L, 0L, 6);
            balls[8] = new Ball(5376L, 2304, 0L, 0L, 7);
            balls[9] = new Ball(6656L, 2304, 0L, 0L, 1);
            balls[10] = new Ball(7936L, 2304, 0L, 0L, 2);
            balls[11] = new Ball(3456L, 1024, 0L, 0L, 3);
            balls[12] = new Ball(4736L, 1024, 0L, 0L, 4);
            balls[13] = new Ball(6016L, 1024, 0L, 0L, 5);
            balls[14] = new Ball(7296L, 1024, 0L, 0L, 6);
            balls[15] = new Ball(8576L, 1024, 0L, 0L, 0);
            for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                displayPositions[ballIndex][0] = balls[ballIndex].posX;
                displayPositions[ballIndex][1] = balls[ballIndex].posY;
            }
            if (gameMode >= 3 && gameMode <= 7) {
                return;
            }
            balls[9].striped = true;
            balls[10].striped = true;
            balls[11].striped = true;
            balls[12].striped = true;
            balls[13].striped = true;
            balls[14].striped = true;
            balls[15].striped = true;
            return;
        }
        // Layout 9 keeps balls 1 to 9 in a diamond of rows 1-2-3-2-1, with striped ball 9 in the
        // centre. Balls 10 to 15 are hidden with pocket 0.
        if (layout == 9) {
            balls[1] = new Ball(6016L, 6144, 0L, 0L, 0);
            balls[2] = new Ball(5376L, 4864, 0L, 0L, 1);
            balls[3] = new Ball(6656L, 4864, 0L, 0L, 2);
            balls[4] = new Ball(4736L, 3584, 0L, 0L, 3);
            balls[5] = new Ball(6656L, 2304, 0L, 0L, 4);
            balls[6] = new Ball(7296L, 3584, 0L, 0L, 5);
            balls[7] = new Ball(6016L, 1024, 0L, 0L, 6);
            balls[8] = new Ball(5376L, 2304, 0L, 0L, 7);
            balls[9] = new Ball(6016L, 3584, 0L, 0L, 4);
            balls[10] = new Ball(7936L, 2304, 0L, 0L, 2);
            balls[11] = new Ball(3456L, 1024, 0L, 0L, 3);
            balls[12] = new Ball(4736L, 1024, 0L, 0L, 4);
            balls[13] = new Ball(4096L, 2304, 0L, 0L, 6);
            balls[14] = new Ball(7296L, 1024, 0L, 0L, 6);
            balls[15] = new Ball(8576L, 1024, 0L, 0L, 0);
            for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                displayPositions[ballIndex][0] = balls[ballIndex].posX;
                displayPositions[ballIndex][1] = balls[ballIndex].posY;
            }
            balls[13].visible = false;
            balls[13].pocket = 0;
            balls[11].visible = false;
            balls[11].pocket = 0;
            balls[12].visible = false;
            balls[12].pocket = 0;
            balls[14].visible = false;
            balls[14].pocket = 0;
            balls[15].visible = false;
            balls[15].pocket = 0;
            balls[10].visible = false;
            balls[10].pocket = 0;
            balls[9].striped = true;
            return;
        }
        // Layout 6 keeps balls 1 to 6 in a three-row triangle and hides balls 7 to 15.
        if (layout == 6) {
            balls[1] = new Ball(6016L, 6144, 0L, 0L, 0);
            balls[2] = new Ball(5376L, 4864, 0L, 0L, 1);
            balls[3] = new Ball(6656L, 4864, 0L, 0L, 2);
            balls[4] = new Ball(4736L, 3584, 0L, 0L, 3);
            balls[5] = new Ball(7296L, 3584, 0L, 0L, 5);
            balls[6] = new Ball(6016L, 3584, 0L, 0L, 4);
            balls[7] = new Ball(4096L, 2304, 0L, 0L, 6);
            balls[8] = new Ball(5376L, 2304, 0L, 0L, 7);
            balls[9] = new Ball(6656L, 2304, 0L, 0L, 1);
            balls[10] = new Ball(7936L, 2304, 0L, 0L, 2);
            balls[11] = new Ball(3456L, 1024, 0L, 0L, 3);
            balls[12] = new Ball(4736L, 1024, 0L, 0L, 4);
            balls[13] = new Ball(6016L, 1024, 0L, 0L, 5);
            balls[14] = new Ball(7296L, 1024, 0L, 0L, 6);
            balls[15] = new Ball(8576L, 1024, 0L, 0L, 0);
            for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                displayPositions[ballIndex][0] = balls[ballIndex].posX;
                displayPositions[ballIndex][1] = balls[ballIndex].posY;
            }
            for (int ballIndex = 7; ballIndex < 16; ballIndex++) {
                balls[ballIndex].visible = false;
                balls[ballIndex].pocket = 0;
            }
        }
    }

    /**
     * Starts a new frame for the current gameMode: clears results and counters, reloads settings,
     * picks the names and re-racks. Callers then choose the first turn state.
     */
    public final void resetGame() {
        if (gameMode >= 3 && gameMode <= 7) {
            ballScale = 10;
        } else {
            ballScale = 21;
        }
        cueAngleIndex = 0;
        if (gameMode == 7) {
            ShotRules.firstShotPending = true;
        }
        showWinMsg = false;
        showLoseMsg = false;
        showTournamentOver = false;
        showDrawMsg = false;
        playerScore = 0;
        computerScore = 0;
        playerScratches = 0;
        opponentScratches = 0;
        playerSide = MidpUtil.randomInt(1);
        loadSettings();
        playerLabel = playerName;
        // A tournament game uses the opponent of the saved round; any other game uses a random
        // default name.
        if (tournamentMode) {
            loadTournament();
            opponentLabel = defaultNames[tournamentRound];
        } else {
            opponentLabel = defaultNames[MidpUtil.randomInt(defaultNames.length - 1)];
        }
        if (returnToMenu) {
            opponentLabel = "";
        }
        ShotRules.playerSideA = -1;
        ShotRules.playerSideB = -1;
        ShotRules.initialShot = true;
        // The cue ball is always rebuilt at (47, 129) px before the rest of the rack.
        balls[0] = new Ball(6016L, 16512L, 0L, 0L, 8);
        // Pyramid modes take the full rack with play false, mode 10 the diamond, mode 0 the
        // six-ball triangle, and every other mode the full rack with play true.
        if (gameMode >= 3 && gameMode <= 7) {
            setupBalls(15, false);
        } else if (gameMode == 10) {
            setupBalls(9, true);
        } else if (gameMode == 0) {
            setupBalls(6, true);
        } else {
            setupBalls(15, true);
        }
        // Only mode 10 starts with playerTurn false, which lets the ball in hand go anywhere on
        // the table.
        if (gameMode != 10) {
            playerTurn = true;
            return;
        }
        playerTurn = false;
    }

    /**
     * Chooses the state for the coming shot. Practice goes straight to aiming; the computer side
     * gets a planned shot and state 10; the player gets pocket choice, ball choice or aiming
     * depending on the mode.
     */
    public final void nextTurn() {
        if (returnToMenu) {
            gameState = 1;
            return;
        }
        // Ai's choices become the called ball and pocket, and its direction is scaled to 110 %
        // (for example 200 becomes 220) as the aim vector.
        if (aiMode && playerSide == 1) {
            Ai.planShot(balls);
            selectedBall = Ai.chosenBall;
            calledBall = selectedBall;
            System.out.println("Ai: ball = " + selectedBall);
            selectedPocket = Ai.bestPocket;
            calledPocket = selectedPocket;
            System.out.println("Ai: lose = " + selectedPocket);
            aimCosX = Ai.directionX * 110L / 100L;
            aimSinY = Ai.directionY * 110L / 100L;
            gameState = 10;
        }
        // Modes 2, 3, 4, 5, 6, 8, 9, 10, 11 and 12 call a pocket before each shot.
        if (gameMode != 2 && gameMode != 3 && gameMode != 4 && gameMode != 5 && gameMode != 8 && gameMode != 9
                && gameMode != 11 && gameMode != 6 && gameMode != 10 && gameMode != 12) {
            aiBusy = false;
            // In mode 7, after the first shot, the player must choose a ball. The loop counts
            // down, so it preselects the lowest-numbered visible ball.
            if (gameMode == 7) {
                if (!ShotRules.firstShotPending) {
                    int firstBall = -1;
                    for (int b = 15; b >= 1; b--) {
                        if (instance.balls[b].visible) {
                            firstBall = b;
                        }
                    }
                    selectedBall = firstBall;
                    gameState = aiMode && playerSide == 1 ? 10 : 7;
                } else {
                    gameState = aiMode && playerSide == 1 ? 10 : 1;
                }
            } else {
                gameState = aiMode && playerSide == 1 ? 10 : 1;
            }
        } else {
            aiBusy = true;
            // The opening shot of mode 5 does not call a pocket.
            if (gameMode == 5 && ShotRules.initialShot) {
                aiBusy = false;
                gameState = aiMode && playerSide == 1 ? 10 : 1;
                return;
            }
            // In mode 12 the pocket is called only while ShotRules.pendingAdvance is set.
            if (gameMode == 12 && !ShotRules.pendingAdvance) {
                ShotRules.pendingAdvance = false;
                aiBusy = false;
                gameState = aiMode && playerSide == 1 ? 10 : 1;
                return;
            }
            gameState = aiMode && playerSide == 1 ? 10 : 6;
        }
        // Entering state 10 starts the computer's one-second delay before the shot.
        if (gameState == 10) {
            aiStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Per-frame movement for the current turn state: cue pull (state 3), cue return (state 4),
     * moving the ball in hand (state 5) and the computer's delayed shot (state 10).
     */
    public final void updatePhysics() {
        switch (gameState) {
            case 3:
                // Pulls the cue 5 px a frame until cueY reaches 238 or more, which caps shotSpeed.
                if (cueY < 238) {
                    cueY += 5;
                    return;
                }
                break;
            case 4:
                // Returns the cue 40 px a frame, snapping to rest for the last part, and then
                // reports shotDone on every frame.
                if (cueY > cueRestY) {
                    if (cueY - cueRestY > 40) {
                        cueY -= 40;
                        return;
                    }
                    cueY = cueRestY;
                    return;
                }
                shotDone = true;
                return;
            case 5:
                // move the cue ball in hand, skipping over positions that overlap another ball
                if (movingLeft) {
                    while (stepRunning) {
                        if (now() - moveStartTime <= 1000L) {
                            speedAccum++;
                        } else if (now() - moveStartTime <= 1500L) {
                            speedAccum += 3;
                        } else {
                            speedAccum += 5;
                        }
                        for (int h = 1; h <= 15; h++) {
                            if (balls[0].posX - (speedAccum << 7) < balls[h].posX + 1280L
                                    && balls[0].posX - (speedAccum << 7) > balls[h].posX - 1280L
                                    && balls[0].posY > balls[h].posY - 1280L && balls[0].posY < balls[h].posY + 1280L) {
                                ballHit = true;
                            }
                        }
                        if (ballHit) {
                            ballHit = false;
                        } else {
                            stepRunning = false;
                            // When the first free position lies outside the table (x below 5 px),
                            // the ball stays put for this frame.
                            if (balls[0].posX - (speedAccum << 7) >= 640L) {
                                balls[0].posX = balls[0].posX - (speedAccum << 7);
                            }
                        }
                    }
                    // Loop state is reset so the next frame's search starts again from the base
                    // step.
                    stepRunning = true;
                    speedAccum = speedStep;
                }
                if (movingRight) {
                    while (stepRunning) {
                        if (now() - moveStartTime <= 1000L) {
                            speedAccum++;
                        } else if (now() - moveStartTime <= 1500L) {
                            speedAccum += 3;
                        } else {
                            speedAccum += 5;
                        }
                        for (int h = 1; h <= 15; h++) {
                            if (balls[0].posX + (speedAccum << 7) < balls[h].posX + 1280L
                                    && balls[0].posX + (speedAccum << 7) > balls[h].posX - 1280L
                                    && balls[0].posY > balls[h].posY - 1280L && balls[0].posY < balls[h].posY + 1280L) {
                                ballHit = true;
                            }
                        }
                        if (ballHit) {
                            ballHit = false;
                        } else {
                            stepRunning = false;
                            // The right limit is x = 89 px.
                            if (balls[0].posX + (speedAccum << 7) <= 11392L) {
                                balls[0].posX = balls[0].posX + (speedAccum << 7);
                            }
                        }
                    }
                    stepRunning = true;
                    speedAccum = speedStep;
                }
                if (movingUp) {
                    while (stepRunning) {
                        if (now() - moveStartTime <= 1000L) {
                            speedAccum++;
                        } else if (now() - moveStartTime <= 1500L) {
                            speedAccum += 3;
                        } else {
                            speedAccum += 5;
                        }
                        for (int h = 1; h <= 15; h++) {
                            if (balls[0].posY - (speedAccum << 7) > balls[h].posY - 1280L
                                    && balls[0].posY - (speedAccum << 7) < balls[h].posY + 1280L
                                    && balls[0].posX - 1280L < balls[h].posX && balls[0].posX + 1280L > balls[h].posX) {
                                ballHit = true;
                            }
                        }
                        if (ballHit) {
                            ballHit = false;
                        } else {
                            stepRunning = false;
                            // Upward moves stop at y = 129 px on playerTurn and at 5 px otherwise.
                            if (balls[0].posY - (speedAccum << 7) >= (playerTurn ? 16512L : 640L)) {
                                balls[0].posY = balls[0].posY - (speedAccum << 7);
                            }
                        }
                    }
                    stepRunning = true;
                    speedAccum = speedStep;
                }
                if (movingDown) {
                    while (stepRunning) {
                        if (now() - moveStartTime <= 1000L) {
                            speedAccum++;
                        } else if (now() - moveStartTime <= 1500L) {
                            speedAccum += 3;
                        } else {
                            speedAccum += 5;
                        }
                        for (int h = 1; h <= 15; h++) {
                            if (balls[0].posY + (speedAccum << 7) > balls[h].posY - 1280L
                                    && balls[0].posY + (speedAccum << 7) < balls[h].posY + 1280L
                                    && balls[0].posX - 1280L < balls[h].posX && balls[0].posX + 1280L > balls[h].posX) {
                                ballHit = true;
                            }
                        }
                        if (ballHit) {
                            ballHit = false;
                        } else {
                            stepRunning = false;
                            // The bottom limit is y = 168 px.
                            if (balls[0].posY + (speedAccum << 7) <= 21504L) {
                                balls[0].posY = balls[0].posY + (speedAccum << 7);
                            }
                        }
                    }
                    stepRunning = true;
                    speedAccum = speedStep;
                }
                break;
            case 10:
                // After one second the computer shoots at full strength: shotSpeed = 208 −
                // cueRestY makes startSimulation's scale factor exactly 1. State -1 stops this
                // branch from firing again.
                if (System.currentTimeMillis() - aiStartTime >= 1000L) {
                    shotSpeed = 208 - cueRestY;
                    for (int ballIndex = 0; ballIndex < 16; ballIndex++) {
                        savedPositions[ballIndex][0] = balls[ballIndex].posX;
                        savedPositions[ballIndex][1] = balls[ballIndex].posY;
                    }
                    startSimulation();
                    shotInProgress = true;
                    gameState = -1;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies the ShotRules scoring for the current gameMode; mode 1 scores nothing.
     */
    public static final void scoreShot() {
        switch (gameMode) {
            case 0:
                ShotRules.evaluateMinBallStrict();
                return;
            case 1:
                return;
            case 2:
                ShotRules.checkFirstShot();
                return;
            case 3:
                ShotRules.scoreHitTarget();
                return;
            case 4:
                ShotRules.scorePyramidGuarded();
                return;
            case 5:
                ShotRules.scoreRackShot();
                return;
            case 6:
                ShotRules.scorePyramidShot();
                return;
            case 7:
                ShotRules.scoreShotWithTransfer();
                return;
            case 8:
                ShotRules.scoreBasicShot();
                return;
            case 9:
                ShotRules.evaluateMinBall();
                return;
            case 10:
                ShotRules.scoreBreakShot();
                return;
            case 11:
                ShotRules.rebalanceBalls();
                return;
            case 12:
                ShotRules.updateSideAssignment();
                return;
            case 13:
                ShotRules.scoreSimpleCount();
                return;
            case 14:
                ShotRules.evaluateMinBallSimple();
                return;
            case 15:
                ShotRules.scoreRemainingBalls();
                return;
            case 16:
                ShotRules.collectMarkedBalls();
                break;
            default:
                break;
        }
    }

    /**
     * Moves the rules text one page, lineHeight × lineCount, per request, clamped between 0 and
     * scrollTable[8]. The flags are cleared every frame, so each press scrolls at most once.
     */
    public final void updateScroll() {
        if (scrollUp && scrollTable[7] > 0) {
            scrollTable[7] = (short) Math.max(0, scrollTable[7] - lineHeight * lineCount);
        }
        if (scrollDown && scrollTable[7] < scrollTable[8] + lineHeight) {
            scrollTable[7] = (short) Math.min(scrollTable[8], scrollTable[7] + lineHeight * lineCount);
        }
        scrollUp = false;
        scrollDown = false;
    }

    /**
     * Yellow frame around a score panel, one pixel wide: edges at x + 4 and x + 71, and at y + 9
     * and y + 30.
     */
    public final void drawHighlightBox(Graphics g, int x, int y) {
        g.setColor(16774912);
        g.setClip(x + 5, y + 9, 66, 1);
        g.fillRect(x + 5, y + 9, 66, 1);
        g.setClip(x + 4, y + 10, 1, 20);
        g.fillRect(x + 4, y + 10, 1, 20);
        g.setClip(x + 5, y + 24 + 1 + 5, 66, 1);
        g.fillRect(x + 5, y + 24 + 1 + 5, 66, 1);
        g.setClip(x + 71, y + 10, 1, 20);
        g.fillRect(x + 71, y + 10, 1, 20);
    }

    /**
     * Draws the table and side panel. Unless dimmed, it also draws both score panels with names,
     * scores or group labels, and scratch counters; the panel of the side to play is framed. Any
     * exception is printed and drawing stops there.
     */
    public final void drawTable(Graphics g, boolean dimmed) {
        try {
            g.setClip(0, 0, 208, 208);
            g.drawImage(tableImage, 0, 0, 0);
            g.setColor(1476106);
            // Everything right of the table is filled with the panel colour, and a black strip is
            // drawn below the table.
            g.fillRect(tableImage.getWidth(), 2, 208 - tableImage.getWidth(), 208);
            g.setColor(0);
            g.fillRect(0, tableImage.getHeight() - 2, 208, 208 - tableImage.getHeight() + 2);
            if (!dimmed) {
                g.setClip(tableImage.getWidth(), 0, 208 - tableImage.getWidth(), tableImage.getHeight() - 2);
                g.setColor(1476106);
                g.fillRect(tableImage.getWidth(), 0, 208 - tableImage.getWidth(), tableImage.getHeight() - 2);
                g.drawImage(grTextImage, tableImage.getWidth(), 1, 0);
                g.drawImage(grTextImage, tableImage.getWidth(), 2 + grTextImage.getHeight(), 0);
                if (playerSide == 0) {
                    drawHighlightBox(g, tableImage.getWidth(), 1);
                } else {
                    drawHighlightBox(g, tableImage.getWidth(), 2 + grTextImage.getHeight());
                }
                g.setClip(0, 0, 208, 208);
                g.setColor(16777215);
                g.drawLine(tableImage.getWidth() + 57, 2 + grTextImage.getHeight(), tableImage.getWidth() + 57,
                        2 + grTextImage.getHeight() + 6);
                g.drawLine(tableImage.getWidth() + 56, 2 + grTextImage.getHeight(), tableImage.getWidth() + 56,
                        2 + grTextImage.getHeight() + 6);
                g.setFont(GameResources.plainFont);
                g.drawString(playerLabel, tableImage.getWidth() - 15 + (208 - tableImage.getWidth()) / 2
                        - GameResources.plainFont.stringWidth(playerLabel) / 2, 10, 0);
                g.drawString(opponentLabel, tableImage.getWidth() - 15 + (208 - tableImage.getWidth()) / 2
                        - GameResources.plainFont.stringWidth(opponentLabel) / 2, 2 + grTextImage.getHeight() + 9, 0);
                String topText = "";
                String bottomText = "";
                // In mode 12 the panels show which group each side holds once it is assigned.
                // Until then they are blank.
                if (gameMode == 12) {
                    // Group labels appear only once ShotRules.playerSideA is 0 or 1.
                    if (ShotRules.playerSideA == 0) {
                        topText = "1-7";
                        bottomText = "9-15";
                    }
                    if (ShotRules.playerSideA == 1) {
                        bottomText = "1-7";
                        topText = "9-15";
                    }
                } else {
                    topText = "" + playerScore;
                    bottomText = "" + computerScore;
                }
                g.drawString(topText, tableImage.getWidth() + 20 - GameResources.plainFont.stringWidth(topText) / 2, 35, 0);
                g.drawString(bottomText, tableImage.getWidth() + 20 - GameResources.plainFont.stringWidth(bottomText) / 2,
                        8 + grTextImage.getHeight() + 28, 0);
                // The digit strip has four equal cells. The scratch count selects one by shifting
                // the image left by count × cell width inside a one-cell clip.
                g.setClip(tableImage.getWidth() + 33, 43, digitsImage.getWidth() / 4, digitsImage.getHeight());
                g.drawImage(digitsImage, tableImage.getWidth() + 33 - playerScratches * (digitsImage.getWidth() / 4), 43, 0);
                g.setClip(tableImage.getWidth() + 33, 2 + grTextImage.getHeight() + 42, digitsImage.getWidth() / 4,
                        digitsImage.getHeight());
                g.drawImage(digitsImage, tableImage.getWidth() + 33 - opponentScratches * (digitsImage.getWidth() / 4),
                        2 + grTextImage.getHeight() + 42, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws a full menu screen: backdrop, title, soft-key labels and the item list, in that order
     * so the list lies on top.
     */
    public final void drawMenuList(Graphics g, String title, String leftLabel, String rightLabel, byte[] idx,
            int selectedIdx, int bgType) {
        drawMenuBackground(g, bgType, selectedIdx);
        drawTitle(g, title);
        drawFooter(g, leftLabel, rightLabel);
        drawOptionList(g, idx, selectedIdx);
    }

    /**
     * Draws name entry: the current name and a 7 × 4 grid of characters from strings[100], with
     * the cursor cell in yellow. Column c sits at x = 8 + 24(c + 1), so columns run from 32 to
     * 176.
     */
    public final void drawNameEntry(Graphics g) {
        // Pending cursor moves are applied here, each wrapping around the grid edge.
        if (cursorLeftRequested) {
            nameCursorPrevX = nameCursorX;
            nameCursorPrevY = nameCursorY;
            if (nameCursorX > 0) {
                nameCursorX--;
            } else {
                nameCursorX = 6;
            }
            cursorLeftRequested = false;
        } else if (cursorRightRequested) {
            nameCursorPrevX = nameCursorX;
            nameCursorPrevY = nameCursorY;
            if (nameCursorX < 6) {
                nameCursorX++;
            } else {
                nameCursorX = 0;
            }
            cursorRightRequested = false;
        } else if (scrollUp) {
            nameCursorPrevY = nameCursorY;
            nameCursorPrevX = nameCursorX;
            if (nameCursorY > 0) {
                nameCursorY--;
            } else {
                nameCursorY = 3;
            }
            scrollUp = false;
        } else if (scrollDown) {
            nameCursorPrevY = nameCursorY;
            nameCursorPrevX = nameCursorX;
            if (nameCursorY < 3) {
                nameCursorY++;
            } else {
                nameCursorY = 0;
            }
            scrollDown = false;
        }
        String currentChar = strings[100];
        // Top of the grid, 54 px below the header; each row steps by the bold font height minus 2.
        int hy = headerHeight - 1 + 25 + 20 + 10;
        if (textDirty) {
            drawMenuBackground(g, 2, 0);
            String leftLabel = strings[86];
            String rightLabel = strings[84];
            drawTitle(g, strings[98]);
            drawFooter(g, leftLabel, rightLabel);
            g.setClip(0, 0, 208, 208);
            g.setColor(0);
            g.fillRect(10, headerHeight + 2 + 10, 188, GameResources.plainFont.getHeight() + 2);
            MidpUtil.drawAlignedText(g, playerName, 104, headerHeight + 10 + 2 + 10, 3, clipRect, GameResources.plainFont,
                    16777215, 0);
            int charIndex = 0;
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 7; column++) {
                    String ch = "" + currentChar.charAt(charIndex++);
                    g.setClip(0, 0, 208, 208);
                    int charX = 8 + 192 * (column + 1) / 8;
                    if (column == nameCursorX && row == nameCursorY) {
                        MidpUtil.drawAlignedText(g, ch, charX, hy, 3, clipRect, GameResources.plainFont, 16776960, 0);
                    } else {
                        MidpUtil.drawAlignedText(g, ch, charX, hy, 3, clipRect, GameResources.plainFont, 16777215, 0);
                    }
                }
                hy += GameResources.boldFont.getHeight() - 2;
            }
            // "<" is drawn at the end of the last row, marking the cell that deletes a character.
            MidpUtil.drawAlignedText(g, "<", 173, hy - (GameResources.boldFont.getHeight() - 2) + 1, 3, clipRect,
                    GameResources.plainFont, 16777215, 0);
            textDirty = false;
            return;
        }
        // redraw only the previous and the current cursor cell
        int prevY = hy + (GameResources.boldFont.getHeight() - 2) * nameCursorPrevY;
        int prevX = 8 + 192 * (nameCursorPrevX + 1) / 8;
        MidpUtil.drawAlignedText(g, "" + currentChar.charAt(nameCursorPrevY * 7 + nameCursorPrevX), prevX, prevY, 3,
                clipRect, GameResources.plainFont, 16777215, 0);
        int curY = hy + (GameResources.boldFont.getHeight() - 2) * nameCursorY;
        int curX = 8 + 192 * (nameCursorX + 1) / 8;
        MidpUtil.drawAlignedText(g, "" + currentChar.charAt(nameCursorY * 7 + nameCursorX), curX, curY, 3, clipRect,
                GameResources.plainFont, 16776960, 0);
        // The "<" turns yellow when the cursor is on column 6 (x = 176) of row 3, the delete cell.
        if (176 == 8 + 192 * (nameCursorX + 1) / 8 && hy + (GameResources.boldFont.getHeight() - 2) * 3 == hy
                + (GameResources.boldFont.getHeight() - 2) * nameCursorY) {
            MidpUtil.drawAlignedText(g, "<", 173, hy + (GameResources.boldFont.getHeight() - 2) * 3 + 1, 3, clipRect,
                    GameResources.plainFont, 16776960, 0);
            return;
        }
        MidpUtil.drawAlignedText(g, "<", 173, hy + (GameResources.boldFont.getHeight() - 2) * 3 + 1, 3, clipRect,
                GameResources.plainFont, 16777215, 0);
    }

    /**
     * Draws ten high-score rows starting at scrollOffset: rank at the left, name centred and score
     * right-aligned, with a rule under each row. Arrow marks appear only when scrollOffset is not
     * 0.
     */
    public final void drawHighScores(Graphics g) {
        drawMenuBackground(g, 2, 0);
        String rightLabel = strings[85];
        drawTitle(g, strings[99]);
        drawFooter(g, "", rightLabel);
        int hy = headerHeight - 2;
        Font font = GameResources.italicFont;
        int rowHeight = font.getHeight() - 2;
        int arrowWidth = menuArrows.getWidth();
        int arrowHeight = menuArrows.getHeight() / 2;
        if (scrollOffset > 0) {
            g.setClip(5, hy - arrowHeight - 2, arrowWidth, arrowHeight);
            g.drawImage(menuArrows, 5, hy - arrowHeight - 2, 0);
        }
        if (scrollOffset < 0) {
            g.setClip(5, 12 * rowHeight + arrowHeight + 2 - 2, arrowWidth, arrowHeight);
            g.drawImage(menuArrows, 5, 12 * rowHeight + 2 - 2, 0);
        }
        for (int i = 0; i < 10; i++) {
            g.setClip(0, 0, 208, 208);
            g.setColor(6653970);
            g.drawLine(0, hy + rowHeight, 208, hy + rowHeight);
            boolean nonEmpty = highScoreNames[i + scrollOffset] != null;
            String pattern;
            if (highScoreRanks[i + scrollOffset] >= 0) {
                pattern = "" + highScoreRanks[i + scrollOffset];
            } else {
                pattern = "-";
            }
            MidpUtil.drawAlignedText(g, pattern, 8, hy, 4, clipRect, font, 2945302, 0);
            MidpUtil.drawAlignedText(g, highScoreNames[i + scrollOffset], 104, hy, 1, clipRect, font, 16777215, 0);
            String fmt;
            if (nonEmpty) {
                // Scores print as hundredths, for example 386 as "3.86" and 7 as "0.07". A row
                // with no name shows "-".
                fmt = "" + highScoreScores[i + scrollOffset] / 100 + "."
                        + MidpUtil.padInt(highScoreScores[i + scrollOffset] % 100, 2);
            } else {
                fmt = "-";
            }
            MidpUtil.drawAlignedText(g, fmt, 200, hy, 8, clipRect, font, 2945302, 0);
            hy += rowHeight;
        }
    }

    /**
     * Draws a rules text on the plain backdrop. The back label appears only when the text was
     * opened from a game.
     */
    public final void drawMessage(Graphics g, String text) {
        drawMenuBackground(g, 2, 0);
        String rightLabel = strings[85];
        String backLabel = strings[87];
        drawTitle(g, strings[93]);
        if (quitConfirm) {
            drawFooter(g, backLabel, rightLabel);
        } else {
            drawFooter(g, "", rightLabel);
        }
        try {
            // The horizontal offset comes from scrollTable entries 5, 3 and 2; errors in the
            // drawing call are printed and ignored.
            MidpUtil.drawLayoutText(g, (scrollTable[5] - scrollTable[3] - scrollTable[2]) / 2, 0, text, scrollTable,
                    16777215, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Up or left selects the previous row and down or right the next, wrapping at both ends; any
     * other key keeps idx. Example: three rows, index 0 and up gives 2.
     */
    public final int cycleIndex(int key, int idx, byte[] table) {
        byte[] ks = table;
        int i = idx;
        if (!isKeyInGroup(key, 2) && !isKeyInGroup(key, 0)) {
            if (isKeyInGroup(key, 3) || isKeyInGroup(key, 1)) {
                if (i < ks.length - 1) {
                    i++;
                } else {
                    i = 0;
                }
            }
        } else if (i > 0) {
            i--;
        } else {
            i = ks.length - 1;
        }
        return i;
    }

    /**
     * With a tournament save, row 0 resumes the tournament and every other choice sits one row
     * lower than without a save.
     */
    public final void handleMainMenuKey(int key) {
        if (hasTournamentSave) {
            mainMenuIndex = cycleIndex(key, mainMenuIndex, menuKeys1);
        } else {
            mainMenuIndex = cycleIndex(key, mainMenuIndex, menuKeys0);
        }
        // Non-short-circuit OR, so both group checks run; it gives the same result as ||.
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            if (hasTournamentSave) {
                switch (mainMenuIndex) {
                    // Resuming reloads the saved mode and round and goes through the loading
                    // screen into a computer game.
                    case 0:
                        loadTournament();
                        returnToMenu = false;
                        tournamentMode = true;
                        aiMode = true;
                        nextScreen = 100;
                        return;
                    case 1:
                        SoundPlayer.playJump();
                        tournamentMode = false;
                        nextScreen = 11;
                        return;
                    case 2:
                        SoundPlayer.playJump();
                        loadSettings();
                        nextScreen = 4;
                        return;
                    case 3:
                        SoundPlayer.playJump();
                        nextScreen = 5;
                        return;
                    case 4:
                        SoundPlayer.playJump();
                        nextScreen = 6;
                        return;
                    case 5:
                        SoundPlayer.playJump();
                        nextScreen = 7;
                        return;
                    case 6:
                        GameMidlet.exiting = true;
                        GameMidlet.instance.destroyApp(true);
                        break;
                    default:
                        break;
                }
                return;
            }
            switch (mainMenuIndex) {
                case 0:
                    SoundPlayer.playJump();
                    tournamentMode = false;
                    nextScreen = 11;
                    return;
                case 1:
                    SoundPlayer.playJump();
                    loadSettings();
                    nextScreen = 4;
                    return;
                case 2:
                    SoundPlayer.playJump();
                    nextScreen = 5;
                    return;
                case 3:
                    SoundPlayer.playJump();
                    nextScreen = 6;
                    return;
                case 4:
                    SoundPlayer.playJump();
                    nextScreen = 7;
                    return;
                case 5:
                    GameMidlet.exiting = true;
                    GameMidlet.instance.destroyApp(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * aiMode is cleared on every key here; only rows 3 and 4 set it again on confirm.
     */
    public final void handleNewGameKey(int key) {
        aiMode = false;
        newGameIndex = cycleIndex(key, newGameIndex, newGameKeys);
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            menuMode = 0;
            tournamentMode = false;
            switch (newGameIndex) {
                // Row 0 starts practice (mode 16), rows 1 and 2 open the quick and full game
                // lists, row 3 the full list against the computer, and row 4 a tournament from
                // round 0.
                case 0:
                    returnToMenu = true;
                    gameMode = 16;
                    nextScreen = 100;
                    break;
                case 1:
                    nextScreen = 13;
                    break;
                case 2:
                    nextScreen = 14;
                    break;
                case 3:
                    aiMode = true;
                    nextScreen = 14;
                    break;
                case 4:
                    aiMode = true;
                    tournamentMode = true;
                    tournamentRound = 0;
                    showTournamentOver = false;
                    nextScreen = 14;
                    break;
                default:
                    break;
            }
        }
        // The right soft key goes back to the main menu.
        if (key == -7) {
            nextScreen = 1;
        }
    }

    public final void handleGameListKey(int key) {
        gameListIndex = cycleIndex(key, gameListIndex, gameListKeys);
        // Any key in the game list leaves practice mode.
        returnToMenu = false;
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            switch (gameListIndex) {
                case 0:
                    nextScreen = 15;
                    break;
                case 1:
                    nextScreen = 16;
                    break;
                default:
                    break;
            }
        }
        if (key == -7) {
            nextScreen = 1;
        }
    }

    public final void handleQuickGameKey(int key) {
        quickGameIndex = cycleIndex(key, quickGameIndex, quickGameKeys);
        returnToMenu = false;
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            // From the new-game menu the choice starts mode 0 or 2; from the rules menu it opens
            // that mode's rules text instead.
            if (menuMode == 0) {
                if (quickGameIndex == 0) {
                    gameMode = 0;
                } else {
                    gameMode = 2;
                }
                nextScreen = 100;
            } else {
                if (quickGameIndex == 0) {
                    nextScreenParam = 0;
                } else {
                    nextScreenParam = 2;
                }
                nextScreen = 17;
            }
        }
        // Back returns to whichever menu opened this list.
        if (key == -7) {
            if (menuMode == 0) {
                nextScreen = 11;
                return;
            }
            nextScreen = 6;
        }
    }

    public final void handlePyramidGamesKey(int key) {
        pyramidGamesIndex = cycleIndex(key, pyramidGamesIndex, pyramidGamesKeys);
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            if (menuMode == 0) {
                // Pyramid rows map to modes 3 to 7. A tournament saves round 0 before play starts.
                gameMode = pyramidGamesIndex + 3;
                if (tournamentMode) {
                    tournamentRound = 0;
                    saveTournament();
                }
                nextScreen = 100;
            } else {
                nextScreen = 17;
                nextScreenParam = pyramidGamesIndex + 3;
            }
        }
        if (key == -7) {
            if (menuMode == 0) {
                nextScreen = 11;
                return;
            }
            nextScreen = 6;
        }
    }

    public final void handlePoolGamesKey(int key) {
        poolGamesIndex = cycleIndex(key, poolGamesIndex, poolGamesKeys);
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            if (menuMode == 0) {
                // Pool rows map to modes 8 to 15.
                gameMode = poolGamesIndex + 3 + 5;
                if (tournamentMode) {
                    tournamentRound = 0;
                    saveTournament();
                }
                nextScreen = 100;
            } else {
                nextScreen = 17;
                nextScreenParam = poolGamesIndex + 8;
            }
        }
        if (key == -7) {
            if (menuMode == 0) {
                nextScreen = 11;
                return;
            }
            nextScreen = 6;
        }
    }

    /**
     * Rows open name entry, difficulty and sound; the right soft key returns to the main menu.
     */
    public final void handleSettingsKey(int key) {
        settingsIndex = cycleIndex(key, settingsIndex, settingsKeys);
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            switch (settingsIndex) {
                case 0:
                    nextScreen = 8;
                    return;
                case 1:
                    nextScreen = 9;
                    return;
                case 2:
                    nextScreen = 10;
                    break;
                default:
                    break;
            }
            return;
        }
        if (isKeyInGroup(key, 6)) {
            nextScreen = 1;
        }
    }

    public final void handleDifficultyKey(int key) {
        difficultyIndex = cycleIndex(key, difficultyIndex, difficultyKeys);
        // Only the left soft key stores the choice; the right soft key leaves without saving.
        if (key == -6) {
            difficulty = difficultyIndex;
            saveSettings();
        }
        if (key == -7) {
            nextScreen = 5;
        }
    }

    public final void handleSoundKey(int key) {
        soundIndex = cycleIndex(key, soundIndex, soundKeys);
        if (key == -6 || key == 4) {
            // Row 0 turns sound on and row 1 off, and the choice is saved at once.
            SoundPlayer.enabled = soundIndex == 0;
            saveSettings();
        }
        if (key == -7) {
            nextScreen = 5;
        }
    }

    public final void handleNameKey(int key) {
        // The right soft key saves the name and writes currentScore under it into the high-score
        // table, then returns to settings.
        if (isKeyInGroup(key, 6)) {
            saveSettings();
            loadHighScores();
            placeholderName = playerName;
            saveHighScores();
            nextScreen = 5;
        }
        String currentChar = strings[100];
        int rowCount;
        // A character string longer than 28 gives five rows, otherwise four; the last two cells of
        // the last row are space and delete.
        if (currentChar.length() > 28) {
            rowCount = 5;
        } else {
            rowCount = 4;
        }
        if (isKeyInGroup(key, 0)) {
            nameCursorPrevX = nameCursorX;
            nameCursorPrevY = nameCursorY;
            if (nameCursorX > 0) {
                nameCursorX--;
            } else {
                nameCursorX = 6;
            }
        } else if (isKeyInGroup(key, 1)) {
            nameCursorPrevX = nameCursorX;
            nameCursorPrevY = nameCursorY;
            if (nameCursorX < 6) {
                nameCursorX++;
            } else {
                nameCursorX = 0;
            }
        } else if (isKeyInGroup(key, 2)) {
            nameCursorPrevY = nameCursorY;
            nameCursorPrevX = nameCursorX;
            if (nameCursorY > 0) {
                nameCursorY--;
            } else {
                nameCursorY = rowCount - 1;
            }
        } else if (isKeyInGroup(key, 3)) {
            nameCursorPrevY = nameCursorY;
            nameCursorPrevX = nameCursorX;
            if (nameCursorY < rowCount - 1) {
                nameCursorY++;
            } else {
                nameCursorY = 0;
            }
        } else if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            // last cell deletes, the one before it adds a space
            int layoutIndex = nameCursorX + nameCursorY * 7;
            // Example with four rows: cell 27 (column 6, row 3) deletes and cell 26 adds a space.
            if (layoutIndex == 7 * rowCount - 1) {
                if (playerName.length() > 0) {
                    textDirty = true;
                    playerName = playerName.substring(0, playerName.length() - 1);
                }
            } else if (playerName.length() < 5) {
                textDirty = true;
                if (layoutIndex != 7 * rowCount - 2) {
                    playerName = playerName + currentChar.charAt(layoutIndex);
                } else {
                    playerName = playerName + " ";
                }
            }
        }
        // Key code -8 also deletes the last character.
        if (key == -8 && playerName.length() > 0) {
            textDirty = true;
            playerName = playerName.substring(0, playerName.length() - 1);
        }
    }

    /**
     * The right soft key returns to the main menu. Scroll keys change scrollOffset only while it
     * is already non-zero.
     */
    public final void handleHighScoresKey(int key) {
        if (isKeyInGroup(key, 6)) {
            nextScreen = 1;
        }
        if (isKeyInGroup(key, 2) | isKeyInGroup(key, 0) && scrollOffset > 0) {
            scrollOffset--;
        }
        if (isKeyInGroup(key, 3) | isKeyInGroup(key, 1) && scrollOffset < 0) {
            scrollOffset++;
        }
    }

    public final void handleRulesKey(int key) {
        rulesIndex = cycleIndex(key, rulesIndex, rulesKeys);
        if (isKeyInGroup(key, 4) | isKeyInGroup(key, 5)) {
            // Entering from here sets menuMode 1, so the game lists open rules text instead of
            // starting games.
            menuMode = 1;
            // Rows 0 and 1 show the plain pages 17 and 16; rows 2 to 4 open the game lists.
            if (rulesIndex == 0) {
                nextScreenParam = 17;
            } else {
                nextScreenParam = 16;
            }
            switch (rulesIndex) {
                case 0:
                case 1:
                    nextScreen = 17;
                    break;
                case 2:
                    nextScreen = 13;
                    break;
                case 3:
                    nextScreen = 15;
                    break;
                case 4:
                    nextScreen = 16;
                    break;
                default:
                    break;
            }
        }
        if (key == -7) {
            nextScreen = 1;
        }
    }

    /**
     * Scroll keys set page requests, and the right soft key goes back to the rules menu.
     */
    public final void handleRulesTextKey(int key) {
        if (isKeyInGroup(key, 2)) {
            scrollUp = true;
        }
        if (isKeyInGroup(key, 3)) {
            scrollDown = true;
        }
        if (key == -7) {
            nextScreen = 6;
            quitConfirm = false;
        }
        if (key == -6 && quitConfirm) {
            // screenState is set directly instead of through nextScreen, so updateState's re-rack
            // never runs and the paused game continues as it was.
            screenState = 2;
            try {
                menuArrows = null;
                menuImage0 = null;
                menuImage1 = null;
                menuImage2 = null;
                menuImage3 = null;
                menuBoardImage1 = null;
                menuBoardImage2 = null;
                System.gc();
                if (tableImage == null || ball2Image == null) {
                    tableImage = Image.createImage("/game_table.png");
                    grTextImage = Image.createImage("/game_gr_txt.png");
                    cursorImage = Image.createImage("/cursor.png");
                    digitsImage = Image.createImage("/0_3.png");
                    smallDigitsImage = Image.createImage("/0_9_2.png");
                    ballImage = Image.createImage("/boll.png");
                    ballsMatrixImage = Image.createImage("/balls_matrix.png");
                    cueImage = Image.createImage("/kiy.png");
                    ball2Image = Image.createImage("/boll2.png");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // The next paint then skips updateState once and clears quitConfirm.
            resetRequested = true;
        }
    }

    /**
     * Used by the about screen: the right soft key returns to the main menu.
     */
    public final void handleBackKey(int key) {
        if (key == -7) {
            nextScreen = 1;
        }
    }

    /**
     * Releasing a scroll key cancels a page request that no frame has applied yet.
     */
    public final void handleRulesTextRelease(int key) {
        if (isKeyInGroup(key, 2)) {
            scrollUp = false;
        }
        if (isKeyInGroup(key, 3)) {
            scrollDown = false;
        }
    }

    /**
     * Draws the about screen. The six lines are read from /about.str on every paint; if the read
     * fails, the array stays empty of text.
     */
    public final void drawAbout(Graphics g) {
        String[] about0 = new String[6];
        try {
            about0 = MidpUtil.readStringArray(this, "/about.str");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        drawMenuBackground(g, 2, 0);
        String rightLabel = strings[85];
        drawTitle(g, strings[5]);
        drawFooter(g, "", rightLabel);
        Font font = GameResources.bodyFont;
        int lineStep = font.getHeight() + 2;
        // Lines are spaced at fractions of lineStep around the middle of the content area, from
        // 9/4 above to 11/4 below.
        int middleY = (headerHeight + footerY - lineStep) / 2;
        MidpUtil.drawAlignedText(g, about0[0], 104, middleY - lineStep * 9 / 4, 3, clipRect, font, 218103807, 0);
        MidpUtil.drawAlignedText(g, about0[1], 104, middleY - lineStep * 5 / 4, 3, clipRect, font, 218103807, 0);
        MidpUtil.drawAlignedText(g, about0[2], 104, middleY - lineStep * 2 / 4 + 1, 3, clipRect, font, 218103807, 0);
        MidpUtil.drawAlignedText(g, about0[3], 104, middleY + lineStep * 4 / 4 - 1, 3, clipRect, font, 218103807, 0);
        MidpUtil.drawAlignedText(g, about0[4], 104, middleY + lineStep * 15 / 8, 3, clipRect, font, 218103807, 0);
        MidpUtil.drawAlignedText(g, about0[5], 104, middleY + lineStep * 11 / 4, 3, clipRect, font, 218103807, 0);
    }
}
