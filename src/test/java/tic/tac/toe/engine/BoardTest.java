/*
 * Exercises Board directly: win detection along rows, columns and both diagonals, the winCount
 * rule on a larger board, and draw detection. It also covers computerMove and openingMove at set
 * levels. Each board reports through its listener, which the test turns into "winner x1,y1 x2,y2"
 * strings. These are cleared before each test, so a test sees only its own lines.
 */
package tic.tac.toe.engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tic.tac.toe.Piece;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private final List<String> lines = new ArrayList<>();

    private Board board(int size, int winCount, int level) {
        Board board = new Board(size, winCount);
        board.setLevel(level);
        board.setListener(new Board.BoardListener() {
            @Override
            public void onWinLine(Piece winner, int x1, int y1, int x2, int y2) {
                lines.add(winner + " " + x1 + "," + y1 + " " + x2 + "," + y2);
            }
        });
        return board;
    }

    @Before
    public void clear() {
        lines.clear();
    }

    /**
     * Places each (x, y) pair for one colour without alternating turns, and returns only the last
     * placement's result, where true means the game ended.
     */
    private static boolean play(Board board, boolean black, int... cells) {
        boolean end = false;
        for (int i = 0; i < cells.length; i += 2) {
            end = board.placePiece(cells[i], cells[i + 1], black);
        }
        return end;
    }

    @Test
    public void reportsEachKindOfLineFromEndToEnd() {
        assertTrue(play(board(3, 3, 2), true, 1, 0, 1, 1, 1, 2));
        assertTrue(play(board(3, 3, 2), false, 0, 2, 1, 2, 2, 2));
        assertTrue(play(board(3, 3, 2), true, 0, 0, 1, 1, 2, 2));
        // Placed from (2,0) to (0,2) but expected as "0,2 2,0", so the ends are reported in a
        // fixed order rather than in placement order.
        assertTrue(play(board(3, 3, 2), false, 2, 0, 1, 1, 0, 2));
        assertEquals(Arrays.asList("BLACK 1,0 1,2", "WHITE 0,2 2,2", "BLACK 0,0 2,2", "WHITE 0,2 2,0"), lines);
    }

    @Test
    public void needsWinCountInARowOnALargerBoard() {
        Board board = board(5, 4, 2);
        assertFalse(play(board, true, 0, 1, 0, 2, 0, 3));
        // White takes both ends of row 0, so black's four in a row has to come down column 1.
        assertFalse(play(board, false, 0, 0, 0, 4));
        // Black's (0,1) plus (1,1), (2,1) and (3,1) gives four in column 1, exactly the winCount
        // of 4.
        assertTrue(play(board, true, 1, 1, 2, 1, 3, 1));
        assertEquals(Arrays.asList("BLACK 0,1 3,1"), lines);
    }

    @Test
    public void aDrawIsDeclaredOnceNoLineCanBeWon() {
        Board board = board(3, 3, 2);
        // X O X / X O O / O X _ : every line holds both colours once white takes the corner
        assertFalse(play(board, true, 0, 0, 0, 2, 1, 0, 2, 1));
        assertFalse(play(board, false, 0, 1, 1, 1, 1, 2));
        assertTrue(board.placePiece(2, 0, false));
        // The draw comes through the same listener, as EMPTY with both ends at 0,0, while cell
        // (2,2) is still empty.
        assertEquals(Arrays.asList("EMPTY 0,0 0,0"), lines);
    }

    @Test
    public void computerBlocksThenWinsAndStopsAfterBlackWins() {
        Board board = board(3, 3, 2);
        board.placePiece(0, 0, true);
        board.placePiece(1, 1, false);
        // black threatens the top row, so white blocks it
        assertArrayEquals(new int[]{0, 2}, board.computerMove(0, 1));
        // black leaves the anti-diagonal open, so white completes it
        assertArrayEquals(new int[]{2, 0}, board.computerMove(2, 2));
        assertEquals(Arrays.asList("WHITE 0,2 2,0"), lines);

        Board won = board(3, 3, 2);
        play(won, true, 0, 0, 0, 1);
        // Black's move completes the top row, so no reply is made and computerMove returns null.
        assertNull(won.computerMove(0, 2));
    }

    @Test
    public void openingMovePlacesOneWhitePiece() {
        Board board = board(5, 4, 1);
        int[] move = board.openingMove();
        assertFalse(board.isEmpty(move[0], move[1]));
        int empty = 0;
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                empty += board.isEmpty(x, y) ? 1 : 0;
            }
        }
        // The 25 cells less the one placed piece leave 24 empty.
        assertEquals(24, empty);
    }
}
