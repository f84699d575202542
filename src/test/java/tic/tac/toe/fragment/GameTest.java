/*
 * Plays whole games through MainActivity's UI: starting single and two-player games from the
 * new-game dialog, tapping the board, and reading the result dialog and score. It also covers
 * mission-level wins kept in preferences, the stage they unlock, and the rate prompt after a game.
 * NATIVE graphics mode gives real drawing, which the board taps and the view drawing here rely on.
 * Private state is read with AppDriver.field, and results are read from the latest dialog.
 */
package tic.tac.toe.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import tic.tac.toe.Piece;
import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.engine.Board;
import tic.tac.toe.utils.PrefsUtil;
import tic.tac.toe.view.BoardMainView;
import tic.tac.toe.view.TttBoardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tic.tac.toe.AppDriver.click;
import static tic.tac.toe.AppDriver.clickInDialog;
import static tic.tac.toe.AppDriver.dialog;
import static tic.tac.toe.AppDriver.field;
import static tic.tac.toe.AppDriver.idle;
import static tic.tac.toe.AppDriver.start;
import static tic.tac.toe.AppDriver.tap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    private MainActivity activity;

    @Before
    public void reset() {
        tic.tac.toe.AppDriver.reset();
    }

    /**
     * The level panel shows only for a single-player game. Start then brings up WarFragment under
     * the "all_war" tag with the turn header visible, and the activity is kept for later checks.
     */
    private WarFragment newGame(int button) {
        activity = start();
        click(activity.getWindow().getDecorView(), button);
        assertEquals(button == R.id.single ? View.VISIBLE : View.GONE,
                dialog().findViewById(R.id.level_panel).getVisibility());
        clickInDialog(R.id.start);
        WarFragment war = (WarFragment) activity.getSupportFragmentManager().findFragmentByTag("all_war");
        assertTrue(war.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.head_view).getVisibility());
        return war;
    }

    /**
     * Counts the non-empty cells by asking the engine about each one.
     */
    private static int pieces(Board engine, int size) {
        int count = 0;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                count += engine.isEmpty(row, col) ? 0 : 1;
            }
        }
        return count;
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void singleGameAgainstTheComputerEndsInTheResultDialog() throws Exception {
        WarFragment war = newGame(R.id.single);
        TttBoardView board = (TttBoardView) war.getView().findViewById(R.id.board_view);
        // The tap plus the computer's reply make two pieces.
        tap(board, 3, 1, 1);
        Board engine = field(board, "engine");
        assertEquals(2, pieces(engine, 3));
        // Taps free cells in row-major order until the result dialog, the only one with
        // play_again, is the latest; the nine cells bound the loop.
        for (int cell = 0; cell < 9 && dialog().findViewById(R.id.play_again) == null; cell++) {
            if (engine.isEmpty(cell / 3, cell % 3)) {
                tap(board, 3, cell / 3, cell % 3);
            }
        }
        String winner = text(R.id.winner_text);
        // The outcome depends on the computer's play, so any of the three results passes, and the
        // winner text is the failure message.
        assertTrue(winner, winner.equals("You win") || winner.equals("The computer wins") || winner.equals("Draw"));
        assertEquals(((TextView) activity.findViewById(R.id.score)).getText().toString(), text(R.id.score_text));

        clickInDialog(R.id.play_again);
        // The engine is read again, since the new game may use a new object; one piece means the
        // new game opens with a single piece placed.
        assertEquals(1, pieces((Board) field(board, "engine"), 3));
    }

    @Test
    public void aBoardFirstLaidOutWithNoSizeDrawsOnceItHasOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        BoardMainView pieces = new BoardMainView(host);
        // The view starts at 0x0, so its first layout and draw happen with no size, and that draw
        // must not fail.
        frame.addView(pieces, new FrameLayout.LayoutParams(0, 0));
        host.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        Canvas canvas = new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
        pieces.draw(canvas);

        pieces.setLayoutParams(new FrameLayout.LayoutParams(90, 90));
        idle();
        pieces.draw(canvas);
        // Once laid out at 90x90, drawing is expected to build a 90 px wide bitmap.
        assertEquals(90, pieces.getBitmap().getWidth());
    }

    @Test
    public void twoPlayersAlternateUntilTheLineIsLinked() throws Exception {
        WarFragment war = newGame(R.id.multi);
        TttBoardView board = (TttBoardView) war.getView().findViewById(R.id.board_view);
        TextView head = (TextView) activity.findViewById(R.id.head_view);
        // Black moves first, and each tap hands the turn over, as the header text shows.
        tap(board, 3, 0, 0);
        assertEquals("White to move", head.getText().toString());
        tap(board, 3, 1, 0);
        assertEquals("Black to move", head.getText().toString());
        tap(board, 3, 0, 1);
        tap(board, 3, 1, 1);
        // Black's third piece completes row 0 with (0,0), (0,1) and (0,2).
        tap(board, 3, 0, 2);
        assertTrue((Boolean) field(field(board, "tempBoard"), "showLink"));
        assertEquals("Black wins", text(R.id.winner_text));
        assertEquals("1 : 0", ((TextView) activity.findViewById(R.id.score)).getText().toString());
        // A two-player game offers no next stage.
        assertEquals(View.GONE, dialog().findViewById(R.id.next_stage).getVisibility());

        clickInDialog(R.id.back_to_menu);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        assertEquals(View.GONE, head.getVisibility());
    }

    @Test
    public void newGameKeepsPiecesInARowWithinTheBoard() throws Exception {
        activity = start();
        click(activity.getWindow().getDecorView(), R.id.single);
        // piece_4 starts disabled on the default board. After choosing 5 pieces on a 5 board,
        // switching to a 4 board disables piece_5 and lowers the piece count from 5 to 4.
        assertFalse(dialog().findViewById(R.id.piece_4).isEnabled());
        clickInDialog(R.id.board_5);
        clickInDialog(R.id.piece_5);
        clickInDialog(R.id.board_4);
        assertFalse(dialog().findViewById(R.id.piece_5).isEnabled());
        clickInDialog(R.id.level_hard);
        clickInDialog(R.id.start);
        WarFragment war = (WarFragment) activity.getSupportFragmentManager().findFragmentByTag("all_war");
        assertEquals(4, war.boardSize);
        assertEquals(4, war.pieceSize);
        // level_hard is expected to set level to 2.
        assertEquals(2, (int) (Integer) field(war, "level"));
    }

    @Test
    public void aStoredNoAdKeepsAdsOffAfterAGame() {
        System.setProperty("switch_master_ad", "1");
        // noAD is stored before onCreate runs again, so the app reads it at its start.
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "noAD", true);
        // the next start of the app
        RuntimeEnvironment.getApplication().onCreate();
        WarFragment war = newGame(R.id.multi);
        war.onGameOver(Piece.BLACK);
        idle();
        // No AdListener entries appear after the game over, even with the master switch on.
        assertTrue(ShadowLog.getLogsForTag("AdListener").isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
    }

    private View row(RecyclerView list, int position) {
        // Returns null if the row is not laid out; the tests use only the first two rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void missionWinsAreStoredAndTheThirdOpensTheNextStage() {
        // Two wins are stored for the first level before the start.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "board3_piece3_easy", 2);
        activity = start();
        click(activity.getWindow().getDecorView(), R.id.mission);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.level_cover).getVisibility());
        assertEquals("2 wins", ((TextView) row(list, 0).findViewById(R.id.win_times)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.level_cover).getVisibility());
        // A covered level does not open, so the list fragment stays visible.
        row(list, 1).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("war_list").isVisible());

        row(list, 0).performClick();
        idle();
        WarFragment war = (WarFragment) activity.getSupportFragmentManager().findFragmentByTag("all_war");
        war.onGameOver(Piece.BLACK);
        idle();
        // The 2 stored wins plus this one make 3, which is expected to reveal next_stage.
        assertEquals(3, PrefsUtil.getInt(activity, "board3_piece3_easy", 0));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.next_stage).getVisibility());
        assertEquals("Wins at this level: 3", text(R.id.win_times_text));

        clickInDialog(R.id.next_stage);
        ImageView pieceIcon = (ImageView) war.getView().findViewById(R.id.piece_size);
        // The next stage is expected to use 4 pieces, as the piece icon shows.
        assertEquals(R.drawable.ic_4, shadowOf(pieceIcon.getDrawable()).getCreatedFromResId());
        click(activity.getWindow().getDecorView(), R.id.back);
        // Back on the list, the second level is now uncovered.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.level_cover).getVisibility());
    }

    @Test
    public void ratePromptOpensTheMarketOrAFeedbackMail() {
        // Each counter value stored in this test is one the test expects to bring up the rate
        // prompt on the next game over.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "counter", 2);
        WarFragment war = newGame(R.id.multi);
        war.onGameOver(Piece.WHITE);
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The result dialog is second to last, under the rate prompt; drawing it checks that it
        // renders at its laid-out size.
        View result = shown.get(shown.size() - 2).getWindow().getDecorView();
        result.draw(new Canvas(Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888)));
        clickInDialog(R.id.positive);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=tic.tac.toe"), market.getData());
        // Going to the store stores -10000 in counter.
        assertEquals(-10000, PrefsUtil.getInt(activity, "counter", 0));

        PrefsUtil.putInt(activity, "counter", 5);
        war.onGameOver(Piece.WHITE);
        idle();
        clickInDialog(R.id.negative);
        // With no app able to take the mail intent, a toast reports that no mailbox is installed.
        assertEquals(activity.getString(R.string.not_installed_mailbox), ShadowToast.getTextOfLatestToast());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        // Registers an app for that exact intent, so the negative button can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        PrefsUtil.putInt(activity, "counter", 11);
        war.onGameOver(Piece.WHITE);
        idle();
        clickInDialog(R.id.negative);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(mail.getData(), sent.getData());
        // The subject is expected to begin with a feedback label naming the app and its version
        // 1.0.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback(Tic Tac Toe 1.0)"));
        // After the feedback mail, the counter is expected to end at zero or below.
        assertFalse(PrefsUtil.getInt(activity, "counter", 0) > 0);
    }
}
