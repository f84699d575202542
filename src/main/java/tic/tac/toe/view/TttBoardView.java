/*
 * Builds a square board from three stacked child layers (background grid, a main layer of finished
 * stones, and a temp layer that animates placements) and turns taps into moves on a Board engine.
 * A tap counts only when finger down and finger up land in the same empty cell, and playAt then
 * animates the stone and, in machine mode, asks the engine for a reply. When the temp layer
 * reports an animation end, the animated bitmap is copied onto the main layer, the temp canvas is
 * reset and input may unlock. startGame or restartGame must run before any touch, because they
 * create the engine that onTouchEvent queries.
 */
package tic.tac.toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import tic.tac.toe.Piece;
import callback.GameListener;
import tic.tac.toe.engine.Board;

public class TttBoardView extends FrameLayout implements Board.BoardListener, BoardTempView.AnimationEndListener {

    private BoardBackgroundView backgroundBoard;
    private BoardMainView mainBoard;
    private BoardTempView tempBoard;
    /**
     * Null until startGame or restartGame runs; each of them replaces it with a fresh Board wired
     * back to this view.
     */
    private Board engine;
    /**
     * Pixel size of one cell; dividing a touch coordinate by it gives the cell index.
     */
    private float cellSize;

    private boolean automaticMode = true;
    private boolean blackTurn;
    private Piece lastPiece = null;
    /**
     * Cleared when a move starts and set again in onAnimationEnd, or by startGame and restartGame.
     */
    private boolean inputEnabled = true;
    /**
     * Set at the end of a playAt call made after onWinLine has stored a winner; while it is true
     * playAt does nothing, until startGame or restartGame clears it.
     */
    private boolean animating = false;
    private int touchDownX;
    private int touchDownY;

    public TttBoardView(Context context) {
        this(context, null);
    }

    public TttBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TttBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mainBoard      = new BoardMainView(getContext());
        tempBoard       = new BoardTempView(getContext());
        backgroundBoard = new BoardBackgroundView(getContext());

        // Every layer fills the frame, so all three cover the same square and share one cell grid.
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT);


        backgroundBoard.setLayoutParams(layoutParams);
        mainBoard.setLayoutParams(layoutParams);
        tempBoard.setLayoutParams(layoutParams);
        tempBoard.setListener(this);

        // FrameLayout draws children in the order they are added, so the temp layer sits above the
        // main layer and both sit above the background.
        addView(backgroundBoard);
        addView(mainBoard);
        addView(tempBoard);
        // getWidth() is still 0 during construction, so startGame and restartGame recompute this
        // from the width at the time they are called.
        cellSize = getWidth() / 3f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side wins, so a 1080 by 1500 spec measures as 1080 by 1080.
        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: with a 1080-pixel width and 3 cells, cellSize is 360, so x = 500 maps
                // to column 1.
                touchDownX = (int)(event.getX() / cellSize);
                touchDownY = (int)(event.getY() / cellSize);
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int)(event.getX() / cellSize);
                int upY = (int)(event.getY() / cellSize);
                // The engine takes (row, column), that is (y, x); a drag that ends in another cell
                // is ignored.
                if (upX == touchDownX && upY == touchDownY && engine.isEmpty(touchDownY, touchDownX)) {
                    playAt(touchDownY, touchDownX);
                }
                break;
        }
        // Consuming ACTION_DOWN is what makes the matching ACTION_UP reach this view.
        return true;
    }

    private void playAt(int row, int col) {
        if (inputEnabled && !animating) {
            inputEnabled = false;

            // In machine mode the human always plays the true colour and the engine's reply the
            // false one. Input comes back in onAnimationEnd.
            if (automaticMode) {
                // In machine mode the human stone always uses true, whatever blackTurn holds.
                tempBoard.animatePlacement(true, row, col);
                int[] computerMove = engine.computerMove(row, col);
                if (computerMove != null) {
                    tempBoard.animatePlacement(false, computerMove[0], computerMove[1]);
                }
            } else {
                // In two-player mode the colour alternates, and the engine is told about the stone
                // directly.
                tempBoard.animatePlacement(blackTurn, row, col);
                engine.placePiece(row, col, blackTurn);
                blackTurn = !blackTurn;
            }

            if (lastPiece != null) {
                animating = true;
            }
        }
    }

    @Override
    public void onWinLine(Piece winner, int fromRow, int fromCol, int toRow, int toCol) {
        // Storing the winner makes the next playAt set animating.
        lastPiece = winner;
        tempBoard.drawLink(winner, fromRow, fromCol, toRow, toCol);
    }

    public void startGame(int boardSize, int winCount, int level, boolean humanFirst) {
        backgroundBoard.setBoardSize(boardSize);
        tempBoard.setBoardSize(boardSize);
        // Example: a 900-pixel width with boardSize 15 gives 60-pixel cells.
        cellSize = getWidth() / (float) boardSize;

        engine = new Board(boardSize, winCount);
        engine.setListener(this);
        engine.setLevel(level);

        blackTurn = humanFirst;
        animating = false;
        inputEnabled = true;

        // The engine opens with the false colour, and input stays off until that animation's end.
        if (automaticMode && !humanFirst) {
            int[] move = engine.openingMove();
            inputEnabled = false;
            tempBoard.animatePlacement(false, move[0], move[1]);
        }
    }

    /**
     * Unlike startGame, this also clears both drawing layers and forgets the last winner.
     */
    public void restartGame(int boardSize, int winCount, int level, boolean humanFirst) {
        backgroundBoard.setBoardSize(boardSize);
        tempBoard.setBoardSize(boardSize);
        tempBoard.reset();
        mainBoard.clearCanvas();
        cellSize = getWidth() / (float) boardSize;

        engine = new Board(boardSize, winCount);
        engine.setListener(this);
        engine.setLevel(level);

        inputEnabled = true;
        animating = false;
        blackTurn = humanFirst;
        lastPiece = null;
        Log.i("T", "playChess: first");

        if (automaticMode && !blackTurn) {
            int[] move = engine.openingMove();
            inputEnabled = false;
            tempBoard.animatePlacement(false, move[0], move[1]);
        }
    }

    @Override
    public void onAnimationEnd(boolean black, Bitmap bitmap, RectF bitmapRect) {
        // In machine mode, input stays locked until the computer's move has been animated
        if (!automaticMode || !black) {
            inputEnabled = true;
        }

        // The stone is copied into the main layer before the temp canvas is reset, so it stays
        // visible after the temp layer clears.
        mainBoard.drawBitmapAt(bitmap, bitmapRect);
        tempBoard.resetPieceCanvas();
    }

    public void setGameOverListener(BoardTempView.GameOverListener listener) {
        tempBoard.setGameOverListener(listener);
    }

    public void setSoundEffectListener(GameListener listener) {
        tempBoard.setSoundEffectListener(listener);
    }

    /**
     * The flag is read in playAt, startGame, restartGame and onAnimationEnd, so a change takes
     * effect at the next of those calls.
     */
    public void setMachineMode(boolean enabled) {
        this.automaticMode = enabled;
    }


}
