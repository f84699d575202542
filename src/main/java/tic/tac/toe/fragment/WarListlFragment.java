/*
 * Shows the game levels as a vertical list, with one row per level and an extra ad row at the end
 * while ads are on. onContentReady takes the levels from MainActivity and asks it to load them
 * first if it has none. If the activity still has none, it builds them from GameLevel.values(),
 * reads each level's win count from preferences and works out its lock from those counts.
 * LevelListAdapter binds each row through LevelViewHolder, and a click on an unlocked row packs
 * that level's game settings into a Bundle and passes it to listener with action 1. onContentReady
 * uses the recyclerView that createContentView finds, so it relies on running after it.
 */
package tic.tac.toe.fragment;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import tic.tac.toe.AppConfig;
import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.bean.GameLevel;
import tic.tac.toe.utils.PrefsUtil;
import tic.tac.toe.view.AdvView;

public class WarListlFragment extends BaseFragment {
    /**
     * Label resources indexed by a level's getLevel() value, so 0 shows the easy label and 2 the
     * hard one.
     */
    private static int[] levelNameRes = new int[]{R.string.easy, R.string.medium, R.string.hard};
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LevelListAdapter adapter;
    private GameLevel[] levels;
    private String prefsName = "toe";



    @Override
    public View createContentView() {
        View rootView = inflater.inflate(R.layout.fragment_machine_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        return rootView;
    }

    @Override
    public void onContentReady() {
        // A null after this load request sends control to the fallback below.
        if (((MainActivity)getActivity()).getGameLevels() == null) {
            ((MainActivity)getActivity()).loadGameLevels();
        }
        levels = ((MainActivity)getActivity()).getGameLevels();
        if (levels == null) {
            levels = GameLevel.values();
            SharedPreferences prefs = PrefsUtil.getPrefs(getContext());
            // Each level's win count is stored under its name and defaults to 0 when missing.
            for (int i=0; i<levels.length; i++) {
                GameLevel lev = levels[i];
                lev.setWinTimes(prefs.getInt(lev.getName(), 0));
                // The first level is never locked, and each later level stays locked while the
                // level before it has fewer than 3 wins. For example, wins of 5, 2 and 0 give
                // locks of false, false and true.
                lev.setLock(i > 0 && levels[i-1].getWinTimes()< 3);
            }
        }
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds a gap above every row except the first.
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new LevelListAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebinds every row, so wins and locks that changed while the fragment was hidden show
        // when it returns.
        adapter.notifyDataSetChanged();
        super.onHiddenChanged(hidden);
    }

    private class LevelListAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 is a level row; any other type gets an ad view.
            if (viewType == 1) {
                holder = new LevelViewHolder(getActivity().getLayoutInflater().inflate(R.layout.list_item, viewGroup, false));
            } else {
                // RecyclerView.ViewHolder is abstract, so the ad row uses an empty anonymous
                // subclass, and nothing is bound to it later.
                holder = new RecyclerView.ViewHolder(new AdvView(getContext())){};
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only level rows are bound, because the ad row's position equals levels.length and
            // would index past the array.
            if (getItemViewType(position) == 1)
                ((LevelViewHolder)viewHolder).bind(levels[position], position);
        }

        // an extra last row holds the ad view unless ads are turned off
        @Override
        public int getItemCount() {
            return AppConfig.noAd ? levels.length : levels.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 levels, positions 0 to 2 are type 1 and position 3 is the ad row. With noAd
            // set, the count stops at levels.length, so every row is type 1.
            return position == levels.length ? 2 : 1;
        }
    }

    /**
     * Holds one row's views together with the level and position last bound to it, which its click
     * handler reads.
     */
    private class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GameLevel level;
        private TextView boardSizeView;
        private TextView pieceSizeView;
        private TextView evaluationView;
        private TextView winTimesView;
        private View coverView;
        private View selectorView;
        private int levelPos;

        public LevelViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            boardSizeView = (TextView) itemView.findViewById(R.id.board_size);
            pieceSizeView = (TextView) itemView.findViewById(R.id.piece_size);
            evaluationView = (TextView) itemView.findViewById(R.id.level_evaluation);
            winTimesView = (TextView) itemView.findViewById(R.id.win_times);
            coverView = itemView.findViewById(R.id.level_cover);
            selectorView = itemView.findViewById(R.id.selector_mast);
        }

        public void bind(GameLevel level, int pos) {
            this.levelPos = pos;
            this.level = level;
            // A board size of 3, for example, shows as "3x3".
            boardSizeView.setText(level.getBoardSize()+"x"+level.getBoardSize());
            pieceSizeView.setText("("+level.getPieceSize()+")");
            // getLevel() indexes levelNameRes, so it must be 0, 1 or 2.
            evaluationView.setText(levelNameRes[level.getLevel()]);
            winTimesView.setText(level.getWinTimes() + " wins");
            // A locked level shows its cover and hides its selector, and an unlocked level does
            // the reverse.
            coverView.setVisibility(level.isLock() ? View.VISIBLE : View.INVISIBLE);
            selectorView.setVisibility(level.isLock() ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Clicks on locked rows do nothing.
            if (!level.isLock()) {
                gameListener.onProgress(MainActivity.clickSoundId);
                Bundle data = new Bundle();
                data.putInt("board_size", level.getBoardSize());
                data.putInt("piece_size", level.getPieceSize());
                data.putBoolean("machine_mode", true);
                data.putBoolean("custom", false);
                data.putInt("level", level.getLevel());
                // The row's list position travels with the settings as "level_pos".
                data.putInt("level_pos", levelPos);

                // Logs an analytics event named after the level before handing the settings on.
                MobclickAgent.onEvent(getContext(), level.getName());
                listener.onAction(1, data);
            }
        }
    }

    /**
     * Puts a fixed gap above every row except the one at position 0, so the list starts flush with
     * its top.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration() {
            // The dimension is converted to pixels and truncated to an int.
            this.spacing = (int) getResources().getDimension(R.dimen.dimen_6dp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildLayoutPosition(view);
            if (pos != 0) {
                outRect.top = spacing;
            }
        }
    }

}
