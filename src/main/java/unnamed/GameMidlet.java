package unnamed;

import app.ui.AppContext;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet implements Runnable, GameResources {

    public Thread gameThread;
    public static boolean exiting = false;
    public static GameMidlet instance;
    public long startTime;
    public long resumeTime;
    private boolean started;

    public void startThread() {
        instance = this;
        gameThread = new Thread(this);
        gameThread.setPriority(10);
        gameThread.start();

    }

    public void showMainScreen() {
        // The game thread is started once; later calls only show the canvas again.
        if (!started) {
            started = true;
            startThread();
        }
        AppContext.show(Display.getDisplay(this), PoolCanvas.instance);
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
        // Sprites are not advanced once the idle time is past the time limit.
        if (PoolCanvas.instance.idleStartTime > BallTracker.timeLimit) {
            return;
        }
        for (int i = 0; i < 16; i++) {
            if (PoolCanvas.instance.balls[i].active) {
                PoolCanvas.instance.balls[i].update(PoolCanvas.instance.idleStartTime);
            }
        }
    }

    public final void run() {
        // The loop runs until destroyApp sets exiting, polling shared canvas state rather than
        // waiting on it.
        for (startTime = PoolCanvas.nowTicks(); !exiting;) {
            // A finished shot, or a state of -1 while in play, ends the shot and resets the canvas
            // to state 0 with a fresh resume time.
            if (PoolCanvas.instance.inPlay && PoolCanvas.shotDone || PoolCanvas.instance.inPlay && PoolCanvas.instance.gameState == -1)
            {
                SoundPlayer.playHit();
                PoolCanvas.instance.simulating = false;
                PoolCanvas.instance.inPlay = false;
                PoolCanvas.instance.firstRender = true;
                PoolCanvas.instance.gameState = 0;
                PoolCanvas.instance.idleStartTime = 0L;
                resumeTime = PoolCanvas.nowTicks();
            }
            if (PoolCanvas.instance.gameState == 0) {
                long delay = 0L;
                // Once the idle time reaches the tracker's time limit, pocketed balls are
                // deactivated and the game moves to state 8.
                if (PoolCanvas.instance.idleStartTime >= BallTracker.timeLimit) {
                    for (int i = 0; i < 16; i++) {
                        if (PoolCanvas.instance.balls[i].pocket != -1) {
                            PoolCanvas.instance.balls[i].active = false;
                        }
                    }

                    PoolCanvas.instance.gameState = 8;
                    try {
                        PoolCanvas.dispatchMenu();
                        if (PoolCanvas.showWinMsg) {
                            SoundPlayer.playDeath();
                        }
                        if (PoolCanvas.showLoseMsg) {
                            SoundPlayer.playWin();
                        }
                    } catch (Exception ex) {
                    }
                    PoolCanvas.lastTapTime = System.currentTimeMillis();
                } else {
                    PoolCanvas.instance.idleStartTime = PoolCanvas.nowTicks() - resumeTime;
                    updateSprites();
                }
                Thread.yield();
            }
            if (PoolCanvas.instance.shotInProgress) {
                PoolCanvas.instance.shotInProgress = false;
                PoolCanvas.instance.hitTimeA = System.currentTimeMillis();
                PoolCanvas.instance.simulating = true;
                // The canvas thread is lowered to priority 1 while the tracker runs, then set back
                // to 5.
                PoolCanvas.instance.canvasThread.setPriority(1);
                BallTracker.track(PoolCanvas.instance.balls);
                PoolCanvas.instance.canvasThread.setPriority(5);
                // Tracking moves the balls, so their positions are restored from the saved copy
                // afterwards.
                for (int i = 0; i < 16; i++) {
                    PoolCanvas.instance.balls[i].x = PoolCanvas.savedPositions[i][0];
                    PoolCanvas.instance.balls[i].y = PoolCanvas.savedPositions[i][1];
                }
                // hitTimeA ends up as the milliseconds the tracking took.
                PoolCanvas.instance.hitTimeA = System.currentTimeMillis() - PoolCanvas.instance.hitTimeA;
                PoolCanvas.instance.inPlay = true;
            }
        }
    }

    public void startApp() {
        AppContext.gameState.initialize();
    }

    public GameMidlet() {
        AppContext.midlet = this;
    }
}
