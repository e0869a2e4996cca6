/*
 * Keeps the top and bottom players' points against a win threshold fixed at construction, with
 * both starting at 0. Scoring adds one point to a side and clamps it at scoreToWin, and
 * isGameFinished reports when either side has reached that value.
 */
package com.dalsalix.pinkoespongoes;

public class Score {
    private int playerTopScore;
    private int playerBottomScore;
    private int scoreToWin;

    public Score(int scoreToWin) {
        this.scoreToWin = scoreToWin;
    }

    public void reset() {
        playerTopScore = 0;
        playerBottomScore = 0;

    }

    /**
     * Sets both scores as given without clamping; a value at or above scoreToWin makes
     * isGameFinished true.
     */
    public void setScore(int toppscore, int bottscore){
        playerTopScore = toppscore ;
        playerBottomScore = bottscore;
    }

    public void PlayerTopScored() {
        playerTopScore++;
        // With scoreToWin 5, a sixth point would make 6 and is clamped back to 5.
        if (playerTopScore > scoreToWin) {
            playerTopScore = scoreToWin;
        }
    }

    public void PlayerBottomScored() {
        playerBottomScore++;
        if (playerBottomScore > scoreToWin) {
            playerBottomScore = scoreToWin;

        }
    }

    public int getPlayerTopScore() {
        return playerTopScore;

    }

    public int getPlayerBottomScore() {
        return playerBottomScore;

    }

    public boolean isGameFinished() {
        return (playerTopScore >= scoreToWin||
        		playerBottomScore >= scoreToWin);

    }
}
