package tic.tac.toe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import tic.tac.toe.AppConfig;

public class AdvView extends ImageView {

    public AdvView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public AdvView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public AdvView(Context context) {
        super(context);

        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width from the parent's spec is kept, but the height is forced to
        // AppConfig.advHeight, truncated to int, whatever height the parent offered.
        if(!AppConfig.useDefaultAdHeight){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int)AppConfig.advHeight);
        }
    }

}
