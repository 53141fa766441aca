/*
 * Runs the game as a MIDlet. The constructor registers it and the shared game state with
 * AppContext, startApp initialises that state, and showMainScreen starts one background thread and
 * shows the game screen. Until destroyApp sets exiting, the thread takes each requested shot
 * through three steps: it simulates the balls and resets their positions, replays their motion
 * against a clock until the tracked end time, and then scores the shot with a win or lose sound.
 */
package unnamed;

import app.ui.AppContext;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Runnable, GameResources {

    public Thread gameThread;
    /**
     * Volatile because destroyApp sets it on another thread while run polls it.
     */
    public static volatile boolean exiting = false;
    public static GameMidlet instance;
    public long startTime;
    public long resumeTime;
    /**
     * Makes showMainScreen start the loop thread only once.
     */
    private boolean started;

    public void startThread() {
        instance = this;
        gameThread = new Thread(this);
        gameThread.setPriority(Thread.MAX_PRIORITY);
        gameThread.start();

    }

    public void showMainScreen() {
        if (!started) {
            started = true;
            startThread();
        }
        AppContext.show(Display.getDisplay(this), GameState.instance);
    }

    public final void pauseApp() {
        notifyPaused();
    }

    public final void destroyApp(boolean flag) {
        exiting = true;
        AppContext.shutdown();
        AppContext.shutdown();
    }

    public final void updateSprites() {
        // Does nothing once the playback clock has passed the tracked end time; otherwise it
        // updates each visible ball among the first 16 to the current playback time.
        if (GameState.instance.idleStartTime > BallTracker.elapsedTime) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (GameState.instance.balls[i].visible) {
                GameState.instance.balls[i].update(GameState.instance.idleStartTime);
            }
        }
    }

    public final void run() {
        for (startTime = GameState.nowTicks(); !exiting;) {
            // A finished shot, or state -1, restarts the playback: state 0 begins and the clock
            // counts from resumeTime with idleStartTime at zero.
            if (GameState.instance.inPlay && GameState.shotDone || GameState.instance.inPlay && GameState.instance.gameState == -1)
            {
                SoundPlayer.playHit();
                GameState.instance.simulating = false;
                GameState.instance.inPlay = false;
                GameState.instance.firstRender = true;
                GameState.instance.gameState = 0;
                GameState.instance.idleStartTime = 0L;
                resumeTime = GameState.nowTicks();
            }
            if (GameState.instance.gameState == 0) {
                long delay = 0L;
                // Playback has reached the tracked end time, so pocketed balls are hidden, the
                // state becomes 8 and the shot is scored. Exceptions from scoring are swallowed so
                // the loop keeps running.
                if (GameState.instance.idleStartTime >= BallTracker.elapsedTime) {
                    for (int i = 0; i < 16; i++) {
                        if (GameState.instance.balls[i].pocket != -1) {
                            GameState.instance.balls[i].visible = false;
                        }
                    }

                    GameState.instance.gameState = 8;
                    try {
                        GameState.scoreShot();
                        if (GameState.showWinMsg) {
                            SoundPlayer.playWin();
                        }
                        if (GameState.showLoseMsg) {
                            SoundPlayer.playDeath();
                        }
                    } catch (Exception ex) {
                    }
                    GameState.lastTapTime = System.currentTimeMillis();
                } else {
                    // The playback clock is the number of ticks since resumeTime.
                    GameState.instance.idleStartTime = GameState.nowTicks() - resumeTime;
                    updateSprites();
                }
                Thread.yield();
            }
            if (GameState.instance.shotInProgress) {
                GameState.instance.shotInProgress = false;
                GameState.instance.trackingTime = System.currentTimeMillis();
                GameState.instance.simulating = true;
                // The simulation runs at minimum priority, and afterwards each ball's position is
                // reset from savedPositions before inPlay is set.
                GameState.instance.gameThread.setPriority(Thread.MIN_PRIORITY);
                BallTracker.simulate(GameState.instance.balls);
                GameState.instance.gameThread.setPriority(Thread.NORM_PRIORITY);
                for (int i = 0; i < 16; i++) {
                    GameState.instance.balls[i].posX = GameState.savedPositions[i][0];
                    GameState.instance.balls[i].posY = GameState.savedPositions[i][1];
                }
                // trackingTime ends up as the milliseconds the tracking took.
                GameState.instance.trackingTime = System.currentTimeMillis() - GameState.instance.trackingTime;
                GameState.instance.inPlay = true;
            }
        }
    }

    public void startApp() {
        AppContext.gameState.initialize();
    }

    public GameMidlet() {
        AppContext.midlet = this;
        AppContext.gameState = GameState.instance;
    }
}
