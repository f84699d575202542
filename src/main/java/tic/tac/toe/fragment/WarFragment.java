/*
 * Runs one board game and the dialogs between rounds. onContentReady reads the arguments and
 * starts the first game once the board is laid out. onGameOver counts wins, tracks stage progress
 * in level mode (machine mode and not custom) and schedules dialogs through the handler. The
 * dialog buttons come back to onDialogResult, which restarts, advances, leaves or handles the
 * rating answers. blackFirst flips after every start, so the sides take turns moving first.
 */
package tic.tac.toe.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.ew.sdk.SDKAgent;
import com.umeng.analytics.MobclickAgent;

import tic.tac.toe.AppConfig;
import tic.tac.toe.Piece;
import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.bean.GameLevel;
import tic.tac.toe.dialog.RateDialog;
import tic.tac.toe.dialog.ResultDialog;
import tic.tac.toe.dialog.base.DialogListener;
import tic.tac.toe.utils.AppUtil;
import tic.tac.toe.utils.PrefsUtil;
import tic.tac.toe.utils.ScreenUtil;
import tic.tac.toe.view.BoardTempView;
import tic.tac.toe.view.TttBoardView;

public class WarFragment extends BaseFragment implements DialogListener.DialogDismissListener, BoardTempView.GameOverListener {
    private TttBoardView boardView;

    /**
     * pieceSize also indexes pieceIcons, so only 3 to 5 are valid.
     */
    int boardSize,
            pieceSize;
    private boolean machineMode, custom;
    /**
     * Indexed by pieceSize - 3: sizes 3, 4 and 5 map to these icons in order.
     */
    private int[] pieceIcons = new int[]{R.drawable.ic_3,
            R.drawable.ic_4,
            R.drawable.ic_5};
    private ImageView pieceIcon;
    /**
     * Win counts for the current set; levelIndex and winTimes matter only in level mode, where
     * winTimes mirrors the stage's stored count.
     */
    private int blackWins = 0,
            whiteWins = 0,
            level,
            levelIndex, winTimes;
    private boolean blackFirst = true;
    private GameLevel gameLevel;
    private Piece piece;

    /**
     * Message 1 shows an interstitial, 2 the result dialog and 3 the rating dialog; each is
     * skipped if the fragment is hidden by the time the delayed message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isHidden() && !AppConfig.noAd) {
                        SDKAgent.showInterstitial(getActivity(), "main");
                    }
                    break;
                case 2:
                    if (!isHidden()) {
                        ResultDialog.Builder builder = new ResultDialog.Builder(getContext());
                        builder.setGameListener(gameListener);
                        builder.setDismissListener(WarFragment.this);
                        builder.setMachineMode(machineMode);
                        builder.setBlackWins(blackWins);
                        builder.setWhiteWins(whiteWins);
                        builder.setWinner(piece);
                        builder.setVolumeKeyListener((MainActivity) getActivity());
                        if (machineMode && !custom) {
                            builder.setWinTimes(winTimes);
                            builder.setNextStage(msg.getData().getBoolean("nextStage"));
                        }

                        builder.show(ScreenUtil.captureScreen(getActivity()));
                    }
                    break;
                case 3:
                    if (!isHidden()) {
                        RateDialog.Builder builder = new RateDialog.Builder(getContext());
                        builder.setVolumeKeyListener((MainActivity) getActivity());
                        builder.setDismissListener(WarFragment.this);
                        builder.setGameListener(gameListener);
                        builder.show(ScreenUtil.captureScreen(getActivity()));
                    }
                    break;
            }
        }
    };

    @Override
    public View createContentView() {
        View view = inflater.inflate(R.layout.layout_ttt_board, null);
        boardView = (TttBoardView) view.findViewById(R.id.board_view);
        boardView.setGameOverListener(this);
        pieceIcon = (ImageView) view.findViewById(R.id.piece_size);
        return view;
    }

    @Override
    public void onContentReady() {
        Bundle b = getArguments();
        boardSize = b.getInt("board_size", 3);
        pieceSize = b.getInt("piece_size", 3);
        machineMode = b.getBoolean("machine_mode", true);
        custom = b.getBoolean("custom", true);
        level = b.getInt("level", 0);
        // Level mode loads the stage list if needed and takes the stage at level_pos with its
        // stored win count.
        if (!custom && machineMode) {
            levelIndex = b.getInt("level_pos", 0);
            if (((MainActivity) getActivity()).getGameLevels() == null) {
                ((MainActivity) getActivity()).loadGameLevels();
            }
            gameLevel = ((MainActivity) getActivity()).getGameLevels()[levelIndex];
            winTimes = gameLevel.getWinTimes();
        }
        ((MainActivity) getActivity()).updateScore(0, 0);
        boardView.setMachineMode(machineMode);
        // Starts the game only after layout, and the listener removes itself so a later layout
        // does not start another game.
        boardView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (gameListener != null) {
                    gameListener.onStateChanged(blackFirst, false);
                }

                boardView.startGame(boardSize, pieceSize, level, blackFirst);
                blackFirst = !blackFirst;

                boardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        boardView.setSoundEffectListener(gameListener);
        pieceIcon.setImageResource(pieceIcons[pieceSize - 3]);
    }

    @Override
    public void onGameOver(Piece piece) {
        this.piece = piece;
        // A null piece returns to the menu; an empty piece adds to neither score.
        if (piece != null) {
            boolean unlock = false;
            if (!piece.isEmpty()) {
                if (piece.isBlack()) {
                    blackWins++;
                    if (machineMode && !custom) {
                        winTimes++;
                        gameLevel.setWinTimes(winTimes);
                        PrefsUtil.putInt(getContext(), gameLevel.getName(), winTimes);

                        // Only the third win unlocks, and only if a next stage exists; at the last
                        // index levelIndex + 1 equals the length, so nextStage stays false.
                        if (winTimes == 3 && levelIndex + 1 < ((MainActivity) getActivity()).getGameLevels().length) {
                            unlockLevel(levelIndex + 1);
                            unlock = true;
                        }
                    }
                } else {
                    whiteWins++;
                }
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("nextStage", unlock);
            message.setData(bundle);
            message.what = 2;
            // The result dialog opens after 500 ms, and the ad or rating dialog follows at 1500
            // ms.
            handler.sendMessageDelayed(message, 500);
            // The rating dialog is considered only when black wins in machine mode or in
            // two-player mode, and only this path advances the shouldShowAd counter.
            if ((machineMode && piece.isBlack()) || !machineMode) {
                if (shouldShowAd()) {
                    handler.sendEmptyMessageDelayed(3, 1500);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1500);
                }
            } else {
                handler.sendEmptyMessageDelayed(1, 1500);
            }
            ((MainActivity) getActivity()).updateScore(blackWins, whiteWins);
        } else {
            // dismiss and back to menu
            getActivity().onBackPressed();
        }
    }

    /**
     * Same setup as onContentReady, but it resets the win counts and restarts the board directly
     * instead of waiting for layout.
     */
    public void restoreState(Bundle b) {
        boardSize = b.getInt("board_size", 3);
        pieceSize = b.getInt("piece_size", 3);
        machineMode = b.getBoolean("machine_mode", true);
        custom = b.getBoolean("custom", true);
        level = b.getInt("level", 0);
        blackWins = 0;
        whiteWins = 0;
        if (!custom && machineMode) {
            levelIndex = b.getInt("level_pos", 0);
            if (((MainActivity) getActivity()).getGameLevels() == null) {
                ((MainActivity) getActivity()).loadGameLevels();
            }
            gameLevel = ((MainActivity) getActivity()).getGameLevels()[levelIndex];
            winTimes = gameLevel.getWinTimes();
        }
        ((MainActivity) getActivity()).updateScore(0, 0);
        boardView.setMachineMode(machineMode);
        pieceIcon.setImageResource(pieceIcons[pieceSize - 3]);
        if (gameListener != null) {
            gameListener.onStateChanged(blackFirst, false);
        }
        boardView.restartGame(boardSize, pieceSize, level, blackFirst);
        blackFirst = !blackFirst;
    }

    @Override
    public void onDialogResult(Bundle bundle) {
        int id = bundle.getInt("view_id");
        switch (id) {
            case R.id.next_stage:
                // nextStage is true only when levelIndex + 1 is in range, so this index exists;
                // the stage is unlocked and the score reset.
                levelIndex++;
                gameLevel = ((MainActivity) getActivity()).getGameLevels()[levelIndex];
                winTimes = gameLevel.getWinTimes();
                boardSize = gameLevel.getBoardSize();
                pieceSize = gameLevel.getPieceSize();
                level = gameLevel.getLevel();
                gameLevel.setLock(false);
                blackWins = 0;
                whiteWins = 0;
                ((MainActivity) getActivity()).updateScore(0, 0);
                gameListener.onStateChanged(blackFirst, false);
                boardView.restartGame(boardSize, pieceSize, level, blackFirst);
                pieceIcon.setImageResource(pieceIcons[pieceSize - 3]);
                blackFirst = !blackFirst;
                MobclickAgent.onEvent(getContext(), "dialog_next_stage");
                break;
            case R.id.play_again:
                MobclickAgent.onEvent(getContext(), "dialog_play_again");
                gameListener.onStateChanged(blackFirst, false);
                boardView.restartGame(boardSize, pieceSize, level, blackFirst);
                if (gameLevel != null) {
                    gameLevel.setWinTimes(winTimes);
                }
                blackFirst = !blackFirst;
                break;
            case R.id.back_to_menu:
                MobclickAgent.onEvent(getContext(), "dialog_back_to_menu");
                getActivity().onBackPressed();
                break;
            case R.id.positive:
                // Either rating answer sets the counter to -10000, so 10003 more increments are
                // needed before it reaches 3 again.
                PrefsUtil.putInt(getContext(), "counter", -10000);
                AppUtil.openMarket(getActivity().getApplication(), AppConfig.packageName);
                break;
            case R.id.negative:
                PrefsUtil.putInt(getContext(), "counter", -10000);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example"));
                // Mail opens only if some activity handles the mailto intent; otherwise a toast
                // reports none installed.
                if (!getActivity().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback)
                            + "("
                            + getResources().getString(R.string.app_name)
                            + " " + AppConfig.versionName + "): ");
                    getActivity().startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.not_installed_mailbox,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void unlockLevel(int levelIndex) {
        GameLevel[] gameLevels = ((MainActivity) getActivity()).getGameLevels();
        gameLevels[levelIndex].setLock(false);
    }

    /**
     * Increments the stored counter and returns true when it equals 3 << i for i from 0 to 5, that
     * is on calls 3, 6, 12, 24, 48 and 96; after 96 it stays false until the counter is reset.
     */
    private boolean shouldShowAd() {
        int counter = PrefsUtil.getInt(getContext(), "counter", 0) + 1;
        PrefsUtil.putInt(getContext(), "counter", counter);
        for (int i = 0; i < 6; i++) {
            if (counter == 3 << i) {
                return true;
            }
        }
        return false;
    }
}
