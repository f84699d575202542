/*
 * Square view backed by an offscreen ARGB bitmap the size of the view, which onDraw copies to the
 * screen. Images are stamped onto that bitmap through drawBitmapAt or drawn directly through
 * getCanvas, and clearCanvas wipes it. The bitmap and its canvas are created in the first global
 * layout callback, so drawBitmapAt, clearCanvas and getCanvas have no canvas to use before then.
 */
package tic.tac.toe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewTreeObserver;

public class BoardMainView extends View {

    private Rect clipRect;

    private Canvas canvas;
    private Bitmap bitmap;

    public BoardMainView(Context context) {
        super(context);
        initBitmap();
    }

    private void initBitmap(){
        clipRect = new Rect();

        // The listener removes itself after its first run, so the bitmap keeps the size of the
        // first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                try{
                    bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);

                }catch (Exception e){
                    // If creation throws, for example on a zero size, it is tried once more 200 ms
                    // later with the size at that time.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bitmap);
                        }
                    }, 200);
                }

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int rw = MeasureSpec.getSize(widthMeasureSpec);
        final int rh = MeasureSpec.getSize(heightMeasureSpec);

        final int w;
        final int h;

        if(rw > rh){
            w = h = rh;

        }else{
            w = h = rw;

        }
        setMeasuredDimension(w, h);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until the layout callback has created the bitmap.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0 ,0, null);
        }
    }

    public void drawBitmapAt(Bitmap b, RectF dest){
        // The whole source bitmap is scaled into dest, and invalidate makes the change reach the
        // screen.
        clipRect.set(0, 0, b.getWidth(), b.getHeight());

        canvas.drawBitmap(b, clipRect, dest, null);
        invalidate();
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public Canvas getCanvas(){
        return canvas;
    }

    public void clearCanvas(){
        // CLEAR mode makes every pixel transparent; there is no invalidate here, so the screen
        // keeps the old image until the next redraw.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

}
