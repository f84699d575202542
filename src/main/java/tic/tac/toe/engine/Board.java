/*
 * Game engine for a size-by-size board where winCount pieces in a row win; black (index 0) is the
 * player's side and white (index 1) the computer's. Every winnable line is keyed by its first cell
 * and one of four directions. placePiece updates each side's piece count and score for the lines
 * through a new piece and detects wins and draws. computerMove and openingMove then choose white's
 * cell from per-cell score sums built by cellScores.
 */
package tic.tac.toe.engine;

import android.util.Log;

import java.util.Random;

import tic.tac.toe.Piece;

public class Board {
    public interface BoardListener {
        public void onWinLine(Piece winner, int x1, int y1, int x2, int y2);
    }

    private Piece[][] cells;
    private int size;
    private int winCount;
    private boolean[][][][] lineOpen;
    /**
     * Indexed [player][direction][originX][originY]: SCORES[player*5+count] while that player can
     * still complete the line, and 0 once it cannot. Origins that start no full line stay 0.
     */
    private int[][][][] lineScore;
    private int[][][][] lineCount;
    /**
     * Live (player, line) pairs; it starts at two per line, and 0 means a draw.
     */
    private int openLines;
    /**
     * Indices 0-4 score a black line by its black count, 5-9 a white line, and 10 a dead line. For
     * counts above 0 white's values are higher, so attacking outweighs blocking. The index
     * player*5+count stays in range only for winCount up to 5.
     */
    private static int[] SCORES = {7, 15, 400, 18000, 100000, 7, 35, 800, 150000, 800000, 0};
    private BoardListener listener;
    private int level;

    public Board(int size, int winCount) {
        this.size = size;
        this.winCount = winCount;
        allocateArrays();
        initLines();
    }

    private void allocateArrays() {
        lineOpen = new boolean[2][size][size][winCount * 4];
        lineScore = new int[2][4][size][size];
        lineCount = new int[2][4][size][size];
        cells = new Piece[size][size];
    }

    private void initLines() {
        openLines = 0;
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                for (int direction = 0; direction < 4; direction++) {
                    // The line must fit on the board: direction 0 runs along y, 1 along x, 2 along
                    // the diagonal, and 3 along the anti-diagonal from (x+winCount-1, y). With
                    // size 3 and winCount 3 that gives 3+3+1+1 = 8 lines, so openLines starts at
                    // 16.
                    if ((direction == 0 || x < size - winCount + 1) && (direction == 1 || y < size - winCount + 1)) {
                        for (int k = 0; k < winCount; k++) {
                            int xx = 0, yy = 0;
                            switch (direction) {
                                case 0:
                                    xx = x;
                                    yy = y + k;
                                    break;
                                case 1:
                                    xx = x + k;
                                    yy = y;
                                    break;
                                case 2:
                                    xx = x + k;
                                    yy = y + k;
                                    lineOpen[0][x + k][y + k][winCount * 2 + k] = true;
                                    lineOpen[1][x + k][y + k][winCount * 2 + k] = true;
                                    break;
                                case 3:
                                    xx = x + winCount - 1 - k;
                                    yy = y + k;
                                    break;
                            }
                            lineOpen[0][xx][yy][winCount * direction + k] = true;
                            lineOpen[1][xx][yy][winCount * direction + k] = true;
                        }
                        lineScore[0][direction][x][y] = SCORES[0];
                        lineScore[1][direction][x][y] = SCORES[0];
                        openLines++;
                        openLines++;
                    }
                }
                cells[x][y] = Piece.EMPTY;
            }
        }
    }

    /**
     * Returns true when this move wins or leaves no winnable line. An occupied cell is left
     * unchanged, though the draw check still runs.
     */
    public boolean placePiece(int x, int y, boolean black) {
        Log.i("T", "updateGrade: " + x + " " + y + " " + black);
        int player = black ? 0 : 1, opposite = black ? 1 : 0;
        boolean end = false;
        if (cells[x][y].isEmpty()) {
            cells[x][y] = black ? Piece.BLACK : Piece.WHITE;
            for (int direction = 0; direction < 4; direction++) {
                // Stepping back k cells gives the origin of the line that holds (x,y) at offset k,
                // inverting the cell formulas in initLines.
                for (int k = 0; k < winCount; k++) {
                    int xx = 0, yy = 0;
                    switch (direction) {
                        case 0:
                            xx = x;
                            yy = y - k;
                            break;
                        case 1:
                            xx = x - k;
                            yy = y;
                            break;
                        case 2:
                            xx = x - k;
                            yy = y - k;
                            break;
                        case 3:
                            xx = x + k + 1 - winCount;
                            yy = y - k;
                            break;
                    }
                    // Origins that start no real line have score 0 for both players, so the
                    // branches below change nothing for them, and their counts stay below
                    // winCount.
                    if (xx < 0 || yy < 0)
                        continue;
                    lineCount[player][direction][xx][yy]++;
                    if (lineCount[player][direction][xx][yy] == winCount) {
                        end = true;
                        if (listener != null) {
                            int xx1 = 0, yy1 = 0;
                            switch (direction) {
                                case 0:
                                    xx1 = xx;
                                    yy1 = yy + winCount - 1;
                                    break;
                                case 1:
                                    xx1 = xx + winCount - 1;
                                    yy1 = yy;
                                    break;
                                case 2:
                                    xx1 = xx + winCount - 1;
                                    yy1 = yy + winCount - 1;
                                    break;
                                // The anti-diagonal is reported from (xx, yy+winCount-1) to
                                // (xx+winCount-1, yy).
                                case 3:
                                    xx1 = xx + winCount - 1;
                                    yy1 = yy;
                                    yy = yy + winCount - 1;
                                    break;
                            }
                            listener.onWinLine(black ? Piece.BLACK : Piece.WHITE, xx, yy, xx1, yy1);
                        }
                        return true;
                    }
                    if (lineScore[player][direction][xx][yy] == SCORES[10]) {
                        if (lineScore[opposite][direction][xx][yy] != SCORES[10]) {
                            openLines--;
                            lineScore[opposite][direction][xx][yy] = SCORES[10];
                        }
                    } else {
                        // An opponent piece in the line means the mover can never fill it.
                        // Otherwise the score follows the count: for example, white's second piece
                        // in a clean line gives SCORES[1*5+2] = 800. Either way, the opponent
                        // loses the line.
                        if (lineCount[opposite][direction][xx][yy] > 0) {
                            if (lineScore[player][direction][xx][yy] != SCORES[10]) {
                                lineScore[player][direction][xx][yy] = SCORES[10];
                                openLines--;
                            }
                        } else {
                            lineScore[player][direction][xx][yy] = SCORES[player * 5 + lineCount[player][direction][xx][yy]];
                        }
                        if (lineScore[opposite][direction][xx][yy] != SCORES[10]) {
                            lineScore[opposite][direction][xx][yy] = SCORES[10];
                            openLines--;
                        }
                        lineOpen[opposite][x][y][winCount * direction + k] = false;
                    }
                }
            }
        }
        if (openLines == 0) {
            end = true;
            if (listener != null) {
                listener.onWinLine(Piece.EMPTY, 0, 0, 0, 0);
            }
        }
        return end;
    }

    /**
     * Returns {black, white} sums of lineScore over the lines through (x,y) that either player
     * flags. Dead lines add 0, so index 0 measures the value of blocking here and index 1 the
     * value of attacking.
     */
    private int[] cellScores(int x, int y) {
        int[] points = new int[]{0, 0};
        for (int direction = 0; direction < 4; direction++) {
            for (int k = 0; k < winCount; k++) {
                if (lineOpen[0][x][y][winCount * direction + k] || lineOpen[1][x][y][winCount * direction + k]) {
                    int xx = 0, yy = 0;
                    switch (direction) {
                        case 0:
                            xx = x;
                            yy = y - k;
                            break;
                        case 1:
                            xx = x - k;
                            yy = y;
                            break;
                        case 2:
                            xx = x - k;
                            yy = y - k;
                            break;
                        case 3:
                            xx = x + k + 1 - winCount;
                            yy = y - k;
                            break;
                    }
                    points[0] += lineScore[0][direction][xx][yy];
                    points[1] += lineScore[1][direction][xx][yy];
                }
            }
        }
        return points;
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    /**
     * Places white's first piece. Each coordinate starts at the center and steps one cell toward
     * the edge for each failed base-8 digit of r. pr then mirrors the result into a random
     * quadrant.
     */
    public int[] openingMove() {
        int r = new Random().nextInt(Integer.MAX_VALUE), pr = new Random().nextInt(4);
        int x = 0, y = 0, digitsLeft = 10;
        int borderDistance = (size + 1) / 2;
        // Each base-8 digit of r decides whether to stop at the current distance from the border
        for (int i = 0; i < borderDistance - 1; i++) {
            int digit = r % 8;
            r /= 8;
            digitsLeft--;
            // Levels 0, 1 and 2 give chance 4, 2 and 1, so a digit 0-7 passes with probability
            // 1/2, 3/4 or 7/8. With size 3 only i = 0 runs: a pass gives the center index 1, and a
            // fail leaves the border index 0.
            int chance = (int) Math.pow(2, 2 - level);
            if (digit / chance != 0) {
                x = borderDistance - 1 - i;
                break;
            } else if (i == borderDistance - 2) {
                break;
            }
        }
        for (int i = 0; i < borderDistance - 1; i++) {
            int digit = r % 8;
            r /= 8;
            // A 31-bit r holds ten whole base-8 digits; a fresh r replaces it once they are used
            // up.
            if (--digitsLeft == 0) {
                r = new Random().nextInt(Integer.MAX_VALUE);
                digitsLeft = 10;
            }
            int chance = (int) Math.pow(2, 2 - level);
            if (digit / chance != 0) {
                y = borderDistance - 1 - i;
                break;
            } else if (i == borderDistance - 2) {
                break;
            }
        }
        if (pr / 2 != 0)
            x = size - 1 - x;
        if (pr % 2 != 0)
            y = size - 1 - y;
        placePiece(x, y, false);
        return new int[]{x, y};
    }

    public boolean isEmpty(int x, int y) {
        return cells[x][y].isEmpty();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Places the player's black piece and returns null if that ends the game. Otherwise it places
     * white's reply and returns that cell.
     */
    public int[] computerMove(int x1, int y1) {
        if (placePiece(x1, y1, true)) {
            Log.i("T", "computerTurn: gameover");
            return null;
        } else {
            int[] pm = new int[]{0, 0};
            int[] xm = new int[]{0, 0}, ym = new int[]{0, 0};
            // Index 0 tracks the best black sum (blocking) and index 1 the best white sum
            // (attacking). On ties, strict < keeps the first cell in x-then-y order.
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (cells[x][y].isEmpty()) {
                        int[] s = cellScores(x, y);
                        if (pm[0] < s[0]) {
                            pm[0] = s[0];
                            xm[0] = x;
                            ym[0] = y;
                        }
                        if (pm[1] < s[1]) {
                            pm[1] = s[1];
                            xm[1] = x;
                            ym[1] = y;
                        }
                    }
                }
            }
            int r = new Random().nextInt(Integer.MAX_VALUE);

            // SCORES[winCount+4] is the value of one white line with winCount-1 pieces, and a sum
            // is at least each of its terms. So pm[1] below it means white has no winning cell,
            // and SCORES[winCount-1] does the same for black. Level 1 then moves randomly if black
            // has no such threat; level 0 does so half the time.
            if ((size == 3 || size == 4) && pm[1] < SCORES[winCount + 5 - 1]
                    && (level == 1 && pm[0] < SCORES[winCount - 1] || level == 0 && r % 2 == 0)) {
                int[] s = randomEmptyCell();
                if (s != null) {
                    placePiece(s[0], s[1], false);
                    return s;
                }
            }

            // On 5x5, a random move comes with chance 1/3 at level 0 or 1/5 at level 1, unless
            // both best sums reach their winning-line values.
            if (size == 5 && level != 2 && (pm[1] < SCORES[winCount + 5 - 1] || pm[0] < SCORES[winCount - 1]) && r % (level * 2 + 3) == 0) {
                int[] s = randomEmptyCell();
                if (s != null) {
                    placePiece(s[0], s[1], false);
                    return s;
                }
            }

            int x, y;

            // Blocking can be chosen only on level 2, on 5x5 or 6x6, or when black's best sum
            // reaches SCORES[winCount-2] (15 for winCount 3). Even then it is chosen only if its
            // sum is strictly higher.
            if (level == 2 ||
                    pm[0] >= SCORES[winCount - 2] ||
                    size == 5 || size == 6) {
                if (pm[0] > pm[1]) {
                    x = xm[0];
                    y = ym[0];
                } else {
                    x = xm[1];
                    y = ym[1];
                }
            } else {
                x = xm[1];
                y = ym[1];
            }

            placePiece(x, y, false);
            return new int[]{x, y};
        }
    }

    /**
     * Counts the empty cells, then walks them in x-then-y order to the one at a random index below
     * that count.
     */
    private int[] randomEmptyCell() {
        int count = 0;
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                count = cells[x][y].isEmpty() ? count + 1 : count;
        int z = new Random().nextInt(Integer.MAX_VALUE) % count;
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                if (cells[x][y].isEmpty())
                    if (z == 0)
                        return new int[]{x, y};
                    else
                        z--;
        return null;
    }
}
