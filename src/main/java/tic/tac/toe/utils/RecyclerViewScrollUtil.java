/*
 * Decides whether a RecyclerView is scrolled fully to its top or to its bottom. isAtTop handles
 * only LinearLayoutManager, while isAtBottom handles both linear and staggered grid layouts. When
 * a single child is at least as tall as the list, both checks fall back to whether the view itself
 * can still scroll. For linear layouts, isAtBottom also calls findScrollLayout to find an
 * enclosing RVScrollLayout and requires the last row to end inside that layout's on-screen bounds.
 */
package tic.tac.toe.utils;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewParent;

import java.lang.reflect.Field;

import tic.tac.toe.view.RVScrollLayout;

public class RecyclerViewScrollUtil {
    public static boolean isAtTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // An empty list, or one without a layout manager, counts as being at the top.
            if (lm == null || lm.getItemCount() == 0)
                return true;

            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;

                // With no children, top stays 0.
                int top = 0;
                if (recyclerView.getChildCount() > 0) {
                    View child = recyclerView.getChildAt(0);
                    // a first child at least as tall as the list decides by its own scroll state
                    boolean childFillsList = child != null && child.getMeasuredHeight() >= recyclerView.getMeasuredHeight();
                    if (childFillsList) {
                        // Below API 14, the view's scrollY must also be at most 0.
                        if (Build.VERSION.SDK_INT < 14)
                            return !ViewCompat.canScrollVertically(recyclerView, -1) && recyclerView.getScrollY() <= 0;
                        return !ViewCompat.canScrollVertically(recyclerView, -1);
                    }

                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Measures the first child's distance from the padding edge, after removing
                    // its margin and decoration inset. For example, a child top of 16, margin 0,
                    // inset 6 and padding 10 gives 0, meaning the row sits flush at the top.
                    top = child.getTop() - lp.topMargin - getDecorInsetTop(lp) - recyclerView.getPaddingTop();

                }

                // A result below 1 means item 0 is fully visible or no item is; either way, the
                // first row must also sit flush.
                return llm.findFirstCompletelyVisibleItemPosition() < 1 && top == 0;
            }
        }
        // A null view or a layout manager that is not linear gives false.
        return false;
    }

    // reads the item decoration insets stored in the layout params field "mDecorInsets"
    private static int getDecorInsetTop(RecyclerView.LayoutParams lp) {
        int decorInsetTop;
        try {
            Field field = RecyclerView.LayoutParams.class.getDeclaredField("mDecorInsets");
            field.setAccessible(true);
            Rect value = (Rect) field.get(lp);
            decorInsetTop = value.top;
        } catch (Exception e) {
            e.printStackTrace();
            decorInsetTop = 0;
        }
        return decorInsetTop;
    }

    public static boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // Unlike isAtTop, an empty list is not at the bottom.
            if (lm == null || lm.getItemCount() == 0)
                return false;

            if (lm instanceof LinearLayoutManager) {
                int lastChildVisibleIndex = recyclerView.getChildCount() - 1;
                // With no children the index is -1, so getChildAt returns null. childFillsList is
                // then false, and the position check below fails because no item is fully visible.
                View child = recyclerView.getChildAt(lastChildVisibleIndex);
                // a last child at least as tall as the list decides by its own scroll state
                boolean childFillsList = child != null && child.getMeasuredHeight() >= recyclerView.getMeasuredHeight();
                if (childFillsList) {
                    if (Build.VERSION.SDK_INT < 14)
                        return !ViewCompat.canScrollVertically(recyclerView, 1) && recyclerView.getScrollY() >= 0;
                    return !ViewCompat.canScrollVertically(recyclerView, 1);
                }

                LinearLayoutManager llm = (LinearLayoutManager) lm;
                int lastCompletelyVisiblePosition = llm.findLastCompletelyVisibleItemPosition();
                int totalItemCount = llm.getItemCount();
                // True only when the final adapter item is completely visible.
                boolean reachLastItem = lastCompletelyVisiblePosition == totalItemCount - 1;
                if (reachLastItem) {
                    RVScrollLayout scrollLayout = findScrollLayout(recyclerView);
                    if (scrollLayout != null) {
                        View last = llm.findViewByPosition(lastCompletelyVisiblePosition);
                        if (last != null) {
                            int[] locationArray = new int[2];
                            last.getLocationOnScreen(locationArray);
                            int lastBottom = locationArray[1] + last.getMeasuredHeight();
                            scrollLayout.getLocationOnScreen(locationArray);
                            // For example, a last row ending at 900 inside a layout whose top is
                            // at 100 and whose height is 800 gives 900 <= 900, which is true.
                            return lastBottom <= locationArray[1] + scrollLayout.getMeasuredHeight();
                        }
                    }
                    // With no enclosing RVScrollLayout, or no view at that position, reaching the
                    // last item is enough.
                    return true;
                } else {
                    return false;
                }
            } else if (lm instanceof StaggeredGridLayoutManager){
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager)lm;
                // Gives one position per span, and any span whose last fully visible item is the
                // final one counts as the bottom. For example, with 10 items and spans at 8 and 9,
                // the result is true.
                int[] lastPositions = sglm.findLastCompletelyVisibleItemPositions(null);
                int lastIndex = sglm.getItemCount() -1;

                for(int i = 0; i < lastPositions.length; i++){
                    if(lastPositions[i] == lastIndex){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Walks up the parents and returns the nearest RVScrollLayout, or null if no ancestor is one.
     */
    public static RVScrollLayout findScrollLayout(View child) {
        RVScrollLayout scrollLayout = null;
        ViewParent parent = child.getParent();
        while (parent != null) {
            if (parent instanceof RVScrollLayout) {
                scrollLayout = (RVScrollLayout) parent;
                break;
            }
            parent = parent.getParent();
        }
        return scrollLayout;
    }
}
