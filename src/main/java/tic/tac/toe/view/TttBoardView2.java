/*
 * Runs a 15-by-15 five-in-a-row board inside a single view: stones are drawn into an offscreen
 * bitmap, and white plays a human through a shallow minimax search. After the first layout, the
 * bitmap is created and a white stone is placed at (7, 8). After that, a tap on one cell starts a
 * background thread that places the human stone, runs computerMove and then clears searching.
 * computerMove and minimax write trial stones into the shared board array and undo them, scoring
 * positions with evaluateBoard, which rates each stone through scoreCell. Only placePiece draws,
 * and it posts invalidate so that onDraw, which just copies the bitmap, repaints on the UI thread.
 */
package tic.tac.toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import tic.tac.toe.Piece;
import tic.tac.toe.R;

public class TttBoardView2 extends View {


    public TttBoardView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBoard();
    }

    public TttBoardView2(Context context) {
        this(context, null);
    }

    public TttBoardView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Cell indexes of the finger-down point, from x and y; they are used as (row, col) in board
     * and placePiece.
     */
    private int touchDownX;
    private int touchDownY;

    private static final int BOARD_SIZE = 15;
    /**
     * The first index is the horizontal cell and the second the vertical one, matching how
     * onTouchEvent fills touchDownX and touchDownY and how placePiece turns row into an x pixel.
     */
    private Piece[][] board = new Piece[BOARD_SIZE][BOARD_SIZE];
    private int[][][] blackScores = new int[BOARD_SIZE][BOARD_SIZE][4];
    private int[][][] whiteScores = new int[BOARD_SIZE][BOARD_SIZE][4];
    /**
     * Holds every stone drawn so far; onDraw only copies it, so stones are never redrawn from
     * board.
     */
    private Bitmap buffer;
    private Canvas canvas;
    private float cellSize;
    private Paint paint;
    /**
     * Colour of the stone the next placePiece will draw; each successful placePiece flips it.
     */
    private boolean blackTurn = true;
    /**
     * True while a tap's search thread runs; taps are ignored until it ends.
     */
    private volatile boolean searching;
    private int[] lineCache = new int[5];
    private String tag = "TttBoardView";

    private void initBoard() {
        // getWidth() is still 0 here; onMeasure sets the value actually used.
        cellSize = getWidth() / (float) BOARD_SIZE;
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // 注册一个宽高有值的监听器
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(buffer);

                // Clearing the flag makes the opening stone white; placePiece then flips it to
                // true, so the human plays black.
                blackTurn = false;
                placePiece(7, 8);

                // 移除监听器
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The search and the scoring both test cells with isEmpty, so every cell must start as
        // Piece.EMPTY.
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                board[i][j] = Piece.EMPTY;
            }
        }

        for (int i = 0; i < 5; i++) {
            lineCache[i] = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width is used, so the view is square and cellSize is width / 15; for example,
        // 1050 pixels gives 70.
        setMeasuredDimension(width, width);
        cellSize = width / (float) BOARD_SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the worker thread runs, every event is swallowed, including ACTION_DOWN.
        if (searching) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) (event.getX() / cellSize);
                touchDownY = (int) (event.getY() / cellSize);
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) (event.getX() / cellSize);
                int upY = (int) (event.getY() / cellSize);
                // A move starts only when both ends of the tap hit the same cell and that cell is
                // empty.
                if (upX == touchDownX && upY == touchDownY && board[touchDownX][touchDownY].isEmpty()) {
                    // The flag is set on the UI thread before the thread starts, so a second tap
                    // cannot launch another search; it is volatile so the UI thread sees the
                    // worker's reset.
                    searching = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both calls run on the worker thread, writing board and canvas there;
                            // placePiece posts the redraw back to the UI thread.
                            playHumanMove();
                            computerMove();
                            searching = false;
                        }
                    }).start();
                }
                break;
        }
        return true;
    }

    private void playHumanMove() {
        placePiece(touchDownX, touchDownY);
        blackTurn = true;
    }

    private void placePiece(int row, int col) {
        // An occupied cell only logs, and blackTurn is left unflipped.
        if (board[row][col].isEmpty()) {
            if (blackTurn) {
                paint.setColor(Color.BLACK);
                board[row][col] = Piece.BLACK;
            } else {
                paint.setColor(Color.WHITE);
                board[row][col] = Piece.WHITE;
            }

            // The centre comes from row for x and col for y, with a radius of 0.4 cell; with a
            // 70-pixel cell, (7, 8) gives centre (525, 595) and radius 28.
            canvas.drawCircle((row + 0.5f) * cellSize, (col + 0.5f) * cellSize, cellSize * 0.4f, paint);
            blackTurn = !blackTurn;
            canvas.drawCircle((row + 0.5f) * cellSize, (col + 0.5f) * cellSize, cellSize * 0.4f, paint);
            post(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Causes the Runnable to be added to the message queue.
                     * The runnable will be run on the user interface thread.
                     */
                    invalidate();
                }
            });

        } else {
            Log.i("MainActivity", "PlayChess:" + row + " " + col);
        }
    }

    /**
     * Tries every empty cell for white and plays the one with the best search score.
     */
    private void computerMove() {
        // alpha carries the previous cell's result into the next call. beta holds the best score
        // so far, starting below any score, so the first empty cell is kept until one scores
        // higher.
        int alpha = Integer.MIN_VALUE;
        // With level 2, each trial white stone is followed by every black reply and then every
        // white answer before evaluation.
        int level = 2;
        boolean isMax = true;
        // If no cell is empty these stay at (0, 0), and placePiece on that occupied cell only
        // logs.
        int bestx = 0;
        int besty = 0;
        int beta = Integer.MIN_VALUE;
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                if (board[i][j].isEmpty()) {
                    // The trial stone goes into the shared board and is removed again right after
                    // the search, so board ends the loop unchanged.
                    board[i][j] = Piece.WHITE;
                    Log.i(tag, "computerPlayChess: " + i + " " + j);
                    // Black replies to the trial white stone, so the search starts on the isMax
                    // side, from a cleared flag.
                    searchedDepth[level - 1] = false;
                    alpha = minimax(level, alpha, isMax);
                    Log.i(tag, "computerPlayChess: " + i + " " + j + " " + alpha);
                    board[i][j] = Piece.EMPTY;
                    // The comparison is strict, so on a tie the earliest empty cell in i-then-j
                    // order is kept.
                    if (alpha > beta) {
                        beta = alpha;
                        bestx = i;
                        besty = j;
                    }
                }
            }
        }
        // Forces the stone to be white whatever the human move left in blackTurn.
        blackTurn = false;
        placePiece(bestx, besty);


    }

    /**
     * One flag per level at index level - 1, so level may not exceed 2. A flag is cleared before
     * each call at its level, so every node starts from MAX_VALUE or MIN_VALUE.
     */
    boolean[] searchedDepth = new boolean[]{false, false};

    /**
     * Tries every empty cell for black when isMax is true and for white otherwise, recursing level
     * plies and returning a score from white's side; alpha is the bound handed down by the caller.
     */
    private int minimax(int level, int alpha, boolean isMax) {
        if (level <= 0) {
            // At the leaf, isMax tells evaluateBoard which side moves next.
            return evaluateBoard(isMax);
        }

        int val;
        if (searchedDepth[level - 1]) {
            // 这一层已经搜索过，直接沿用传入的值
            val = alpha;
        } else {
            // 如果还没有搜索到下一层
            if (isMax) {
                // isMax为true的话，表示是黑棋走，把val设置为MAX_VALUE;
                val = Integer.MAX_VALUE;
            } else {
                // 否则，表示是白棋走，把val设置为MIN_VALUE;
                val = Integer.MIN_VALUE;
            }
            // 表示这一層已经搜索過了。
            searchedDepth[level - 1] = true;
        }

        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {

                if (board[i][j].isEmpty()) {
                    if (isMax) {
                        board[i][j] = Piece.BLACK;
                    } else {
                        board[i][j] = Piece.WHITE;
                    }
                    if (level > 1) {
                        // Clears the child level's flag, so each child call starts from its own
                        // extreme value.
                        searchedDepth[level - 2] = false;
                    }
                    // The child receives this node's running value as its bound, so a child can
                    // stop early once it cannot improve on this node.
                    int score = minimax(level - 1, val, !isMax);
                    // The trial stone is removed before the checks below, so both early returns
                    // leave board unchanged.
                    board[i][j] = Piece.EMPTY;

                    // At black's node, a score at or below the caller's bound returns at once;
                    // otherwise the lowest score is kept. For example, with alpha 5, a first reply
                    // scoring 3 returns 3 without trying the other cells.
                    if (isMax) {
                        if (i <= 1 && j <= 1) {
                            Log.i(tag, "val: " + score);
                        }

                        if (score <= alpha) {
                            Log.i(tag, "return alpha: " + alpha);

                            return score;
                        } else if (score < val) {
                            val = score;
                        }

                    } else {
                        // White's node mirrors this: a score at or above the bound returns at
                        // once, and otherwise the highest score is kept.
                        if (score >= alpha) {
                            Log.i(tag, "return beta: " + alpha);
                            return score;
                        } else if (score > val) {
                            val = score;
                        }
                    }

                }
            }
        }
        Log.i(tag, "return evaluation: " + alpha);

        // With no empty cell the loop never runs, and the starting extreme (MAX_VALUE for black,
        // MIN_VALUE for white) is returned.
        return val;
    }


    /**
     * Scores the position for white from the best scoreCell rating among white stones and among
     * black stones; when a colour has no stone on the board, its best stays 0. isMax true means
     * black moves next.
     */
    private int evaluateBoard(boolean isMax) {

        //blackScore表示黑子中的最高得分,whiteScore表示白子中的最高得分
        int blackScore = 0;
        int whiteScore = 0;
        // Every cell is scanned, so each call runs scoreCell once per stone on the board.
        for (int i = 0; i < BOARD_SIZE; i++) {
            for (int j = 0; j < BOARD_SIZE; j++) {
                if (board[i][j].isWhite()) {
                    // 如果是白棋，则评估白棋的得分
                    int score = scoreCell(i, j);
                    if (score > whiteScore) {
                        whiteScore = score;
                    }
                } else if (board[i][j].isBlack()) {
                    int score = scoreCell(i, j);
                    if (score > blackScore) {
                        blackScore = score;
                    }
                }
            }
        }

        // Combine both sides' best pattern ratings into one score for white
        if (isMax) {
            // Black to move. A black 6, 8, 10 or 12 to 14 sets white's score to -14 against a
            // white 7, 9 or 11, and to -99 otherwise, unless white has 99 or 100. A black 7, 9, 11,
            // 99 or 100 leaves white 100 only if it already holds 100, and -100 otherwise.
            switch (blackScore) {
                case 6:
                case 8:
                case 10:
                case 12:
                case 13:
                case 14:
                    switch (whiteScore) {
                        case 7:
                        case 9:
                        case 11:
                            whiteScore = -14;
                            break;
                        case 99:
                        case 100:
                            break;
                        default:
                            whiteScore = -99;
                            break;
                    }
                    break;
                case 7:
                case 9:
                case 11:
                case 99:
                case 100:
                    if (whiteScore == 100) {
                        whiteScore = 100;
                    } else {
                        whiteScore = -100;
                    }
                    break;
                default:
                    break;
            }
        }
        // 如果是敌方走的话
        else {
            // White to move. A white 6, 8, 10 or 12 to 14 stays as it is against a black 7, 9 or
            // 11, becomes minus black's score against 99 or 100, and becomes 99 otherwise. A white
            // 7, 9, 11 or 99 becomes -100 if black has 100 and 100 otherwise. Any other white
            // score becomes minus black's score when black is above 6.
            switch (whiteScore) {
                case 6:
                case 8:
                case 10:
                case 12:
                case 13:
                case 14:
                    switch (blackScore) {
                        case 7:
                        case 9:
                        case 11:
                            break;
                        case 99:
                        case 100:
                            whiteScore = -blackScore;
                            break;
                        default:
                            whiteScore = 99;
                            break;
                    }
                    break;
                case 7:
                case 9:
                case 11:
                case 99:
                    if (blackScore == 100) {
                        whiteScore = -100;
                    } else {
                        whiteScore = 100;
                    }
                    break;
                default:
                    if (blackScore > 6)
                        whiteScore = -blackScore;
                    break;
            }
        }
        return whiteScore;
    }


    /**
     * Rates the line patterns through the given stone in all four directions.
     * Returns 100 or 99 for winning patterns, otherwise a small rating.
     */
    private int scoreCell(int start_x, int start_y) {

        // All pattern checks below are relative to this stone's colour.
        boolean black = board[start_x][start_y].isBlack();
        // Best tier reached in each direction: 1, 8, 64, 512, 4096 or 32768.
        int[] direction_score = new int[4];
        // 以该子为中心的九格，记录是否为己方棋子
        boolean[] rule_5 = new boolean[9];
        rule_5[4] = true;
        // 四个方向
        for (int d = 0; d < 4; d++) {
            // 每侧连续的非敌方格子数
            int right_count = 0, left_count = 0;
            // Each side extends up to four cells and stops at the board edge or at the first cell
            // where isOpposite(black) is true; a count equals i only while every nearer cell was
            // reached.
            for (int i = 1; i <= 4; i++) {
                // Direction 0 steps along the second index, 1 along the first, 2 along the
                // diagonal where both indexes grow, and 3 along the one where the first index
                // falls as the second grows.
                switch (d) {
                    case 0:
                        if (left_count == i - 1 && start_y - i >= 0 && !board[start_x][start_y - i].isOpposite(black)) {
                            rule_5[4 - i] = board[start_x][start_y - i].isOwn(black);
                            left_count = i;
                        }
                        if (right_count == i - 1 && start_y + i < BOARD_SIZE && !board[start_x][start_y + i].isOpposite(black)) {
                            rule_5[4 + i] = board[start_x][start_y + i].isOwn(black);
                            right_count = i;
                        }
                        break;
                    case 1:
                        if (left_count == i - 1 && start_x - i >= 0 && !board[start_x - i][start_y].isOpposite(black)) {
                            rule_5[4 - i] = board[start_x - i][start_y].isOwn(black);
                            left_count = i;
                        }
                        if (right_count == i - 1 && start_x + i < BOARD_SIZE && !board[start_x + i][start_y].isOpposite(black)) {
                            rule_5[4 + i] = board[start_x + i][start_y].isOwn(black);
                            right_count = i;
                        }
                        break;
                    case 2:
                        if (left_count == i - 1 && start_y - i >= 0 && start_x - i >= 0 && !board[start_x - i][start_y - i].isOpposite(black)) {
                            rule_5[4 - i] = board[start_x - i][start_y - i].isOwn(black);
                            left_count = i;
                        }
                        if (right_count == i - 1 && start_y + i < BOARD_SIZE && start_x + i < BOARD_SIZE && !board[start_x + i][start_y + i].isOpposite(black)) {
                            rule_5[4 + i] = board[start_x + i][start_y + i].isOwn(black);
                            right_count = i;
                        }
                        break;
                    case 3:
                        if (left_count == i - 1 && start_y - i >= 0 && start_x + i < BOARD_SIZE && !board[start_x + i][start_y - i].isOpposite(black)) {
                            rule_5[4 - i] = board[start_x + i][start_y - i].isOwn(black);
                            left_count = i;
                        }
                        if (right_count == i - 1 && start_y + i < BOARD_SIZE && start_x - i >= 0 && !board[start_x - i][start_y + i].isOpposite(black)) {
                            rule_5[4 + i] = board[start_x - i][start_y + i].isOwn(black);
                            right_count = i;
                        }
                        break;
                    default:
                        break;
                }
            }

            // With fewer than four reachable cells besides this stone, no five-cell line fits, so
            // the direction gets rating 1.
            if (right_count + left_count >= 4) {

                // Counts own stones in the first five-cell window, which starts at the leftmost
                // reachable cell; for example, left_count 2 puts that window over indexes 2 to 6.
                int help_count = 0;
                for (int i = 0; i < 5; i++) {
                    if (rule_5[4 - left_count + i])
                        help_count++;
                }

                // 遍历五连窗口
                for (int i = 0; i < right_count + left_count - 3; i++) {
                    int check_x = 4 - left_count + i;

                    // 判断六连子
                    boolean flg_6_c = right_count + left_count + 1 - i >= 6;

                    if (help_count == 5) {
                        return 100;
                    }

                    // Taken when the window's first cell is not own and a sixth cell exists;
                    // leaving that cell lowers nothing, so the count only grows when the incoming
                    // cell is own.
                    if (!rule_5[check_x] && flg_6_c) {
                        switch (help_count) {
                            case 1:
                                if (direction_score[d] < 64)
                                    direction_score[d] = 64;
                                break;
                            case 2:
                                if (direction_score[d] < 512)
                                    direction_score[d] = 512;
                                break;
                            case 3:
                                // A three here, combined with an earlier direction that already
                                // reached 32768, returns 99 at once.
                                for (int g = 0; g < d; g++) {
                                    if (direction_score[g] >= 32768)
                                        return 99;
                                }
                                if (direction_score[d] < 4096)
                                    direction_score[d] = 4096;
                                break;
                            case 4:
                                // Four own stones with an own cell right after the window returns
                                // 100, and 99 otherwise.
                                return rule_5[check_x + 5] ? 100 : 99;
                            default:
                                break;
                        }

                        if (rule_5[check_x + 5])
                            help_count++;
                    } else {
                        // For the slide to the next window, the count is kept when a sixth cell
                        // exists and is own, and is lowered by one otherwise.
                        switch (help_count) {
                            case 1:
                                if (direction_score[d] < 8)
                                    direction_score[d] = 8;
                                break;
                            case 2:
                                if (direction_score[d] < 64)
                                    direction_score[d] = 64;
                                break;
                            case 3:
                                if (direction_score[d] < 512)
                                    direction_score[d] = 512;
                                break;
                            case 4:
                                // A four here, combined with an earlier direction at 4096 or
                                // above, returns 99 at once.
                                for (int g = 0; g < d; g++) {
                                    if (direction_score[g] >= 4096)
                                        return 99;
                                }
                                direction_score[d] = 32768;
                                break;
                            default:
                                break;
                        }

                        if (!(flg_6_c && rule_5[check_x + 5]))
                            help_count--;
                    }
                }
            } else {
                direction_score[d] = 1;
            }
        }

        // Collapses the four tiers into a small rating from how many directions reach each tier;
        // each count takes three bits of the total. For example, 32768 + 512 = 33280 counts one
        // 512 and gives 9, while 32768 + 64 gives 7.
        int total = direction_score[0] + direction_score[1] + direction_score[2] + direction_score[3];
        int result;
        if (total > 32768) {
            int bits = (total >> 9) & 7;
            result = bits > 1 ? 11 : bits == 1 ? 9 : 7;
        } else if (total > 4096) {
            // For example, 4096 + 512 = 4608 counts one 4096 and one 512 and gives 8.
            int bits = (total >> 12) & 7;
            if (bits > 2) {
                result = 14;
            } else if (bits == 2) {
                // For example, 4096 * 2 + 512 = 8704: bits 12 and up give 2 and bits 9 to 11 give
                // 1, so the rating is 13.
                result = ((total >> 9) & 7) > 0 ? 13 : 12;
            } else {
                int lowBits = (total >> 9) & 7;
                result = lowBits > 1 ? 10 : lowBits == 1 ? 8 : 6;
            }
        } else if (total > 512) {
            // For example, 512 * 2 + 8 + 8 = 1040 counts two 512s and gives 4.
            int bits = (total >> 9) & 7;
            result = bits > 2 ? 5 : bits == 2 ? 4 : 3;
        } else if (total > 64) {
            // For example, 64 * 3 + 1 = 193 counts three 64s and gives 1.
            int bits = (total >> 6) & 7;
            result = bits == 4 ? 2 : bits == 3 ? 1 : bits == 2 ? 0 : -1;
        } else {
            // For example, four blocked directions total 4 and give -3, while 8 + 1 + 1 + 1 = 11
            // gives -2.
            result = total > 8 ? -2 : -3;
        }
        return result;
    }
}
