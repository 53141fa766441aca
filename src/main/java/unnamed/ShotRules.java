package unnamed;

public final class ShotRules {
    // Balls pocketed in the last shot: the solids and stripes below together
    public static int pocketedCount;
    // Solid balls pocketed in the last shot, the cue ball left out
    public static int solidsPocketed;
    // Striped balls pocketed in the last shot
    public static int stripesPocketed;
    // Lowest ball index found during rules evaluation
    public static int minBallIdx;
    // Index of the cue ball in GameState balls
    public static int cueBallIndex = 0;
    // Set by the rule checks when the shot broke a rule
    public static boolean scratched;
    // True if the shot was a foul or earned nothing
    public static boolean foul;
    // Signed delta applied to a player's tally after each shot
    public static int shotScore;
    // Set when the cue ball left the table
    public static boolean penaltyDue;

    public static final void scoreBasicShot() {
        scratched = false;
        foul = false;
        shotScore = pocketedCount;
        penaltyDue = false;

        // The inner branch is taken only when the cue ball is off the table and no ball was hit:
        // -1, full foul. When the cue ball is off the table after hitting a ball, the else branch
        // adds 1 to the score and asks for a penalty placement.
        if (GameState.instance.balls[cueBallIndex].visible || firstHitBall == -1) {
            if (!GameState.instance.balls[cueBallIndex].visible && firstHitBall == -1) {
                shotScore = -1;
                scratched = true;
                penaltyDue = true;
                foul = true;
            }
        } else {
            shotScore += 1;
            penaltyDue = true;
        }

        // The penalty removes the first ball from index 1 that is still on the table. The loop has
        // no upper bound, so it relies on at least one such ball existing.
        if (penaltyDue && !scratched) {
            int placementCounter = 0;
            boolean found = false;
            while (!found) {
                placementCounter++;
                if (GameState.instance.balls[placementCounter].visible) {
                    found = true;
                    GameState.instance.balls[placementCounter].pocket = 0;
                    GameState.instance.balls[placementCounter].visible = false;
                }
            }
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(pocketedCount);

        // This runs after placement on purpose. A cue ball on the table with pocketedCount 0
        // overrides everything above to a foul worth 0.
        if (pocketedCount == 0 && GameState.instance.balls[cueBallIndex].visible) {
            scratched = false;
            foul = true;
            shotScore = 0;
        }

        if (GameState.instance.playerSide == 0) {
            GameState.instance.playerScore += shotScore;
        } else {
            GameState.instance.computerScore += shotScore;
        }

        // The player's win is checked first. Each return skips the draw check and the reset of
        // firstHitBall.
        if (GameState.instance.playerScore >= 8) {
            if (GameState.instance.tournamentMode)
                endRound(1);
            GameState.instance.showWinMsg = true;
            return;
        }
        if (GameState.instance.computerScore >= 8) {
            GameState.instance.showLoseMsg = true;
            return;
        }

        int pocketedBalls = 0;
        for (int i = 1; i <= 15; i++) {
            if (!GameState.instance.balls[i].visible)
                pocketedBalls++;
        }
        // The draw is shown only when none of balls 1 to 15 is on the table.
        if (pocketedBalls == 15)
            GameState.instance.showDrawMsg = true;
        firstHitBall = -1;
    }

    public static final void scoreShotWithTransfer() {
        scratched = false;
        foul = false;
        shotScore = pocketedCount;
        penaltyDue = false;

        // Checked before the cue-ball test, so the else branch below can still raise a 0 to 1.
        if (pocketedCount == 0 && GameState.instance.balls[cueBallIndex].visible) {
            scratched = false;
            foul = true;
            shotScore = 0;
        }

        if (GameState.instance.balls[cueBallIndex].visible || firstHitBall == -1) {
            if (!GameState.instance.balls[cueBallIndex].visible && firstHitBall == -1) {
                // Cue ball lost without hitting a ball
                shotScore = -1;
                scratched = true;
                foul = true;
                penaltyDue = true;
            }
        } else {
            shotScore += 1;
        }
        // penaltyDue is kept only while the first shot is pending, the cue ball is off the table
        // and the shot scratched. Any other shot clears firstShotPending for good.
        if (GameState.instance.balls[cueBallIndex].visible || !firstShotPending || !scratched)
            firstShotPending = false;
        else
            penaltyDue = true;
        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(pocketedCount);

        if (!GameState.instance.balls[cueBallIndex].visible && !scratched) {
            // Cue ball takes the place of the first unmarked ball on the table
            int poolIndex = 0;
            // This takes the first index that is both unmarked and on the table. The loop has
            // no bound, so at least one such index must exist. The cue ball copies that ball's
            // position and number, and the ball is then taken off the table.
            while (BallTracker.pocketIndex[poolIndex] != -1 || !GameState.instance.balls[poolIndex].visible) {
                poolIndex++;
                continue;
            }
            GameState.instance.balls[cueBallIndex].visible = true;
            GameState.instance.balls[cueBallIndex].pocket = -1;
            GameState.instance.balls[cueBallIndex].posX = GameState.instance.balls[poolIndex].posX;
            GameState.instance.balls[cueBallIndex].posY = GameState.instance.balls[poolIndex].posY;
            GameState.instance.balls[cueBallIndex].number = GameState.instance.balls[poolIndex].number;
            GameState.instance.balls[poolIndex].visible = false;
            GameState.instance.balls[poolIndex].pocket = 0;
        }

        // Apply shot delta; a sign change of the score re-marks balls
        if (GameState.instance.playerSide == 0) {
            // This branch runs unless the score is positive and the shot negative; that case goes
            // to the else branch, which marks a ball.
            if (GameState.instance.playerScore <= 0 || shotScore >= 0) {
                // A negative score meeting a positive shot is the only case that can clear marks.
                // A shot that just cancels the debt, e.g. score -3 and delta 3, takes the inner
                // else and adds the delta after placeBalls.
                if (GameState.instance.playerScore < 0 && shotScore > 0) {
                    // This runs only when the shot is larger than the debt. For example, with
                    // score -2 and delta 3, 2 < 3 holds, and each marked ball adds 1. While the
                    // score is below zero, a ball adds 1 and keeps its mark. Once the score
                    // reaches zero or more, the ball adds 1 and loses its mark. The delta itself
                    // is not added here.
                    if (-GameState.instance.playerScore < shotScore) {
                        for (int i = 0; i <= BallTracker.pocketIndex.length - 1; i++) {
                            if (BallTracker.pocketIndex[i] != -1) {
                                if (GameState.instance.playerScore < 0) {
                                    GameState.instance.playerScore += 1;
                                } else {
                                    GameState.instance.playerScore += 1;
                                    BallTracker.pocketIndex[i] = -1;
                                }
                            }
                        }
                        GameState.instance.placeBalls();
                    } else {
                        GameState.instance.placeBalls();
                        GameState.instance.playerScore += shotScore;
                    }
                } else {
                    GameState.instance.playerScore += shotScore;
                }
            } else {
                // Positive score, negative shot: mark one ball off the table
                GameState.instance.playerScore += shotScore;
                // Only the first ball from index 1 whose flag is false gets mark 0. placeBalls
                // then runs once.
                boolean transferred = false;
                for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
                    if (!GameState.instance.balls[i].visible && !transferred) {
                        transferred = true;
                        BallTracker.pocketIndex[i] = 0;
                    }
                }
                GameState.instance.placeBalls();
            }
        } else {
            // Same rules as the player branch above, applied to computerScore.
            if (GameState.instance.computerScore <= 0 || shotScore >= 0) {
                if (GameState.instance.computerScore < 0 && shotScore > 0) {
                    // For example, with computerScore -1 and delta 2, marked balls are walked one
                    // by one. The first adds 1 and keeps its mark; each later one adds 1 and is
                    // unmarked.
                    if (-GameState.instance.computerScore < shotScore) {
                        for (int i = 0; i <= BallTracker.pocketIndex.length - 1; i++) {
                            if (BallTracker.pocketIndex[i] != -1) {
                                if (GameState.instance.computerScore < 0) {
                                    GameState.instance.computerScore += 1;
                                } else {
                                    GameState.instance.computerScore += 1;
                                    BallTracker.pocketIndex[i] = -1;
                                }
                            }
                        }
                        GameState.instance.placeBalls();
                    } else {
                        GameState.instance.placeBalls();
                        GameState.instance.computerScore += shotScore;
                    }
                } else {
                    GameState.instance.computerScore += shotScore;
                }
            } else {
                // Positive score, negative shot: mark one ball off the table
                GameState.instance.computerScore += shotScore;
                boolean transferred = false;
                for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
                    if (!GameState.instance.balls[i].visible && !transferred) {
                        transferred = true;
                        BallTracker.pocketIndex[i] = 0;
                    }
                }
                GameState.instance.placeBalls();
            }
        }
        // Unlike scoreBasicShot, both win checks run without returning, so firstHitBall is always
        // reset.
        if (GameState.instance.playerScore >= 8) {
            if (GameState.instance.tournamentMode)
                endRound(1);
            GameState.instance.showWinMsg = true;
        }
        if (GameState.instance.computerScore >= 8)
            GameState.instance.showLoseMsg = true;
        firstHitBall = -1;
    }

    public static final void scorePyramidShot() {
        scratched = false;
        foul = false;
        penaltyDue = false;
        shotScore = 0;

        // Each marked ball scores its index, and ball 1 scores 11 instead of 1. For example, marks
        // on balls 1 and 3 give 11 + 3 = 14.
        for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            if (BallTracker.pocketIndex[i] != -1)
                if (i == 1)
                    shotScore += i + 10;
                else
                    shotScore += i;
        }

        // The 10-point bonus applies only when no ball from index 1 up is on the table.
        boolean clearBoard = true;
        for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
            if (GameState.instance.balls[i].visible)
                clearBoard = false;
        }
        if (clearBoard)
            shotScore += 10;

        // The shot scores nothing when the called ball is still on the table or its pocket differs
        // from calledPocket. The bonus computed above is then discarded.
        if (GameState.instance.balls[GameState.instance.calledBall].visible
                || GameState.instance.balls[GameState.instance.calledBall].pocket != GameState.instance.calledPocket) {
            foul = true;
            shotScore = 0;
        }

        // A cue ball off the table costs the shooter -5, or -25 when that side's scratch count is
        // 2. It always gives the opponent 5, applied here before the shooter's delta below.
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            penaltyDue = true;
            foul = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2)
                    shotScore = -25;
                else
                    shotScore = -5;
                GameState.instance.computerScore += 5;
            } else {
                if (GameState.instance.opponentScratches == 2)
                    shotScore = -25;
                else
                    shotScore = -5;
                GameState.instance.playerScore += 5;
            }
        }
        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;
        if (GameState.instance.playerSide == 0) {
            // The win threshold of 71 drops by the opponent's negative score. For example, with
            // computerScore -5, a playerScore of 66 already wins. A non-negative opponent score
            // leaves the threshold at 71.
            if (GameState.instance.playerScore >= 71 + (GameState.instance.computerScore < 0 ? GameState.instance.computerScore : 0)) {
                if (GameState.instance.tournamentMode)
                    endRound(3);
                GameState.instance.showWinMsg = true;
                GameState.instance.gameState = 8;
            }
        } else if (GameState.instance.computerScore >= 71 + (GameState.instance.playerScore < 0 ? GameState.instance.playerScore : 0)) {
            GameState.instance.showLoseMsg = true;
            GameState.instance.gameState = 8;
        }

        int ballsLeft = 0;
        for (int i = 1; i <= 15; i++) {
            if (GameState.instance.balls[i].visible)
                ballsLeft++;
        }
        // The draw message needs both scores under 71, a clean shot, and no ball on the table
        // among indices 1 to 15.
        if (GameState.instance.playerScore < 71 && GameState.instance.computerScore < 71
                && !scratched && !foul && ballsLeft == 0) {
            GameState.instance.showDrawMsg = true;
        }
    }

    public static final void scorePyramidGuarded() {
        // This is the same rule set as scorePyramidShot with a fixed threshold of 71 and no
        // lowering by the opponent's score. Any exception is printed and swallowed, so state
        // changed before the throw stays as it is.
        try
        {
            scratched = false;
            foul = false;
            penaltyDue = false;
            shotScore = 0;
            for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
                if (BallTracker.pocketIndex[i] != -1)
                    if (i == 1)
                        shotScore += i + 10;
                    else
                        shotScore += i;
            }
            boolean clearBoard = true;
            for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
                if (GameState.instance.balls[i].visible)
                    clearBoard = false;
            }
            if (clearBoard)
                shotScore += 10;
            if (GameState.instance.balls[GameState.instance.calledBall].visible
                    || GameState.instance.balls[GameState.instance.calledBall].pocket != GameState.instance.calledPocket) {
                foul = true;
                shotScore = 0;
            }
            if (!GameState.instance.balls[cueBallIndex].visible) {
                scratched = true;
                penaltyDue = true;
                foul = true;
                if (GameState.instance.playerSide == 0) {
                    if (GameState.instance.playerScratches == 2)
                        shotScore = -25;
                    else
                        shotScore = -5;
                    GameState.instance.computerScore += 5;
                } else {
                    if (GameState.instance.opponentScratches == 2)
                        shotScore = -25;
                    else
                        shotScore = -5;
                    GameState.instance.playerScore += 5;
                }
            }
            if (GameState.instance.playerSide == 0)
                GameState.instance.playerScore += shotScore;
            else
                GameState.instance.computerScore += shotScore;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScore >= 71) {
                    if (GameState.instance.tournamentMode)
                        endRound(5);
                    GameState.instance.showWinMsg = true;
                    GameState.instance.gameState = 8;
                }
            } else if (GameState.instance.computerScore >= 71) {
                GameState.instance.showLoseMsg = true;
                GameState.instance.gameState = 8;
            }
            int ballsLeft = 0;
            for (int i = 1; i <= 15; i++) {
                if (GameState.instance.balls[i].visible)
                    ballsLeft++;
            }
            if (GameState.instance.playerScore < 71 && GameState.instance.computerScore < 71
                    && !scratched && !foul && ballsLeft == 0) {
                GameState.instance.showDrawMsg = true;
            }
        } catch (Exception e) {
            System.out.println("error in Pyramid");
        }
    }

    public static final void scoreRackShot() {
        scratched = false;
        foul = false;
        penaltyDue = false;
        shotScore = 0;
        shotScore = pocketedCount;

        // The first rack shot skips the selected-ball check, and initialShot is cleared so later
        // shots are checked.
        if (!initialShot) {
            if (GameState.instance.balls[GameState.instance.calledBall].visible
                    || GameState.instance.balls[GameState.instance.calledBall].pocket != GameState.instance.calledPocket) {
                foul = true;
                shotScore = 0;
            }
        } else
            initialShot = false;

        // Any shot still worth 0 here is a foul, including one that scored nothing from
        // pocketedCount.
        if (shotScore == 0)
            foul = true;

        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            penaltyDue = true;
            foul = true;
            shotScore = -1;
            boolean marked = false;
            int i = 0;
            // The cue penalty puts mark 1 on the first ball from index 1 that is unmarked and
            // off the table. The scan stops at length - 1, so at most one ball is marked and none
            // when no ball qualifies.
            while (!marked && i < BallTracker.pocketIndex.length - 1) {
                i++;
                if (BallTracker.pocketIndex[i] != -1 || GameState.instance.balls[i].visible)
                    continue;
                marked = true;
                BallTracker.pocketIndex[i] = 1;
            }
        }
        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;

        if (GameState.instance.playerSide == 0) {
            if (GameState.instance.playerScore >= 71) {
                if (GameState.instance.tournamentMode)
                    endRound(2);
                GameState.instance.showWinMsg = true;
                GameState.instance.gameState = 8;
            }
        } else if (GameState.instance.computerScore >= 71) {
            GameState.instance.showLoseMsg = true;
            GameState.instance.gameState = 8;
        }

        int ballsLeft = 0;
        for (int i = 1; i <= 15; i++) {
            if (GameState.instance.balls[i].visible)
                ballsLeft++;
        }
        if (GameState.instance.playerScore < 71 && GameState.instance.computerScore < 71
                && !scratched && !foul && ballsLeft == 0) {
            GameState.instance.showDrawMsg = true;
        }
    }

    public static final void scoreBreakShot() {
        scratched = false;
        foul = false;

        shotScore = pocketedCount;
        penaltyDue = false;

        if (!GameState.instance.balls[cueBallIndex].visible) {
            if (GameState.instance.playerSide == 0) {
                // With that side's scratch count at 2 or more, a cue ball off the table costs 16
                // points at once. The balls are set up again for 15, and the method returns with no
                // foul recorded.
                if (GameState.instance.playerScratches >= 2) {
                    shotScore = -16;
                    GameState.instance.playerScore += shotScore;
                    scratched = false;
                    foul = false;
                    GameState.instance.setupBalls(15, true);
                    return;
                }
                shotScore = -1;
                scratched = true;
            } else {
                if (GameState.instance.opponentScratches >= 2) {
                    shotScore = -16;
                    GameState.instance.computerScore += shotScore;
                    scratched = false;
                    foul = false;
                    GameState.instance.setupBalls(15, true);
                    return;
                }
                shotScore = -1;
                scratched = true;
            }
            penaltyDue = true;
            foul = true;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(pocketedCount);

        // This applies only when the cue ball is on the table. No ball pocketed or a miss of the
        // called slot turns the shot into a foul worth 0.
        if (GameState.instance.balls[cueBallIndex].visible && (pocketedCount == 0
                || GameState.instance.balls[GameState.instance.calledBall].pocket != GameState.instance.calledPocket)) {
            scratched = false;
            foul = true;
            shotScore = 0;
        }

        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;
        // The target here is 30 points, not the 71 used by the pyramid rules.
        if (GameState.instance.playerScore >= 30) {
            if (GameState.instance.tournamentMode)
                endRound(2);
            GameState.instance.showWinMsg = true;
        }
        if (GameState.instance.computerScore >= 30)
            GameState.instance.showLoseMsg = true;

        boolean clearBoard = true;
        for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
            if (GameState.instance.balls[i].visible)
                clearBoard = false;
        }

        // When no ball from index 1 is on the table after a clean shot, the cue ball moves to
        // 6016,16512 if its y is at most 6784 or between 9728 and 12288. The rack is then rebuilt
        // for 15.
        if (clearBoard && !scratched && !foul) {
            if (GameState.instance.balls[0].posY <= 6784L
                    || GameState.instance.balls[0].posY <= 12288L && GameState.instance.balls[0].posY >= 9728L) {
                // Reposition the cue ball
                GameState.instance.balls[0].posX = 6016L;
                GameState.instance.balls[0].posY = 16512L;
            }
            GameState.instance.setupBalls(15, true);
        }

        firstHitBall = -1;
    }

    // The first ball hit must be the lowest ball in play; ball 9 leaving the table ends the game

    public static final void evaluateMinBall() {
        int i;
        scratched = false;
        foul = false;
        penaltyDue = false;
        minBallIdx = -1;
        // A cue ball off the table ends the game only when the shooter's scratch count is 2: a loss
        // for the player, a win for the computer side. Otherwise it is a foul, and ball 9 is
        // handled below.
        if (!GameState.instance.balls[cueBallIndex].visible)
        {
            scratched = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2) {
                    GameState.instance.showLoseMsg = true;
                    return;
                }
            } else if (GameState.instance.opponentScratches == 2) {
                if (GameState.instance.tournamentMode)
                    endRound(1);
                GameState.instance.showWinMsg = true;
                return;
            }
            penaltyDue = true;
            foul = true;
            // If ball 9's flag is clear, it is set with slot -1. Every mark is wiped and ball 9
            // alone gets mark 0 before the balls are placed again.
            if (!GameState.instance.balls[9].visible) {
                GameState.instance.balls[9].visible = true;
                GameState.instance.balls[9].pocket = -1;
                i = 0;
                while (i <= BallTracker.pocketIndex.length - 1) {
                    BallTracker.pocketIndex[i] = -1;
                    i++;
                }
                BallTracker.pocketIndex[9] = 0;
                GameState.instance.placeBalls();
            }
        }
        // This finds the lowest index on the table or with a mark. If none exists, the method
        // returns with minBallIdx still -1.
        for (i = 1; ; i++) {
            if (i > GameState.instance.balls.length - 1)
                return;
            if (GameState.instance.balls[i].visible || BallTracker.pocketIndex[i] != -1)
                break;
        }
        minBallIdx = i;
        System.out.println("min_ball_idx :" + minBallIdx);
        System.out.println("type game :" + GameState.instance.gameMode);
        // Hitting any ball other than minBallIdx first is a foul, with the same scratch-count game
        // ending and ball 9 handling as the cue check above.
        if (minBallIdx != firstHitBall)
        {
           scratched = true;
           if (GameState.instance.playerSide == 0) {
               if (GameState.instance.playerScratches == 2) {
                   GameState.instance.showLoseMsg = true;
                    return;
               }
           } else if (GameState.instance.opponentScratches == 2) {
               if (GameState.instance.tournamentMode)
                   endRound(1);
               GameState.instance.showWinMsg = true;
               return;
           }
           foul = true;
           if (!GameState.instance.balls[9].visible) {
               GameState.instance.balls[9].visible = true;
               GameState.instance.balls[9].pocket = -1;
               i = 0;

               while (i <= BallTracker.pocketIndex.length - 1) {
                   BallTracker.pocketIndex[i] = -1;
                   i++;
               }

               BallTracker.pocketIndex[9] = 0;
               GameState.instance.placeBalls();
               return;
           }
           return;
        }
        // With the right ball hit first, a clear flag on ball 9 decides the game for the shooter.
        if (!GameState.instance.balls[9].visible) {
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.tournamentMode)
                    endRound(1);
                GameState.instance.showWinMsg = true;
            } else {
                GameState.instance.showLoseMsg = true;
            }
        } else {
            // A legal first hit with no ball pocketed is still a foul.
            if (pocketedCount == 0)
            {
                foul = true;
            }
        }

    }

    public static final void updateSideAssignment() {
        pendingAdvance = false;
        scratched = false;
        foul = false;
        penaltyDue = false;

        if (pocketedCount != 0) {
            // Groups stay unassigned while a shot involves both groups or neither. Each assignment
            // gives the two sides opposite groups.
            if (playerSideA == -1) {
                // Groups are assigned by the first shot that involves only one group
                if (stripesPocketed != 0 && solidsPocketed == 0) {
                    if (GameState.instance.playerSide == 0) {
                        playerSideA = 1;
                        playerSideB = 0;
                    } else {
                        playerSideA = 0;
                        playerSideB = 1;
                    }
                }
                if (stripesPocketed == 0 && solidsPocketed != 0)
                {
                    if (GameState.instance.playerSide == 0) {
                        playerSideA = 0;
                        playerSideB = 1;
                    } else {
                        playerSideA = 1;
                        playerSideB = 0;
                    }                }
            } else {
                // Once groups are set, the shot is a foul unless the shooter's own group flag was
                // set.
                if (GameState.instance.playerSide == 0) {
                    if (playerSideA == 0) {
                        if (solidsPocketed == 0)
                            foul = true;
                    } else if (stripesPocketed == 0)
                        foul = true;
                } else if (playerSideB == 0) {
                    if (solidsPocketed == 0)
                        foul = true;
                } else if (stripesPocketed == 0)
                    foul = true;
            }
        } else {
            scratched = false;
            // Only a shot that hits nothing uses the excuse, and using it clears it.
            if (carryOverFoul)      // a scratch on the previous shot excuses this one
                carryOverFoul = false;
            else
                foul = true;
        }

        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            penaltyDue = true;
            foul = true;
        }

        // Any scratch, including the cue check just above, excuses the next shot that hits
        // nothing.
        if (scratched)
            carryOverFoul = true;

        int solidsLeft = 0;

        int stripesLeft = 0;

        for (int i = 1; i <= 7; i++) {
            if (GameState.instance.balls[i].visible) {
                solidsLeft++;
            }
        }
        for (int i = 9; i <= (GameState.instance.balls.length - 1); i++) {
            if (GameState.instance.balls[i].visible) {
                stripesLeft++;
            }
        }

        // The shooter wins only when ball 8's mark equals selectedPocket and none of the shooter's
        // group is on the table. Any other mark loses for the shooter.
        if (!GameState.instance.balls[8].visible) // Ball 8 left the table: the game is decided
        {
            if (BallTracker.pocketIndex[8] == GameState.instance.selectedPocket) {
                if (GameState.instance.playerSide == 0) {
                    if (playerSideA == 0) {
                        if (solidsLeft == 0) {
                            if (GameState.instance.tournamentMode)
                                endRound(1);
                            GameState.instance.showWinMsg = true;
                        } else
                            GameState.instance.showLoseMsg = true;
                    } else if (stripesLeft == 0) {
                        if (GameState.instance.tournamentMode)
                            endRound(1);
                        GameState.instance.showWinMsg = true;
                    } else
                        GameState.instance.showLoseMsg = true;
                } else if (playerSideB == 0) {
                    if (solidsLeft == 0) {
                        GameState.instance.showLoseMsg = true;
                    } else {
                        if (GameState.instance.tournamentMode)
                            endRound(1);
                        GameState.instance.showWinMsg = true;
                    }
                } else if (stripesLeft == 0) {
                    GameState.instance.showLoseMsg = true;
                } else {
                    if (GameState.instance.tournamentMode)
                        endRound(1);
                    GameState.instance.showWinMsg = true;
                }
            } else if (GameState.instance.playerSide == 0) {
                GameState.instance.showLoseMsg = true;
            } else {
                GameState.instance.showWinMsg = true;
            }
        } else if (!foul) // No foul: check the shooter's own group
        {
            if (GameState.instance.playerSide == 0) {
                if (playerSideA == 0) {
                    if (solidsLeft == 0) {
                        pendingAdvance = true;
                    }
                } else if (stripesLeft == 0) {
                    pendingAdvance = true;
                }
            } else if (playerSideB == 0) {
                if (solidsLeft == 0) {
                    pendingAdvance = true;
                }
            } else if (stripesLeft == 0) {
                pendingAdvance = true;
            }
        } else if (GameState.instance.playerSide == 0) {
            if (playerSideA == 0) {
                if (stripesLeft == 0) {
                    pendingAdvance = true;
                }
            } else if (solidsLeft == 0) {
                pendingAdvance = true;
            }
        } else if (playerSideB == 0) {
            if (stripesLeft == 0) {
                pendingAdvance = true;
            }
        } else if (solidsLeft == 0) {
            pendingAdvance = true;
        }

        firstHitBall = -1;

    }

    public static final void rebalanceBalls() {
        scratched = false;
        foul = false;
        shotScore = pocketedCount;
        penaltyDue = false;

        // A cue ball off the table applies its delta here and returns, so the rebalance and win
        // checks below never run.
        if (!GameState.instance.balls[cueBallIndex].visible) {
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches >= 2) {
                    shotScore = -16;
                    GameState.instance.playerScore += shotScore;
                    scratched = false;
                    foul = false;
                    GameState.instance.setupBalls(15, true);
                    return;
                }
                shotScore = -1;
                scratched = true;
            } else {
                if (GameState.instance.opponentScratches >= 2) {
                    shotScore = -16;
                    GameState.instance.computerScore += shotScore;
                    scratched = false;
                    foul = false;
                    GameState.instance.setupBalls(15, true);
                    return;
                }
                shotScore = -1;
                scratched = true;
            }
            penaltyDue = true;
            foul = true;
            if (GameState.instance.playerSide == 0)
                GameState.instance.playerScore += shotScore;
            else
                GameState.instance.computerScore += shotScore;
            return;
        }

        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(pocketedCount);

        if (GameState.instance.balls[cueBallIndex].visible && (pocketedCount == 0
                || GameState.instance.balls[GameState.instance.calledBall].pocket != GameState.instance.calledPocket)) {
            scratched = false;
            foul = true;
            shotScore = 0;
        }
        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;
        if (GameState.instance.playerScore >= 30) {
            if (GameState.instance.tournamentMode)
                endRound(2);
            GameState.instance.showWinMsg = true;
        }
        if (GameState.instance.computerScore >= 30)
            GameState.instance.showLoseMsg = true;

        int ballsLeft = 0;
        for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
            if (GameState.instance.balls[i].visible)
                ballsLeft++;
        }

        // At most one object ball left after a clean shot: set up the balls again
        if (ballsLeft <= 1 && !scratched && !foul) {
            int t = 1;
            int found = 1;
            int i = 1;
            while (i <= GameState.instance.balls.length - 1) {
                if (GameState.instance.balls[i].visible) {
                    found = i;
                    t = GameState.instance.balls[1].number;
                    GameState.instance.balls[1] = GameState.instance.balls[i];
                }
                i++;
            }

            // A ball at y 6784 or less is moved to 6016,11008. The cue ball follows the same y
            // rules as in scoreBreakShot.
            if (GameState.instance.balls[1].posY <= 6784L) {
                GameState.instance.balls[1].posX = 6016L;
                GameState.instance.balls[1].posY = 11008L;
            }
            if (GameState.instance.balls[0].posY <= 6784L || GameState.instance.balls[0].posY <= 12288L && GameState.instance.balls[0].posY >= 9728L) {
                GameState.instance.balls[0].posX = 6016L;
                GameState.instance.balls[0].posY = 16512L;
            }
            // The new ball in the found ball's slot takes ball 1's old number. Indices of 9 or more
            // are striped.
            GameState.instance.setupBalls(14, true);
            GameState.instance.balls[found].number = t;
            if (found >= 9)
                GameState.instance.balls[found].striped = true;
        }
        firstHitBall = -1;
    }

    // Only checks whether the cue ball left the table

    public static final void checkFirstShot() {
        penaltyDue = false;
        foul = false;
        shotScore = pocketedCount;
        // Only penaltyDue is set, and scratched is left as it was from the previous evaluation.
        if (!GameState.instance.balls[cueBallIndex].visible)
            penaltyDue = true;

    }

    // Each marked ball scores its own index

    public static final void scoreSimpleCount() {
        scratched = false;
        foul = false;
        penaltyDue = false;
        shotScore = 0;
        for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            if (BallTracker.pocketIndex[i] != -1)
                shotScore += i;
        }
        // A shot with no marked ball is a foul that is not a scratch.
        if (shotScore == 0) {
            foul = true;
            scratched = false;
        }
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            penaltyDue = true;
            foul = true;
            // Both sides pay the same 3-point penalty.
            if (GameState.instance.playerSide == 0)
                shotScore = -3;
            else
                shotScore = -3;
        }
        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;
        // Reaching 61 ends the game and sets gameState to 8.
        if (GameState.instance.playerSide == 0) {
            if (GameState.instance.playerScore >= 61) {
                if (GameState.instance.tournamentMode)
                    endRound(1);
                GameState.instance.showWinMsg = true;
                GameState.instance.gameState = 8;
                return;
            }
        } else if (GameState.instance.computerScore >= 61) {
            GameState.instance.showLoseMsg = true;
            GameState.instance.gameState = 8;
            return;
        }
    }

    // Marked balls score only when the lowest ball in play was hit first

    public static final void evaluateMinBallSimple() {
        int i;
        shotScore = 0;
        scratched = false;
        foul = false;
        penaltyDue = false;
        minBallIdx = -1;
        for (i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            if (BallTracker.pocketIndex[i] != -1)
                shotScore += i;
        }
        if (shotScore == 0) {
            foul = true;
            scratched = false;
        }
        // A cue penalty scores 0 and returns before any score is added. A scratch count of 2 ends
        // the game for the shooter's opponent.
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2) {
                    GameState.instance.showLoseMsg = true;
                    return;
                }
            } else if (GameState.instance.opponentScratches == 2) {
                GameState.instance.showWinMsg = true;
                return;
            }
            penaltyDue = true;
            foul = true;
            shotScore = 0;
            return;
        }
        for (i = 1; ; i++) {
            if (i > GameState.instance.balls.length - 1)
                return;
            if (GameState.instance.balls[i].visible || BallTracker.pocketIndex[i] != -1)
                break;
        }
        minBallIdx = i;
        System.out.println("min_ball_idx :" + minBallIdx);
        System.out.println("type game :" + GameState.instance.gameMode);
        // A wrong first hit discards the marked total before it is added.
        if (minBallIdx != firstHitBall)
        {
            scratched = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2) {
                    GameState.instance.showLoseMsg = true;
                    return;
                }
            } else if (GameState.instance.opponentScratches == 2) {
                GameState.instance.showWinMsg = true;
                return;
            }
            foul = true;
            shotScore = 0;
            return;
        }

        if (GameState.instance.playerSide == 0)
            GameState.instance.playerScore += shotScore;
        else
            GameState.instance.computerScore += shotScore;
        if (GameState.instance.playerSide == 0) {
            if (GameState.instance.playerScore >= 61) {
                if (GameState.instance.tournamentMode)
                    endRound(2);
                GameState.instance.showWinMsg = true;
                GameState.instance.gameState = 8;
                return;
            }
        } else if (GameState.instance.computerScore >= 61) {
            GameState.instance.showLoseMsg = true;
            GameState.instance.gameState = 8;
        }
    }

    // Marks 0 and 3 give a point to the player and the computer side

    public static final void collectMarkedBalls() {
        scratched = false;
        foul = false;
        shotScore = 0;
        penaltyDue = false;
        if (!GameState.instance.balls[cueBallIndex].visible) {
            shotScore = -1;
            scratched = true;
            penaltyDue = true;
            foul = true;
            return;
        }
        System.out.println("first_ball_hitted_by_bitok : " + firstHitBall);
        System.out.println(pocketedCount);
        int gotCount = 0;
        for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            // Mark 0 always credits playerScore and mark 3 always credits computerScore. gotCount
            // counts only the balls credited to the shooting side.
            if (BallTracker.pocketIndex[i] == 0) {
                BallTracker.pocketIndex[i] = -1;
                GameState.instance.playerScore++;
                if (GameState.instance.playerSide == 0)
                    gotCount++;
            }
            if (BallTracker.pocketIndex[i] == 3) {
                GameState.instance.computerScore++;
                BallTracker.pocketIndex[i] = -1;
                if (GameState.instance.playerSide == 1)
                    gotCount++;
            }
        }
        // placeBalls runs before the marks are wiped, so it still sees the credited balls as
        // cleared (-1) and any other marks unchanged.
        GameState.instance.placeBalls();
        for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            BallTracker.pocketIndex[i] = -1;
        }
        // Both win checks run. A shot that credits the shooter nothing is a foul.
        if (GameState.instance.playerScore >= 8) {
            if (GameState.instance.tournamentMode)
                endRound(1);
            GameState.instance.showWinMsg = true;
        }
        if (GameState.instance.computerScore >= 8)
            GameState.instance.showLoseMsg = true;
        shotScore = gotCount;
        if (gotCount == 0)
            foul = true;
        firstHitBall = -1;
    }

    // One point per marked ball that hit a cushion; the game ends when no ball is left

    public static final void scoreRemainingBalls() {
        scratched = false;
        foul = false;
        penaltyDue = false;
        shotScore = 0;
        for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
            // The first marked ball that hit no cushion stops scoring. The shot's -1 is applied
            // here, and the method returns without resetting firstHitBall.
            if (BallTracker.pocketIndex[i] != -1)
                if (!GameState.instance.balls[i].hitCushion) {
                    scratched = true;
                    foul = true;
                    if (!GameState.instance.balls[cueBallIndex].visible)
                        penaltyDue = true;
                    shotScore = -1;
                    if (GameState.instance.playerSide == 0)
                        GameState.instance.playerScore += shotScore;
                    else
                        GameState.instance.computerScore += shotScore;

                    return;
                } else
                    shotScore++;
        }

        // No ball pocketed cancels the cushion-ball points as a foul.
        if (pocketedCount == 0) {
            scratched = false;
            foul = true;
            shotScore = 0;
        }
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            shotScore = -1;
            penaltyDue = true;
            foul = true;
        }
        if (GameState.instance.playerSide == 0) {
            GameState.instance.playerScore += shotScore;
        } else
            GameState.instance.computerScore += shotScore;
        int ballsLeft = 0;
        for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
            if (GameState.instance.balls[i].visible)
                ballsLeft++;
        }
        // When no ball is on the table, the game ends, and a tie goes to the player.
        if (ballsLeft == 0) {
            if (GameState.instance.playerScore >= GameState.instance.computerScore) {
                if (GameState.instance.tournamentMode)
                    endRound(4);
                GameState.instance.showWinMsg = true;
            } else
                GameState.instance.showLoseMsg = true;
        }
        firstHitBall = -1;
    }

    // Ball 6 leaving the table ends the game

    public static final void evaluateMinBallStrict() {
        int i;
        scratched = false;
        foul = false;
        penaltyDue = false;
        minBallIdx = -1;
        // A cue ball off the table returns after the scratch-count check, so the first-hit and
        // ball 6 checks below only run with the cue ball on the table.
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            penaltyDue = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2) {
                    GameState.instance.showLoseMsg = true;
                    return;
                }
            } else if (GameState.instance.opponentScratches == 2) {
                if (GameState.instance.tournamentMode)
                    endRound(1);
                GameState.instance.showWinMsg = true;
                return;
            }
            foul = true;
            return;
        }
        for (i = 1; ; i++) {
            if (i > GameState.instance.balls.length - 1)
                return;
            if (GameState.instance.balls[i].visible || BallTracker.pocketIndex[i] != -1)
                break;
        }
        minBallIdx = i;
        System.out.println("min_ball_idx :" + minBallIdx);
        System.out.println("type game :" + GameState.instance.gameMode);
        if (minBallIdx != firstHitBall)
        {
            scratched = true;
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.playerScratches == 2) {
                    GameState.instance.showLoseMsg = true;
                    return;
                }
            } else if (GameState.instance.opponentScratches == 2) {
                endRound(0);
                GameState.instance.showWinMsg = true;
                return;
            }
            foul = true;
            return;
        }
        // A clear flag on ball 6 after a legal first hit ends the game in the shooter's favour.
        if (!GameState.instance.balls[6].visible) {
            if (GameState.instance.playerSide == 0) {
                if (GameState.instance.tournamentMode)
                    endRound(1);
                GameState.instance.showWinMsg = true;
            } else
                GameState.instance.showLoseMsg = true;
        } else if (pocketedCount == 0)
            foul = true;
    }

    // One point for pocketing the selected ball in its called pocket

    public static final void scoreHitTarget() {
        scratched = false;
        foul = false;
        shotScore = 0;
        penaltyDue = false;
        if (!GameState.instance.balls[cueBallIndex].visible) {
            scratched = true;
            foul = true;
            penaltyDue = true;
            shotScore = -1;
        } else if (GameState.instance.balls[GameState.instance.calledBall].pocket == GameState.instance.calledPocket
                && (GameState.instance.balls[GameState.instance.calledBall].hitCushion || GameState.instance.balls[GameState.instance.calledBall].collidedWith != cueBallIndex
                || firstHitBall != GameState.instance.calledBall)) {
            shotScore = 1;
            // Only the selected ball's mark is cleared.
            for (int i = 1; i <= BallTracker.pocketIndex.length - 1; i++) {
                if (i == GameState.instance.calledBall)
                    BallTracker.pocketIndex[i] = -1;
            }
        } else {
            foul = true;
            shotScore = 0;
        }
        // A sign change of the score marks the first ball off the table
        if (GameState.instance.playerSide == 0)
        {
            // A score and a shot delta of opposite signs mark one ball before the delta is
            // applied. For example, a score of 2 with a delta of -1 marks a ball; a score of 0
            // never does, whatever the delta.
            if (GameState.instance.playerScore < 0 && shotScore > 0 || GameState.instance.playerScore > 0 && shotScore < 0) {
                boolean otherStored = false;
                // The scan starts at ball 1, so an object ball off the table takes the mark and not
                // the cue ball. The otherStored flag limits this to the first match, and placeBalls
                // runs once, right after that mark.
                for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
                    if (!otherStored && !GameState.instance.balls[i].visible) {
                        otherStored = true;
                        BallTracker.pocketIndex[i] = 0;
                        GameState.instance.placeBalls();
                    }
                }
                GameState.instance.playerScore += shotScore;
            } else {
                GameState.instance.playerScore += shotScore;
            }
        } else if (GameState.instance.computerScore < 0 && shotScore > 0 || GameState.instance.computerScore > 0 && shotScore < 0) {
            boolean otherStored = false;
            for (int i = 1; i <= GameState.instance.balls.length - 1; i++) {
                if (!otherStored && !GameState.instance.balls[i].visible) {
                    otherStored = true;
                    BallTracker.pocketIndex[i] = 0;
                    GameState.instance.placeBalls();
                }
            }
            GameState.instance.computerScore += shotScore;
        } else {
            GameState.instance.computerScore += shotScore;
        }
        // Each return skips the reset of firstHitBall.
        if (GameState.instance.playerScore >= 8) {
            endRound(0);
            GameState.instance.showWinMsg = true;
            return;
        }
        if (GameState.instance.computerScore >= 8) {
            GameState.instance.showLoseMsg = true;
            return;
        }
        firstHitBall = -1;
    }

    /**
     * gameVar is added to the stored score of the current slot. The scores are loaded first so the
     * sum uses the saved value, then saved again.
     */
    public static final void endRound(int gameVar) {
        GameState.instance.loadHighScores();
        GameState.instance.placeholderName =
                GameState.instance.highScoreNames[GameState.instance.highScoreSlot];
        GameState.instance.currentScore =
                GameState.instance.highScoreScores[GameState.instance.highScoreSlot] + gameVar;
        GameState.instance.saveHighScores();
    }

    // True until the first rack shot has been scored
    public static boolean initialShot = true;
    // Group (0 = balls 1-7, 1 = balls 9-15) of each side; -1 until assigned
    public static int playerSideA = -1;
    /**
     * playerSideB always holds the opposite group of playerSideA once assigned.
     */
    public static int playerSideB = -1;
    // Set after a scratch; excuses the next shot that hits no ball
    public static boolean carryOverFoul = false;
    // Set when the group that decides the next step is cleared
    public static boolean pendingAdvance = false;
    // Cleared after the first cue-ball handling in scoreShotWithTransfer
    public static boolean firstShotPending = true;
    // Index of the first ball hit by the cue ball; -1 when none
    public static int firstHitBall;
}
