/*
 * Stand-in for the ad vendor's base library view (com.eyewind.baselibrary), which is not available
 * here: while a game is on screen it shows whose move is next.
 */
package com.eyewind.baselibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class HeadView extends TextView {

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setVisibility(GONE);
    }

    /**
     * blackNext is true when black moves next.
     */
    public void setState(boolean blackNext, boolean forward) {
        setText(blackNext ? "Black to move" : "White to move");
    }

    public void onEnterGame() {
        setVisibility(VISIBLE);
    }

    public void onLeaveGame() {
        setVisibility(GONE);
    }
}
