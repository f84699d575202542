package tic.tac.toe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that holds a RecyclerView; RecyclerViewScrollUtil looks it up among the list's parents.
 */
public class RVScrollLayout extends FrameLayout {

    public RVScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
