/*
 * Plays the 15 by 15 board view through real touch events and checks both what is drawn and the
 * view's board array. count renders the view into a bitmap and tests the centre pixel of each
 * cell. tap sends a down and an up at a cell's centre, and waitForTheReply keeps idling until
 * white's reply has been drawn.
 */
package tic.tac.toe.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tic.tac.toe.Piece;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tic.tac.toe.AppDriver.field;

/**
 * Native graphics mode makes draw() paint real pixels, which count reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TttBoardView2Test {

    private static int count(TttBoardView2 view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, on a 450-pixel-wide view a cell is 30 pixels, so cell (2, 3) is sampled at
        // (75, 105); only an exact colour match counts.
        float cell = view.getWidth() / 15f;
        int count = 0;
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                count += bitmap.getPixel((int) ((x + 0.5f) * cell), (int) ((y + 0.5f) * cell)) == color ? 1 : 0;
            }
        }
        return count;
    }

    private static void touch(TttBoardView2 view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(TttBoardView2 view, int x, int y) {
        float cell = view.getWidth() / 15f;
        touch(view, MotionEvent.ACTION_DOWN, (x + 0.5f) * cell, (y + 0.5f) * cell);
        touch(view, MotionEvent.ACTION_UP, (x + 0.5f) * cell, (y + 0.5f) * cell);
    }

    private static TttBoardView2 openBoard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TttBoardView2 view = new TttBoardView2(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void waitForTheReply(TttBoardView2 view, int whites) throws Exception {
        // The loop allows up to 600 rounds of 50 ms, about 30 seconds. On timeout it returns
        // quietly, and the asserts that follow fail.
        for (int i = 0; i < 600 && count(view, Color.WHITE) < whites; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void whiteOpensAndEachTapPlacesBlackAndAWhiteReply() throws Exception {
        TttBoardView2 view = openBoard();
        // One white stone is drawn before any tap, so white has already opened.
        assertEquals(1, count(view, Color.WHITE));
        assertEquals(0, count(view, Color.BLACK));

        tap(view, 2, 3);
        waitForTheReply(view, 2);
        assertEquals(2, count(view, Color.WHITE));
        assertEquals(1, count(view, Color.BLACK));
    }

    @Test
    public void whiteBlocksAFourWhileTapsOnStonesOrDuringTheSearchAreIgnored() throws Exception {
        TttBoardView2 view = openBoard();
        // black three above a white stone, and two black pairs that one move turns into two
        // open threes; these stones are not drawn
        Piece[][] board = field(view, "board");
        for (int[] stone : new int[][]{{1, 3}, {2, 3}, {3, 3}, {10, 5}, {10, 6}, {8, 7}, {9, 7}}) {
            board[stone[0]][stone[1]] = Piece.BLACK;
        }
        board[5][3] = Piece.WHITE;

        // The counts below leave a single drawn black stone, at (4, 3), so neither the tap on (7,
        // 8) nor the one on (14, 14) may place anything.
        tap(view, 7, 8);
        tap(view, 4, 3);
        tap(view, 14, 14);
        waitForTheReply(view, 2);
        assertEquals(2, count(view, Color.WHITE));
        assertEquals(1, count(view, Color.BLACK));
        assertEquals(Piece.BLACK, board[4][3]);
        // Black then holds (1..4, 3) and white closes (5, 3), so (0, 3) is the one cell that stops
        // five. White must take it rather than the move that joins the two black pairs.
        assertEquals(Piece.WHITE, board[0][3]);
    }
}
