/*
 * Checks RecyclerViewScrollUtil's top and bottom tests, and its lookup of the enclosing
 * RVScrollLayout, against lists that have really been laid out. The list helper puts a
 * RecyclerView directly inside an RVScrollLayout in a started activity and gives it a fixed number
 * of 40-pixel items. It then idles the main looper so layout has run before any check. scrollTo
 * idles in the same way after each jump.
 */
package tic.tac.toe.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tic.tac.toe.view.RVScrollLayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewScrollUtilTest {

    private static RecyclerView list(RecyclerView.LayoutManager layoutManager, final int items) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RVScrollLayout layout = new RVScrollLayout(activity, null);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View view = new View(parent.getContext());
                // Each row takes 40 pixels plus the decoration's 10, so 50 items span 2500 pixels.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return items;
            }
        });
        // the list's top counts from above the decoration's inset
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 10;
            }
        });
        // The RVScrollLayout is the RecyclerView's direct parent, which is what findScrollLayout
        // is asserted to return.
        layout.addView(recyclerView);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView;
    }

    private static void scrollTo(RecyclerView recyclerView, int position) {
        // scrollToPosition only takes effect on the next layout pass, which idling runs before the
        // caller checks.
        recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linearListIsAtTopThenAtBottom() {
        RecyclerView recyclerView = list(new LinearLayoutManager(null), 50);
        assertTrue(RecyclerViewScrollUtil.isAtTop(recyclerView));
        assertFalse(RecyclerViewScrollUtil.isAtBottom(recyclerView));
        scrollTo(recyclerView, 49);
        assertFalse(RecyclerViewScrollUtil.isAtTop(recyclerView));
        assertTrue(RecyclerViewScrollUtil.isAtBottom(recyclerView));
        assertSame(recyclerView.getParent(), RecyclerViewScrollUtil.findScrollLayout(recyclerView));
        // Starting from the layout itself gives null, since its own parent is the activity's
        // content frame.
        assertNull(RecyclerViewScrollUtil.findScrollLayout((View) recyclerView.getParent()));

        // a last item that the scroll layout cuts off is not at the bottom
        ((View) recyclerView.getParent()).setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        scrollTo(recyclerView, 49);
        assertFalse(RecyclerViewScrollUtil.isAtBottom(recyclerView));
    }

    @Test
    public void emptyListIsAtTopButNotAtBottom() {
        RecyclerView recyclerView = list(new LinearLayoutManager(null), 0);
        // An empty list has nothing above to scroll back to and no last item to show, so it counts
        // as at the top but not at the bottom.
        assertTrue(RecyclerViewScrollUtil.isAtTop(recyclerView));
        assertFalse(RecyclerViewScrollUtil.isAtBottom(recyclerView));
    }

    @Test
    public void staggeredGridIsAtBottomWhenASpanShowsTheLastItem() {
        // Two vertical spans share 60 items. Jumping to 59 puts the last item in one span, and
        // that alone must make isAtBottom true.
        RecyclerView recyclerView = list(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), 60);
        assertFalse(RecyclerViewScrollUtil.isAtBottom(recyclerView));
        scrollTo(recyclerView, 59);
        assertTrue(RecyclerViewScrollUtil.isAtBottom(recyclerView));
        assertFalse(RecyclerViewScrollUtil.isAtTop(recyclerView));
    }
}
