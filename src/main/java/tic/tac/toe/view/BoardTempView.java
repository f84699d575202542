/*
 * Overlay view that animates one piece at a time into its board cell and draws the winning link
 * over the board. animatePlacement reveals the piece in a small piece-sized layer scaled into the
 * target cell, then hands a finished copy to AnimationEndListener; a placement asked for while one
 * runs is queued and started 200 ms after it ends. drawLink prepares the link, which the end of a
 * placement with nothing queued shows at once or animates through fadeOutLink before
 * GameOverListener is told.
 */
package tic.tac.toe.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import tic.tac.toe.Piece;
import tic.tac.toe.R;
import tic.tac.toe.activity.MainActivity;
import callback.GameListener;

public class BoardTempView extends View {

    /**
     * Its xfermode is SRC_IN during placement and SRC_OUT during fadeOutLink, and its alpha
     * follows the animated value.
     */
    private Paint bitmapPaint;
    private Paint circlePaint;

    private Bitmap linkBitmap;
    private Canvas linkCanvas;

    /**
     * Piece-sized layer the placement draws into; it keeps earlier frames until resetPieceCanvas
     * clears it.
     */
    private Canvas pieceCanvas;
    private Bitmap pieceBitmap;

    /**
     * Redrawn with the finished piece at each placement end and passed to AnimationEndListener, so
     * a listener must use it before the next placement ends.
     */
    private Canvas resultCanvas;
    private Bitmap resultBitmap;

    private AnimationEndListener listener;
    private GameOverListener gameOverListener;
    private GameListener soundListener;

    private Rect srcRect;
    private RectF destRect;
    private RectF boundsRect;
    /**
     * 0 until setBoardSize runs after layout, because getWidth() is 0 while init runs from the
     * constructor.
     */
    private float cellSize;
    private int pieceSize;
    private ValueAnimator moveAnimator;

    private float linkLength;
    private float linkCenterX;
    private float linkCenterY;
    private Piece pendingPiece;
    private int alpha;
    private boolean showLink;

    private Bitmap blackPieceBitmap;
    private Bitmap whitePieceBitmap;
    private Bitmap line1Bitmap;
    private Bitmap line2Bitmap;

    private int boardSize = 3;

    boolean highlightVisible = false;

    /**
     * -1 means nothing is queued; otherwise pendingCol and pendingRow hold the latest queued cell,
     * each new request overwriting the last.
     */
    private int pendingCol = -1;
    private int pendingRow;

    public BoardTempView(Context context) {
        super(context);
        init();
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

    private void init(){
        cellSize = getWidth() / (float)boardSize;

        blackPieceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player1_l);
        whitePieceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_player2_l);
        line1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line1);
        line2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line2);

        // Every piece-sized layer and rect takes the black piece image's size, and the other
        // images are drawn at (0,0) into that square.
        pieceSize = blackPieceBitmap.getWidth();

        srcRect = new Rect(0, 0, blackPieceBitmap.getWidth(), blackPieceBitmap.getHeight());
        destRect = new RectF();
        boundsRect = new RectF(0, 0, blackPieceBitmap.getWidth(), blackPieceBitmap.getHeight());

        pieceBitmap = Bitmap.createBitmap(blackPieceBitmap.getWidth(), blackPieceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        pieceCanvas = new Canvas(pieceBitmap);

        resultBitmap = Bitmap.createBitmap(blackPieceBitmap.getWidth(), blackPieceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultCanvas = new Canvas(resultBitmap);

        bitmapPaint = new Paint();
        // SRC_IN keeps the piece image only where the layer already has pixels, so the white shape
        // drawn first acts as a reveal mask.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(highlightVisible){
            circlePaint.setAlpha(alpha);
            canvas.drawBitmap(line1Bitmap, srcRect, destRect, circlePaint);
        }

        // srcRect to destRect scales the piece-sized layer into the cell chosen by
        // animatePlacement.
        canvas.drawBitmap(pieceBitmap, srcRect, destRect, null);

        if(showLink){
            canvas.drawBitmap(linkBitmap, 0, 0, null);
        }
    }

    public void setBoardSize(int boardSize){
        this.boardSize = boardSize;
        cellSize = getWidth() / (float)boardSize;
    }

    public void resetPieceCanvas(){
        // pieceCanvas is set in init, so normally the else branch runs and clears the layer.
        if(pieceCanvas == null){
            pieceBitmap = Bitmap.createBitmap(blackPieceBitmap.getWidth(), blackPieceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            pieceCanvas = new Canvas(pieceBitmap);

        }else{
            pieceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            invalidate();
        }
    }

    public void animatePlacement(final boolean black, int row, int col){

        // Either guard queues the cell and returns; the colour is not kept, since the queued move
        // later takes the opposite of the one finishing.
        if((moveAnimator != null && moveAnimator.isRunning()) || pendingCol != -1){
            pendingCol = col;
            pendingRow = row;
            return;
        }

        pendingCol = -1;

        // Cell bounds in view pixels, e.g. cellSize 300, row 1, col 2 gives (600, 300, 900, 600).
        destRect.set(col*cellSize, row*cellSize, (col+1)*cellSize, (row+1)*cellSize);

        moveAnimator = ValueAnimator.ofFloat(0, 1);
        highlightVisible = false;

        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();

                alpha = (int)(value*255);
                bitmapPaint.setAlpha((int) (value*255));

                if(black){
                    // The wedge grows from a quarter circle at value 0 to the full 360 degrees at
                    // value 1, and the piece shows through it.
                    pieceCanvas.drawArc(boundsRect, 0, 90 + 270*value, true, circlePaint);
                    pieceCanvas.drawBitmap(blackPieceBitmap, 0, 0, bitmapPaint);

                }else{
                    if(value < 0.5f){
                        // Radius 1.414 times pieceSize covers the whole square; the centre moves
                        // from (-pieceSize, -pieceSize) at value 0 to (0, 0) at value 0.5,
                        // revealing line1Bitmap from the top-left.
                        pieceCanvas.drawCircle(pieceSize*(2*value-1), (2*value-1)*pieceSize, pieceSize*1.414f, circlePaint);
                        pieceCanvas.drawBitmap(line1Bitmap, 0, 0, bitmapPaint);

                    }else{
                        highlightVisible = true;
                        // For value 0.5 to 1 the centre moves from (2*pieceSize, -pieceSize) to
                        // (pieceSize, 0), revealing line2Bitmap while the faded highlight is
                        // shown.
                        pieceCanvas.drawCircle(pieceSize*(3-2*value), (2*value-2)*pieceSize, pieceSize*1.414f, circlePaint);
                        pieceCanvas.drawBitmap(line2Bitmap, 0, 0, bitmapPaint);
                    }
                }
                invalidate();
            }
        });

        moveAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                highlightVisible = false;

                if(listener != null){
                    // destRect is reused by the next placement, so the listener gets a copy.
                    RectF dst = new RectF(destRect);

                    resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    if(black){
                        resultCanvas.drawBitmap(blackPieceBitmap, 0, 0, null);
                    }else{
                        if(whitePieceBitmap != null){
                            resultCanvas.drawBitmap(whitePieceBitmap, 0, 0, null);
                        }else{
                            resultCanvas.drawBitmap(line1Bitmap, 0, 0, null);
                            resultCanvas.drawBitmap(line2Bitmap, 0, 0, null);
                        }
                    }

                    listener.onAnimationEnd(black, resultBitmap, dst);
                }

                if(pendingCol != -1){
                    //if there is pending animation lets start it with small delay
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int col = pendingCol;
                            pendingCol = -1;
                            animatePlacement(!black, pendingRow, col);
                        }
                    }, 200);

                }else if(pendingPiece != null){

                    // An empty piece has no link image, so the cleared layer is shown and the game
                    // ends at once; otherwise fadeOutLink reports the end after animating.
                    if(pendingPiece.isEmpty()){

                        showLink = true;
                        invalidate();

                        gameOverListener.onGameOver(pendingPiece);

                    }else{
                        fadeOutLink();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if(soundListener != null){
            soundListener.onProgress(MainActivity.clickSoundId);
            soundListener.onStateChanged(!black, true);
        }

        moveAnimator.start();
    }

    public void reset(){
        resetPieceCanvas();
        // fadeOutLink switches bitmapPaint to SRC_OUT, so the placement mode is restored here.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        pendingPiece = null;
        showLink = false;

    }

    public void fadeOutLink(){

        final Bitmap source = Bitmap.createBitmap(linkBitmap, 0, 0, linkBitmap.getWidth(), linkBitmap.getHeight());

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                bitmapPaint.setAlpha((int)(255*value));

                // Each frame draws a white circle at the link centre, shrinking from linkLength to
                // 0, then source in SRC_OUT, so the link shows only outside the circle with alpha
                // rising from 0 to 255, uncovered from its ends inward.
                linkCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                linkCanvas.drawCircle(linkCenterX, linkCenterY, (1-value)*linkLength, circlePaint);
                linkCanvas.drawBitmap(source, 0, 0, bitmapPaint);
                invalidate();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The link sound plays at the start; at the end GameOverListener receives
                // pendingPiece.
                soundListener.onProgress(MainActivity.linkEffectSoundId);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                gameOverListener.onGameOver(pendingPiece);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.setDuration(400);
        showLink = true;
        anim.start();
    }

    public void drawLink(Piece piece, int fromRow, int fromCol, int toRow, int toCol){
        pendingPiece = piece;

        if(linkBitmap == null){
            linkBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            linkCanvas = new Canvas(linkBitmap);
        }else{
            linkCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        if(pendingPiece.isEmpty()){
            return;
        }

        // Midpoint of the two end cells' centres, e.g. cellSize 300 from (0,0) to (2,2) gives
        // (450, 450).
        linkCenterX = cellSize * (fromCol + toCol + 1)/2f;
        linkCenterY = cellSize * (fromRow + toRow + 1)/2f;

        final int colDist = toCol - fromCol;
        final int rowDist = toRow - fromRow;

        linkCanvas.save();

        final Bitmap bm;
        // cell bounds of the link in the (possibly rotated) canvas
        final int left, top, right, bottom, span;

        if(colDist * rowDist == 0){
            if(pendingPiece.isBlack()){
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.link_1);

            }else{
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.link_2);
            }

            if(rowDist != 0){ //vertical
                // A vertical link is laid out as a horizontal one in a canvas turned -90 degrees
                // about the centre; e.g. boardSize 3 from (0,1) to (2,1) becomes columns 0 to 2 of
                // row 1.
                left = boardSize - 1 - toRow;
                top = toCol;
                right = boardSize - 1 - fromRow;
                bottom = fromCol;

                linkCanvas.rotate(-90, getWidth()/2f, getWidth()/2f);
                span = Math.abs(rowDist) +1;

            }else{ //horizontal

                left = fromCol;
                top = fromRow;
                right = toCol;
                bottom = toRow;

                span = Math.abs(colDist)+1;
            }

            linkLength = cellSize * span / 2f;

        }else{
            if(pendingPiece.isBlack()){

                bm = BitmapFactory.decodeResource(getResources(), R.drawable.link_12);

            }else{
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.link_22);
            }

            // The diagonal image is drawn as is when row and column steps have opposite signs;
            // otherwise the bounds are mirrored and the canvas turned 90 degrees.
            if(colDist * rowDist < 0){

                left = toCol;
                top = fromRow;
                right = fromCol;
                bottom = toRow;


            }else{
                left = fromRow;
                top = boardSize - 1 - toCol;
                right = toRow;
                bottom = boardSize - 1 - fromCol;

                linkCanvas.rotate(90, getWidth()/2f, getWidth()/2f);
            }

            // e.g. 3 diagonal cells at cellSize 300 give linkLength 3*300*1.414/2, about 636.
            span = Math.abs(rowDist) + 1;

            linkLength = span * cellSize * 1.414f / 2f;
        }

        // Each side is inset by cellSize*(3-span)/4: none for span 3, 75 px at cellSize 300 for
        // span 2, and negative above span 3.
        final RectF dest = new RectF(
                left * cellSize + cellSize * (3 - span) / 4,
                top * cellSize + cellSize * (3 - span)/ 4,
                (right + 1) * cellSize - cellSize * (3 - span) / 4,
                (bottom + 1) * cellSize - cellSize * (3 - span) / 4
        );
        final Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());

        linkCanvas.drawBitmap(bm, src, dest, null);
        // The decoded image is freed after drawing, and restore undoes any rotation so the next
        // call starts unrotated.
        bm.recycle();
        linkCanvas.restore();
    }

    public void setGameOverListener(GameOverListener gameOverListener){
        this.gameOverListener = gameOverListener;
    }

    public void setListener(AnimationEndListener listener){
        this.listener = listener;
    }

    public void setSoundEffectListener(GameListener soundListener){
        this.soundListener = soundListener;
    }

    public interface AnimationEndListener {
        void onAnimationEnd(boolean black, Bitmap bitmap, RectF dest);
    }

    public interface GameOverListener {
        void onGameOver(Piece piece);
    }
}
