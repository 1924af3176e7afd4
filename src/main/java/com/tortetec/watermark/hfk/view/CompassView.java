/*
 * Draws a compass badge: a dial bitmap stretched over a square view, the current angle as bold
 * text near the lower right, and a pointer bitmap rotated about the centre by that angle. The size
 * comes from initSize and the angle from setAngle. setParent must be called before the view is
 * dragged, because onTouchEvent reads the parent's size to keep the view inside it while moving it
 * through its RelativeLayout margins. recycle frees both bitmaps and nulls the paints and rects,
 * so the view must not be drawn afterwards.
 */
package com.tortetec.watermark.hfk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortetec.hfk.R;
import com.tortetec.watermark.hfk.util.WatermarkSizeUtil;

public class CompassView extends View {
    private final String TAG = "CompassView";
    private Paint mBitmapPaint;
    private Paint mTextPaint;
    private float mTextPositionX;
    private float mTextPositionY;
    private Rect mTextRect;
    private Rect mBitmapRect;
    private Rect mBitmapDrawRect;
    private Bitmap mCompassDashBoardBitmap;
    private Bitmap mCompassPointerBitmap;
    private int mAngleValue;

    /**
     * Reference side against which the layout numbers are set: text size 40 and the baseline at
     * 262 are scaled by the real size over 300.
     */
    private final int BITMAP_SIZE = 300;
    /**
     * Side of the square in pixels; init sets 150 and initSize may replace it.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    private RelativeLayout mParentView = null;
    /**
     * Last raw screen touch point, so each move applies only the delta since the previous event.
     */
    private int lastX;
    private int lastY;


    public CompassView(Context context) {
        super(context);
        init();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Both bitmaps are decoded once and reused on every draw until recycle.
        mCompassDashBoardBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_compass_dashboard);
        mCompassPointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_compass_pointer);
        mTextRect = new Rect();
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();
        mWidth = mHeight = 150;
    }

    /**
     * Non-positive width or height keeps the current size; otherwise width and height are set to
     * the same value, e.g. wm_size 100 on 1920×1080 gives 16.
     */
    public void initSize(int wm_size, int speed_unit, int width, int height) {
        if(width > 0 && height > 0) {
            mWidth = mHeight = WatermarkSizeUtil.getCircleViewSizeI(wm_size, speed_unit, width, height);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the measure specs allow with the fixed square size.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Source covers the whole dial bitmap and destination the whole view, so the bitmap is
        // scaled to mWidth by mHeight whatever its pixel size.
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mCompassDashBoardBitmap.getHeight();
        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = mWidth;
        mBitmapDrawRect.bottom = mHeight;
        canvas.drawBitmap(mCompassDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);
        // With mWidth 150 the scale is 0.5, giving a 20px angle text.
        float baseScale = (mWidth * 1.00f/BITMAP_SIZE);
        mTextPaint.setTextSize(40*baseScale);
        String angleText = mAngleValue + "°";
        mTextPaint.getTextBounds(angleText, 0, angleText.length(), mTextRect);
        // With left alignment x is where the text starts, so subtracting the bounds' right offset
        // from mWidth puts the text's right edge on the view's right edge.
        mTextPositionX = mWidth - (mTextRect.right * 1.00f)*1;
        // Baseline sits at 262/300 of the height, raised by the descent and 2 more pixels; with
        // mHeight 150 and a bottom of 0 that is 131 - 0 - 2 = 129.
        mTextPositionY = (mHeight*(262*1.00f/BITMAP_SIZE)) - mTextRect.bottom - 2;
        canvas.drawText(angleText, mTextPositionX, mTextPositionY, mTextPaint);
        // Translating to the centre, rotating and translating back turns the pointer about the
        // middle of the view; restore keeps the rotation out of later draws.
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(mAngleValue);
        canvas.translate(-mWidth / 2, -mHeight / 2);
        // The pointer reuses the dial's destination rect, so both images fill the same square.
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassPointerBitmap.getWidth();
        mBitmapRect.bottom = mCompassPointerBitmap.getHeight();
        canvas.drawBitmap(mCompassPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);
        canvas.restore();
    }

    public void setParent(RelativeLayout mParent) {
        mParentView = mParent;
    }

    public void setAngle(int angle) {
        this.mAngleValue = angle;
    }

    /**
     * Bitmaps are recycled only if present and not already recycled, so a second call does nothing
     * harmful.
     */
    public void recycle() {
        if(mCompassDashBoardBitmap != null && !mCompassDashBoardBitmap.isRecycled()) {
            mCompassDashBoardBitmap.recycle();
        }
        mCompassDashBoardBitmap = null;
        if(mCompassPointerBitmap != null && !mCompassPointerBitmap.isRecycled()) {
            mCompassPointerBitmap.recycle();
        }
        mCompassPointerBitmap = null;
        mBitmapPaint = null;
        mTextPaint = null;
        mTextRect = null;
        mBitmapRect = null;
        mBitmapDrawRect = null;
    }

    public int getActualWidth() {
        return mWidth;
    }

    public int getActualHeight() {
        return mHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();

        switch (ea) {
            case MotionEvent.ACTION_MOVE:
                // Raw screen deltas are used, so moving the view does not shift the coordinates
                // being measured.
                int dx =(int) (event.getRawX() - lastX);
                int dy =(int) (event.getRawY() - lastY);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                int sl = layoutParams.leftMargin + dx;
                int st = layoutParams.topMargin + dy;
                int sr = mParentView.getWidth() - sl - getWidth();
                int sb = mParentView.getHeight() - st - getHeight();
                // Clamps run left, top, right, bottom: an edge that is overrun pins that margin to
                // 0 and gives the opposite margin the remaining space; e.g. parent width 1000,
                // view 150, left margin 10 and dx -30 gives sl -20, so sl becomes 0 and sr 850.
                if(sl < 0){
                    sl = 0;
                    sr = mParentView.getWidth() - getWidth();
                };
                if(st < 0){
                    st = 0;
                    sb = mParentView.getHeight() - getHeight();
                };
                if(sr < 0){
                   sr = 0;
                   sl = mParentView.getWidth() - getWidth();
                };
                if(sb < 0){
                    sb = 0;
                    st = mParentView.getHeight() - getHeight();
                };

                layoutParams.leftMargin = sl;
                layoutParams.topMargin = st;
                layoutParams.rightMargin = sr;
                layoutParams.bottomMargin = sb;

                // Setting the params again requests a layout so the new margins take effect.
                setLayoutParams(layoutParams);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;

        }
        // Returning true consumes every event, so the view keeps getting the MOVE events of the
        // gesture after DOWN.
        return true;
    }
}
