/*
 * Square view that paints the interior grid lines of a boardSize-by-boardSize board in the board
 * colour with a 3-pixel stroke.
 */
package tic.tac.toe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import tic.tac.toe.R;

public class BoardBackgroundView extends View {

    private Paint gridPaint;
    private int boardSize = 3;
    private float cellSize;

    public BoardBackgroundView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint(){
        // While the constructor runs getWidth() is 0, so cellSize starts at 0 and all lines sit on
        // the edge until setBoardSize is called after layout.
        cellSize = (float)getWidth() / boardSize;

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(getResources().getColor(R.color.board_color));
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int rw = MeasureSpec.getSize(widthMeasureSpec);
        final int rh = MeasureSpec.getSize(heightMeasureSpec);

        final int w;
        final int h;

        // Both edges take the smaller offered side, e.g. 1080 by 1500 gives 1080 by 1080.
        if(rw > rh){
            w = h = rh;

        }else{
            w = h = rw;

        }
        setMeasuredDimension(w, h);
    }

    public void setBoardSize(int boardSize){
        this.boardSize = boardSize;
        cellSize = getWidth() / (float)boardSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws boardSize - 1 lines each way; with boardSize 3 and width 900 they fall at 300 and
        // 600.
        for(int i=1; i<boardSize; i++){
            canvas.drawLine(0, cellSize * i, canvas.getWidth(), cellSize * i, gridPaint);
            canvas.drawLine(cellSize * i, 0, cellSize * i, canvas.getHeight(), gridPaint);
        }
    }
}
