/*
 * Picks a target ball and pocket for the computer player and turns them into a cue-ball direction.
 * planShot chooses the ball according to GameState.gameMode. tryPocket tests the six pocket points
 * for that ball with isPathClear (no ball near a straight segment) and isAligned (cut-angle
 * limit). calculateDirection then fills directionX and directionY. Results pass through the shared
 * static fields, which planShot resets before each search.
 */
package unnamed;

public final class Ai implements GameResources {

    /**
     * Pocket number of the last pocket tryPocket matched; the numbering is the same as the
     * Ball.pocket values BallTracker assigns to the pocket zones.
     */
    public static int bestPocket;
    public static long directionX;
    public static long directionY;
    public static int chosenBall;
    public static long targetX;
    public static long targetY;

    /**
     * Sets directionX/Y to a vector of length 10 * GameState.ballScale, pointing from the cue
     * ball to the spot 1280 behind the object ball on the far side from the aim point. That is
     * where the cue ball's centre must be at contact to send the ball toward the aim point.
     */
    public static final void calculateDirection(long aimX, long aimY, Ball balls[], int ballIdx) {
        long dx = aimX - balls[ballIdx].posX;
        long dy = aimY - balls[ballIdx].posY;
        long dist = MidpUtil.sqrtFixed(dx * dx + dy * dy);
        try {
            long vx = (balls[ballIdx].posX * dist - 1280L * dx - balls[0].posX * dist) / dist;
            long vy = (balls[ballIdx].posY * dist - 1280L * dy - balls[0].posY * dist) / dist;
            long len = MidpUtil.sqrtFixed(vx * vx + vy * vy);
            directionX = vx * 10L * GameState.ballScale / len;
            directionY = vy * 10L * GameState.ballScale / len;

        } catch (Exception ex) {

            System.out.println("Error in calculate_direction");
            // If a division above throws, for instance when dist or len is zero, the direction
            // falls back to pointing from the cue ball straight at the object ball, still scaled
            // to 10 * ballScale.
            directionX = balls[0].posX - balls[ballIdx].posX;
            directionY = balls[0].posY - balls[ballIdx].posY;
            long len = MidpUtil.sqrtFixed(directionX * directionX + directionY * directionY);
            try {
                directionX = -(directionX * 10L * GameState.ballScale) / len;
                directionY = -(directionY * 10L * GameState.ballScale) / len;
            } catch (Exception exc) {

                System.out.println("Fuck ! Error in calculate_direction");
                directionX = -MidpUtil.sinFixed(1570796L, 10 * GameState.ballScale);
                directionY = MidpUtil.sinFixed(3141592L, 10 * GameState.ballScale);
            }
        }
    }

    /**
     * True when the direction from the ball to (px, py) is within 60 degrees of the direction away
     * from the cue ball. The dot product must be negative, and squaring cos ≤ -1/2 gives 4·dot² ≥
     * |d|²|c|². Example: cue at (0, 0), ball at (1000, 0), point (2000, 0) gives dot -1000000 and
     * passes; point (1000, 1000) gives dot 0 and fails.
     */
    public static final boolean isAligned(Ball balls[], int ballIdx, long px, long py) {
        long dx = px - balls[ballIdx].posX;
        long dy = py - balls[ballIdx].posY;
        long cueDx = balls[0].posX - balls[ballIdx].posX;
        long cueDy = balls[0].posY - balls[ballIdx].posY;
        long dot;
        return (dot = dx * cueDx + dy * cueDy) < 0L && 4L * dot * dot >= (dx * dx + dy * dy) * (cueDx * cueDx + cueDy * cueDy);
    }

    /**
     * (nx, ny) is the segment direction, so the two dot tests keep only balls whose centres
     * project strictly between the ends; the start ball gives 0 and drops out. Comparing the
     * squared line equation with 1638400 times the squared normal length tests a perpendicular
     * distance under 1280, the contact distance pairCollisionTime also uses.
     */
    private static boolean isPathClear(Ball balls[], int ballIdx, long px, long py, int skipIdx) {
        boolean clear = true;
        long dyLine = balls[ballIdx].posY - py;
        long dxLine = px - balls[ballIdx].posX;
        long cross = balls[ballIdx].posX * py - px * balls[ballIdx].posY;
        long nx = dxLine;
        long ny = -dyLine;
        for (int i = 0; i < 16; i++)
            if (balls[i].visible && i != skipIdx) {
                long ox = balls[i].posX - balls[ballIdx].posX;
                long oy = balls[i].posY - balls[ballIdx].posY;
                long ex = balls[i].posX - px;
                long ey = balls[i].posY - py;
                // A ball between both ends that lies too close to the line blocks the path
                if (nx * ox + ny * oy > 0L && nx * ex + ny * ey < 0L)
                    if ((dyLine * balls[i].posX + dxLine * balls[i].posY + cross) * (dyLine * balls[i].posX + dxLine * balls[i].posY + cross) < 1638400L * (dyLine * dyLine + dxLine * dxLine))
                        clear = false;
            }

        return clear;
    }

    /**
     * Needs a clear cue path to the ball first, then tries pockets in the order 1, 4, 0, 3, 2, 5.
     * Each success overwrites the target fields, so the last match wins; on failure they are left
     * unchanged.
     */
    public static final boolean tryPocket(Ball balls[], int ballIdx) {
        boolean found = false;
        if (!isPathClear(balls, 0, balls[ballIdx].posX, balls[ballIdx].posY, ballIdx))
            return false;
        if (isPathClear(balls, ballIdx, 0L, 11072L, -1) && isAligned(balls, ballIdx, 0L, 11072L)) {
            found = true;
            bestPocket = 1;
            targetX = 0L;
            targetY = 11072L;
        }
        if (isPathClear(balls, ballIdx, 12032L, 11072L, -1) && isAligned(balls, ballIdx, 12032L, 11072L)) {
            found = true;
            bestPocket = 4;
            targetX = 12032L;
            targetY = 11072L;
        }
        if (isPathClear(balls, ballIdx, 384L, 384L, -1) && isAligned(balls, ballIdx, 384L, 384L)) {
            found = true;
            bestPocket = 0;
            targetX = 384L;
            targetY = 384L;
        }
        if (isPathClear(balls, ballIdx, 11648L, 384L, -1) && isAligned(balls, ballIdx, 11648L, 384L)) {
            found = true;
            bestPocket = 3;
            targetX = 11648L;
            targetY = 384L;
        }
        if (isPathClear(balls, ballIdx, 384L, 21760L, -1) && isAligned(balls, ballIdx, 384L, 21760L)) {
            found = true;
            bestPocket = 2;
            targetX = 384L;
            targetY = 21760L;
        }
        if (isPathClear(balls, ballIdx, 11648L, 21760L, -1) && isAligned(balls, ballIdx, 11648L, 21760L)) {
            found = true;
            bestPocket = 5;
            targetX = 11648L;
            targetY = 21760L;
        }
        return found;
    }

    /**
     * The defaults mean that a failed search still aims at pocket 0's point (384, 384) with the
     * last ball examined.
     */
    public static final void planShot(Ball balls[]) {
        int ballIndex = 1;
        boolean found = false;
        targetX = 384L;
        targetY = 384L;
        bestPocket = 0;
        chosenBall = 1;
        int i = 0;
        if (GameState.gameMode == 0 || GameState.gameMode == 10 || GameState.gameMode == 13) {
            // Visibility is read from GameState.instance.balls. The loop increments i once more
            // after found is set, hence the --i; with no visible ball, i ends at the last index.
            for (i = 1; i <= GameState.instance.balls.length - 1 && !found; i++)
                if (GameState.instance.balls[i].visible)
                    found = true;

            --i;
            ballIndex = i;
            found = tryPocket(balls, i);
        } else if (GameState.gameMode == 15) {
            // Only pocket 3 is tried here. While ballIndex is not visible it moves to the current
            // visible ball, so a fallback ball exists when nothing is found.
            bestPocket = 3;
            for (i = 1; i < 16 && !found; i++) {
                if (balls[i].visible && !balls[ballIndex].visible)
                    ballIndex = i;
                if (balls[i].visible && isPathClear(balls, i, 11648L, 384L, -1) && isPathClear(balls, 0, balls[i].posX, balls[i].posY, i) && isAligned(balls, i, 11648L, 384L)) {
                    found = true;
                    bestPocket = 3;
                    targetX = 11648L;
                    targetY = 384L;
                    ballIndex = i;
                }
            }
        } else {
            // Stops at the first visible ball with a pocket; otherwise ballIndex is the last
            // visible ball tried.
            for (i = 1; i < 16 && !found; i++)
                if (balls[i].visible) {
                    found = tryPocket(balls, i);
                    ballIndex = i;
                }

        }
        if (found) {
            System.out.println("Ai: found");
            chosenBall = ballIndex;
        } else {
            System.out.println("Ai:  not found");
            chosenBall = ballIndex;
        }
        calculateDirection(targetX, targetY, balls, ballIndex);
    }
}
