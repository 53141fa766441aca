/*
 * Simulates one shot as a sequence of discrete events and records each ball's path points.
 * simulate repeatedly finds the earliest event, either a ball reaching a cushion (singleBallTime)
 * or two balls touching (pairCollisionTime). It moves every ball on the table straight to that
 * moment, changes the velocities involved and calls Ball.recordPoint. Event times are cached in
 * singleTimes and pairTimes. After an event only the entries of the changed balls are recomputed,
 * while the rest are reduced by the step. Outcomes reach ShotRules through its static counters and
 * firstHitBall, and pockets are kept in pocketIndex and Ball.pocket.
 */
package unnamed;

public final class BallTracker implements GameResources {

    /**
     * Scratch results of each velocity projection in the collision step, copied into locals right
     * after each computation.
     */
    public static long impulseX;
    public static long impulseY;
    /**
     * Simulated time: positions advance by velocity * dt / 1000, and a shot lasts at most
     * totalTime units, split into six rounds.
     */
    public static long elapsedTime = 0L;
    public static long totalTime = 65000L;
    /**
     * Set on the first collision involving the cue ball, so ShotRules.firstHitBall is written once
     * per shot.
     */
    public static boolean cueTargetSet = false;
    public static boolean anyBallMoving = true;
    /**
     * singleBall, pairFirst and pairSecond name the balls changed by the last event. With
     * singleMode or pairMode set, they select which cache entries are refreshed on the next pass;
     * fullRecompute refreshes all of them.
     */
    public static int singleBall;
    public static int pairFirst;
    public static int pairSecond;
    public static boolean fullRecompute = true;
    public static boolean pairMode = false;
    public static boolean singleMode = false;
    /**
     * Per-ball multipliers of 1 or -1 written by singleBallTime for the cushion it predicts, and
     * applied to the velocity when that cushion event fires. They must therefore come from the
     * latest singleBallTime call for that ball, which the cache refresh order ensures.
     */
    public static int directionX[] = new int[16];
    public static int directionY[] = new int[16];
    public static boolean useSingleEvent;
    /**
     * Cached time until each ball's next cushion, and until each pair i < j touches; only the
     * upper triangle of pairTimes is used. Long.MAX_VALUE means no event.
     */
    public static long singleTimes[] = new long[16];
    public static long pairTimes[][] = new long[16][16];
    /**
     * Counts cue-ball events in the current shot; the spin added to the cue ball is divided by it,
     * so spin weakens with each bounce or hit.
     */
    public static int bounceCount = 0;
    /**
     * Pocket of each ball for this shot, or -1 while it is on the table.
     */
    public static int pocketIndex[] = new int[16];

    public static final void simulate(Ball balls[]) {
        // The cue ball starts as moving so that its stopping point is recorded once it slows
        // below the rest threshold.
        balls[0].moving = true;
        elapsedTime = 0L;
        anyBallMoving = true;
        fullRecompute = true;
        pairMode = false;
        singleMode = false;
        ShotRules.pocketedCount = 0;
        ShotRules.solidsPocketed = 0;
        ShotRules.stripesPocketed = 0;
        ShotRules.firstHitBall = -1;
        cueTargetSet = false;
        long remaining = totalTime;
        // At each cue-ball event, lrRotation adds a push at right angles to the velocity, and
        // spinOffset (the negated spinIndex) adds one along it.
        int lrRotation = GameState.instance.lrRotation;
        int spinOffset = -GameState.instance.spinIndex;
        bounceCount = 0;
        for (int k = 0; k < 16; k++) {
            pocketIndex[k] = -1;
            balls[k].path_index = 0;
            balls[k].collidedWith = -1;
            balls[k].hitCushion = false;
            balls[k].frozen = false;
            balls[k].pathFull = false;
        }

        int round = 0;
        // pocket -1 means the ball is still on the table; any other value is the pocket it
        // fell into.
        while (remaining > 0L && anyBallMoving) {
            // Frozen balls are forced back to rest at the start of every pass.
            for (int i = 0; i < 16; i++)
                if (balls[i].frozen) {
                    balls[i].velX = 0L;
                    balls[i].velY = 0L;
                    balls[i].moving = false;
                }

            if (fullRecompute) {
                for (int i = 0; i < 16; i++)
                    singleTimes[i] = singleBallTime(i, balls);

                for (int i = 0; i <= 14; i++)
                    for (int j = i + 1; j <= 15; j++)
                        pairTimes[i][j] = pairCollisionTime(i, j, balls);

            } else if (singleMode) {
                singleTimes[singleBall] = singleBallTime(singleBall, balls);
                for (int i = 0; i < singleBall; i++)
                    pairTimes[i][singleBall] = pairCollisionTime(i, singleBall, balls);

                for (int i = singleBall + 1; i < 16; i++)
                    pairTimes[singleBall][i] = pairCollisionTime(singleBall, i, balls);

            } else if (pairMode) {
                singleTimes[pairFirst] = singleBallTime(pairFirst, balls);
                for (int i = 0; i < pairFirst; i++)
                    pairTimes[i][pairFirst] = pairCollisionTime(i, pairFirst, balls);

                for (int i = pairFirst + 1; i < 16; i++)
                    pairTimes[pairFirst][i] = pairCollisionTime(pairFirst, i, balls);

                singleTimes[pairSecond] = singleBallTime(pairSecond, balls);
                for (int i = 0; i < pairSecond; i++)
                    pairTimes[i][pairSecond] = pairCollisionTime(i, pairSecond, balls);

                for (int i = pairSecond + 1; i < 16; i++)
                    pairTimes[pairSecond][i] = pairCollisionTime(pairSecond, i, balls);

            }
            // Finds the earliest pair and the earliest cushion event; on equal times the lower
            // index is kept.
            int bestPairA = 0;
            int bestPairB = 1;
            for (int p = 0; p <= 14; p++)
                for (int q = p + 1; q <= 15; q++)
                    if (pairTimes[p][q] < pairTimes[bestPairA][bestPairB]) {
                        bestPairA = p;
                        bestPairB = q;
                    }

            int bestSingle = 0;
            for (int s = 0; s < 16; s++)
                if (singleTimes[s] < singleTimes[bestSingle])
                    bestSingle = s;

            long minTime = Math.min(pairTimes[bestPairA][bestPairB], singleTimes[bestSingle]);
            // The simulation is split into six rounds; at each round boundary all moving balls slow down
            if (6L * (elapsedTime + minTime) / totalTime > round) {
                fullRecompute = true;
                pairMode = false;
                singleMode = false;
                round++;
                remaining = totalTime - round * totalTime / 6L;
                long roundTime = round * totalTime / 6L;
                for (int m = 0; m < 16; m++)
                    if (balls[m].pocket == -1) {
                        long dt = round * totalTime / 6L - elapsedTime;
                        balls[m].posX += balls[m].velX * dt / 1000L;
                        balls[m].posY += balls[m].velY * dt / 1000L;
                        balls[m].velX = 80L * balls[m].velX / 100L;
                        balls[m].velY = 80L * balls[m].velY / 100L;
                        balls[m].recordPoint(roundTime, false);
                    }

                elapsedTime = roundTime;
            } else {
                // When the two times are equal, the cushion event is taken.
                if (pairTimes[bestPairA][bestPairB] >= singleTimes[bestSingle]) {
                    fullRecompute = false;
                    singleMode = true;
                    pairMode = false;
                    useSingleEvent = true;
                } else {
                    fullRecompute = false;
                    pairMode = true;
                    singleMode = false;
                    useSingleEvent = false;
                }
                if (useSingleEvent) {
                    singleBall = bestSingle;
                    long step;
                    // The event is applied only if it falls before the time left in the shot.
                    if ((step = singleTimes[bestSingle]) < remaining) {
                        elapsedTime += step;
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1) {
                                balls[m].posX += balls[m].velX * step / 1000L;
                                balls[m].posY += balls[m].velY * step / 1000L;
                            }

                        // The cue ball's reflected velocity also gets spin: lrRotation times
                        // (-velY, velX) plus spinOffset times the velocity, each divided by 4 and
                        // by bounceCount; the velY update uses the already changed velX. Example:
                        // reflected velocity (400, 0), lrRotation 1, spinOffset 0, first bounce
                        // gives velX 400 and velY 100.
                        if (bestSingle == 0) {
                            bounceCount++;
                            balls[0].velX *= directionX[0];
                            balls[0].velY *= directionY[0];
                            balls[0].velX += lrRotation * -balls[0].velY / 4L / bounceCount + spinOffset * balls[0].velX / 4L / bounceCount;
                            balls[0].velY += lrRotation * balls[0].velX / 4L / bounceCount + spinOffset * balls[0].velY / 4L / bounceCount;
                        } else {
                            balls[bestSingle].velX *= directionX[bestSingle];
                            balls[bestSingle].velY *= directionY[bestSingle];
                        }
                        // A ball is pocketed only at a cushion event whose position lies in a
                        // pocket zone. The corner zones need x ≤ 1024 or ≥ 11008 and y ≤ 1024 or ≥
                        // 21120. The side zones need x ≤ 768 or ≥ 11264 with y from 10560 to
                        // 11584. The zones are tested in order and the first match wins.
                        if (balls[bestSingle].posX <= 1024L && balls[bestSingle].posY <= 1024L) {
                            System.out.println(new StringBuffer("ball ").append(bestSingle).append(" in upper left corner").toString());
                            pocketIndex[bestSingle] = 0;
                            balls[bestSingle].pocket = 0;
                        } else if (balls[bestSingle].posX >= 11008L && balls[bestSingle].posY <= 1024L) {
                            System.out.println(new StringBuffer("ball ").append(bestSingle).append(" in upper right corner").toString());
                            balls[bestSingle].pocket = 3;
                            pocketIndex[bestSingle] = 3;
                        } else if (balls[bestSingle].posX <= 1024L && balls[bestSingle].posY >= 21120L) {
                            balls[bestSingle].pocket = 2;
                            pocketIndex[bestSingle] = 2;
                        } else if (balls[bestSingle].posX >= 11008L && balls[bestSingle].posY >= 21120L) {
                            System.out.println(new StringBuffer("ball ").append(bestSingle).append(" in lower right corner").toString());
                            balls[bestSingle].pocket = 5;
                            pocketIndex[bestSingle] = 5;
                        } else if (balls[bestSingle].posX <= 768L && balls[bestSingle].posY >= 10560L && balls[bestSingle].posY <= 11584L) {
                            System.out.println(new StringBuffer("ball ").append(bestSingle).append(" in left lose").toString());
                            balls[bestSingle].pocket = 1;
                            pocketIndex[bestSingle] = 1;
                        } else if (balls[bestSingle].posX >= 11264L && balls[bestSingle].posY >= 10560L && balls[bestSingle].posY <= 11584L) {
                            System.out.println(new StringBuffer("ball ").append(bestSingle).append(" in right lose").toString());
                            balls[bestSingle].pocket = 4;
                            pocketIndex[bestSingle] = 4;
                        } else {
                            // A cushion hit that does not end in a pocket leaves the ball in play
                            // with hitCushion set.
                            balls[bestSingle].hitCushion = true;
                        }
                        // A pocketed ball stops and leaves all later event searches, because both
                        // time methods return Long.MAX_VALUE for it.
                        if (balls[bestSingle].pocket != -1) {
                            balls[bestSingle].velX = 0L;
                            balls[bestSingle].velY = 0L;
                            // Pocketed balls are counted by their striped flag; the cue ball is
                            // counted only when striped is set.
                            if (balls[bestSingle].striped)
                                ShotRules.stripesPocketed++;
                            else if (bestSingle != 0)
                                ShotRules.solidsPocketed++;
                        }
                        ShotRules.pocketedCount = ShotRules.stripesPocketed + ShotRules.solidsPocketed;
                        balls[bestSingle].recordPoint(elapsedTime, false);
                        remaining -= step;
                    } else {
                        // No event fits in the remaining time. Each ball on the table is moved by
                        // velocity * (totalTime - remaining) / 1000 and gets a point at totalTime.
                        // remaining then drops to zero, which ends the loop.
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1) {
                                long rest = totalTime - remaining;
                                balls[m].posX += balls[m].velX * rest / 1000L;
                                balls[m].posY += balls[m].velY * rest / 1000L;
                            }

                        elapsedTime = totalTime;
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1)
                                balls[m].recordPoint(elapsedTime, false);

                        remaining = 0L;
                    }
                    // Every cached time is reduced by the step just taken, so entries that are not
                    // recomputed are measured from the new elapsedTime.
                    for (int m = 0; m < 16; m++)
                        singleTimes[m] -= step;

                    for (int i = 0; i <= 14; i++)
                        for (int j = i + 1; j <= 15; j++)
                            pairTimes[i][j] -= step;

                } else {
                    pairFirst = bestPairA;
                    pairSecond = bestPairB;
                    long step;
                    if ((step = pairTimes[bestPairA][bestPairB]) < remaining) {
                        // Both balls are marked moving so that the stop check records a point for
                        // them when they come to rest.
                        balls[bestPairA].moving = true;
                        balls[bestPairB].moving = true;
                        balls[bestPairA].collidedWith = bestPairB;
                        balls[bestPairB].collidedWith = bestPairA;
                        // Only the first pair event involving the cue ball sets firstHitBall.
                        if (bestPairA == 0 && !cueTargetSet) {
                            cueTargetSet = true;
                            ShotRules.firstHitBall = bestPairB;
                        }
                        elapsedTime += step;
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1) {
                                balls[m].posX += balls[m].velX * step / 1000L;
                                balls[m].posY += balls[m].velY * step / 1000L;
                            }

                        // Split both velocities into the parts across and along the line of centres,
                        // then swap the parts along that line
                        long dx = balls[bestPairA].posX - balls[bestPairB].posX;
                        long dy = balls[bestPairA].posY - balls[bestPairB].posY;
                        long dist2 = dx * dx + dy * dy;
                        long rotA;
                        // rot is the velocity's cross product with the line of centres, so
                        // rot·(-dy, dx)/dist2 is the part across that line; dot·(dx, dy)/dist2
                        // below is the part along it. Example: A at (0, 0) moving (1000, 0), B at
                        // rest at (1280, 0): dx = -1280 and dy = 0. A hands its along part (1000,
                        // 0) to B and stops, and B leaves at (970, 0) after the 97% factor.
                        impulseX = (rotA = -dy * balls[bestPairA].velX + dx * balls[bestPairA].velY) * -dy / dist2;
                        impulseY = rotA * dx / dist2;
                        long rotImpX1 = impulseX;
                        long rotImpY1 = impulseY;
                        long rotB;
                        impulseX = (rotB = -dy * balls[bestPairB].velX + dx * balls[bestPairB].velY) * -dy / dist2;
                        impulseY = rotB * dx / dist2;
                        long rotImpX2 = impulseX;
                        long rotImpY2 = impulseY;
                        long dotA;
                        impulseX = (dotA = dx * balls[bestPairA].velX + dy * balls[bestPairA].velY) * dx / dist2;
                        impulseY = dotA * dy / dist2;
                        long dotImpX1 = impulseX;
                        long dotImpY1 = impulseY;
                        long dotB;
                        impulseX = (dotB = dx * balls[bestPairB].velX + dy * balls[bestPairB].velY) * dx / dist2;
                        impulseY = dotB * dy / dist2;
                        long dotImpX2 = impulseX;
                        long dotImpY2 = impulseY;
                        // The cue velocity from before the exchange drives the spin added below.
                        long cueVelX = balls[0].velX;
                        long cueVelY = balls[0].velY;
                        balls[bestPairA].velX = rotImpX1 + dotImpX2;
                        balls[bestPairA].velY = rotImpY1 + dotImpY2;
                        balls[bestPairB].velX = rotImpX2 + dotImpX1;
                        balls[bestPairB].velY = rotImpY2 + dotImpY1;
                        balls[bestPairA].velX = 97L * balls[bestPairA].velX / 100L;
                        balls[bestPairA].velY = 97L * balls[bestPairA].velY / 100L;
                        balls[bestPairB].velX = 97L * balls[bestPairB].velX / 100L;
                        balls[bestPairB].velY = 97L * balls[bestPairB].velY / 100L;
                        // Ball 0 can only appear as bestPairA, since pairs are searched with the
                        // first index lower.
                        if (bestPairA == 0) {
                            bounceCount++;
                            balls[0].velX += lrRotation * -cueVelY / 4L / bounceCount + spinOffset * cueVelX / 4L / bounceCount;
                            balls[0].velY += lrRotation * cueVelX / 4L / bounceCount + spinOffset * cueVelY / 4L / bounceCount;
                        }
                        balls[bestPairA].recordPoint(elapsedTime, false);
                        balls[bestPairB].recordPoint(elapsedTime, false);
                        remaining -= step;
                    } else {
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1) {
                                long rest = totalTime - remaining;
                                balls[m].posX += balls[m].velX * rest / 1000L;
                                balls[m].posY += balls[m].velY * rest / 1000L;
                            }

                        elapsedTime = totalTime;
                        for (int m = 0; m < 16; m++)
                            if (balls[m].pocket == -1)
                                balls[m].recordPoint(elapsedTime, false);

                        remaining = 0L;
                    }
                    for (int m = 0; m < 16; m++)
                        singleTimes[m] -= step;

                    for (int i = 0; i <= 14; i++)
                        for (int j = i + 1; j <= 15; j++)
                            pairTimes[i][j] -= step;

                }
            }
            // A ball counts as moving while either velocity component has magnitude 64 or more. A
            // slower ball that took part in an event is stopped and gets one stop point; its moving
            // flag is cleared so this happens only once.
            anyBallMoving = false;
            for (int m = 0; m < 16; m++)
                if (Math.abs(balls[m].velX) < 64L && Math.abs(balls[m].velY) < 64L) {
                    if (balls[m].moving) {
                        balls[m].moving = false;
                        balls[m].velX = 0L;
                        balls[m].velY = 0L;
                        balls[m].recordPoint(elapsedTime, false);
                    }
                } else {
                    anyBallMoving = true;
                }

            // The pathFull flag is not set in this class. Such a ball is stopped, recorded and frozen,
            // and the loop start keeps frozen balls at rest for the rest of the shot.
            for (int m = 0; m < 16; m++)
                if (balls[m].pathFull) {
                    balls[m].velX = 0L;
                    balls[m].velY = 0L;
                    balls[m].moving = false;
                    balls[m].recordPoint(elapsedTime, false);
                    balls[m].frozen = true;
                }

        }
        // Only this final point is recorded as closing, for every ball including pocketed
        // ones.
        for (int i = 0; i < 16; i++)
            balls[i].recordPoint(elapsedTime, true);

    }

    /**
     * Predicts the time until the ball reaches one of the cushion lines x = 640, x = 11392, y =
     * 640 or y = 21504. It marks in directionX/directionY which velocity component that hit
     * reverses (-1) and which it keeps (1). A resting or pocketed ball returns Long.MAX_VALUE. The
     * time is the distance to the line times 1000, over the speed along that axis.
     */
    public static final long singleBallTime(int ballIndex, Ball balls[]) {
        if (balls[ballIndex].pocket != -1)
            return Long.MAX_VALUE;
        long targetX = 0L;
        long targetY = 0L;
        long bestTime = Long.MAX_VALUE;
        if (balls[ballIndex].velX == 0L && balls[ballIndex].velY == 0L)
            return Long.MAX_VALUE;
        if (balls[ballIndex].velX == 0L) {
            if (balls[ballIndex].velY > 0L)
                targetY = 21504L;
            if (balls[ballIndex].velY < 0L)
                targetY = 640L;
            directionY[ballIndex] = -1;
            directionX[ballIndex] = 1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posY - targetY) / balls[ballIndex].velY);
        }
        if (balls[ballIndex].velY == 0L) {
            if (balls[ballIndex].velX > 0L)
                targetX = 11392L;
            if (balls[ballIndex].velX < 0L)
                targetX = 640L;
            directionY[ballIndex] = 1;
            directionX[ballIndex] = -1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posX - targetX) / balls[ballIndex].velX);
        }
        if (balls[ballIndex].velX > 0L && balls[ballIndex].velY > 0L) {
            // For diagonal motion, the y the ball would have on reaching its x cushion decides
            // which cushion comes first; the shift by 7 carries 7 extra bits through the division.
            // Example: position (6000, 20000), velocity (1000, 1000): y at x = 11392 would be
            // 25392, past 21504, so the y cushion comes first, after 1504.
            if (((balls[ballIndex].velY * (11392L - balls[ballIndex].posX) << 7) / balls[ballIndex].velX >> 7) + balls[ballIndex].posY >= 21504L) {
                long edge = 21504L;
                directionY[ballIndex] = -1;
                directionX[ballIndex] = 1;
                long time;
                return time = Math.abs(1000L * (balls[ballIndex].posY - edge) / balls[ballIndex].velY);
            }
            long edge = 11392L;
            directionX[ballIndex] = -1;
            directionY[ballIndex] = 1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posX - edge) / balls[ballIndex].velX);
        }
        if (balls[ballIndex].velX < 0L && balls[ballIndex].velY < 0L) {
            if (((balls[ballIndex].velY * (640L - balls[ballIndex].posX) << 7) / balls[ballIndex].velX >> 7) + balls[ballIndex].posY >= 640L) {
                long edge = 640L;
                directionX[ballIndex] = -1;
                directionY[ballIndex] = 1;
                long time;
                return time = Math.abs(1000L * (balls[ballIndex].posX - edge) / balls[ballIndex].velX);
            }
            long edge = 640L;
            directionY[ballIndex] = -1;
            directionX[ballIndex] = 1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posY - edge) / balls[ballIndex].velY);
        }
        if (balls[ballIndex].velX > 0L && balls[ballIndex].velY < 0L) {
            if (((balls[ballIndex].velY * (11392L - balls[ballIndex].posX) << 7) / balls[ballIndex].velX >> 7) + balls[ballIndex].posY >= 640L) {
                long edge = 11392L;
                directionX[ballIndex] = -1;
                directionY[ballIndex] = 1;
                long time;
                return time = Math.abs(1000L * (balls[ballIndex].posX - edge) / balls[ballIndex].velX);
            }
            long edge = 640L;
            directionY[ballIndex] = -1;
            directionX[ballIndex] = 1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posY - edge) / balls[ballIndex].velY);
        }
        if (balls[ballIndex].velX < 0L && balls[ballIndex].velY > 0L) {
            if (((balls[ballIndex].velY * (640L - balls[ballIndex].posX) << 7) / balls[ballIndex].velX >> 7) + balls[ballIndex].posY >= 21504L) {
                long edge = 21504L;
                directionY[ballIndex] = -1;
                directionX[ballIndex] = 1;
                long time;
                return time = Math.abs(1000L * (balls[ballIndex].posY - edge) / balls[ballIndex].velY);
            }
            long edge = 640L;
            directionX[ballIndex] = -1;
            directionY[ballIndex] = 1;
            long time;
            return time = Math.abs(1000L * (balls[ballIndex].posX - edge) / balls[ballIndex].velX);
        }
        return bestTime;
    }

    /**
     * Solves |dp + dv·t|² = 1280² for B's motion relative to A, with a = dvSq, b = dotTerm and c =
     * |dp|² - 1638400, and returns the earlier root scaled by 1000 to simulation time.
     * Long.MAX_VALUE means no collision: a pocketed ball, equal velocities, balls not closing, or
     * a negative discriminant.
     */
    public static final long pairCollisionTime(int ballA, int ballB, Ball balls[]) {
        long discriminant;
        if (balls[ballA].pocket != -1 || balls[ballB].pocket != -1)
            return Long.MAX_VALUE;
        long dvx = balls[ballB].velX - balls[ballA].velX;
        long dvy = balls[ballB].velY - balls[ballA].velY;
        long dpx = balls[ballB].posX - balls[ballA].posX;
        long dpy = balls[ballB].posY - balls[ballA].posY;
        long dvSq;
        if ((dvSq = dvx * dvx + dvy * dvy) == 0L)
            return Long.MAX_VALUE;
        long dotTerm;
        // Balls moving apart never collide
        if ((dotTerm = 2L * (dvx * dpx + dvy * dpy)) >= 0L)
            return Long.MAX_VALUE;
        if ((discriminant = dotTerm * dotTerm - 4L * dvSq * (dpx * dpx + dpy * dpy - 1638400L)) < 0L)
            return Long.MAX_VALUE;
        long root = MidpUtil.sqrtFixed(discriminant);
        long t1 = 1000L * (-dotTerm + root) / (2L * dvSq);
        long t2 = 1000L * (-dotTerm - root) / (2L * dvSq);
        // With dotTerm negative the roots sum to a positive value, so a negative root means their
        // product c / a is negative, that is, the balls already overlap. Returning 0 makes that
        // collision happen at once.
        if (t1 >= 0L && t2 >= 0L) {
            long min;
            return min = Math.min(t1, t2);
        } else {
            return 0L;
        }
    }
}
