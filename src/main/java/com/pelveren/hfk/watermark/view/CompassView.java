/*
 * Draws a compass watermark: a dashboard bitmap stretched over the view's square bounds, the
 * current angle as text near the lower right, and a pointer bitmap rotated by that angle about the
 * view's centre. The size starts at 150×150 and may be replaced by initSize. onMeasure reports
 * that size whatever the parent's measure specs say, and getActualWidth/getActualHeight expose it.
 * setAngle only stores the value, so a caller must trigger a redraw to show it. Dragging moves the
 * view inside the RelativeLayout given to setParent by rewriting its margins.
 */
package com.pelveren.hfk.watermark.view;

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

import com.pelveren.hfk.watermark.R;
import com.pelveren.hfk.watermark.util.WatermarkSizeUtil;

public class CompassView extends View {

    private final String TAG = CompassView.class.getSimpleName();

    /**
     * Reference edge length that the onDraw constants are scaled against: text size 40 and
     * baseline 262 are given for a 300-pixel square.
     */
    private final int BITMAP_SIZE = 300;
    private int mWidth = 0;
    private int mHeight = 0;
    private Bitmap mCompassDashBoardBitmap = null;
    private Bitmap mCompassPointerBitmap = null;
    /**
     * onTouchEvent reads this parent's size to clamp the view, so setParent must be called before
     * the first drag.
     */
    private RelativeLayout mParentView = null;

    private Rect mTextRect = null;
    private Rect mBitmapRect = null;
    private Rect mBitmapDrawRect = null;
    private Paint mBitmapPaint = null;
    private Paint mTextPaint = null;
    /**
     * Degrees passed straight to Canvas.rotate, so positive values turn the pointer clockwise; the
     * same number is printed with a degree sign.
     */
    private int mAngleValue = 0;
    private float mTextPositionX = 0f;
    private float mTextPositionY = 0f;

    /**
     * Last raw screen position of the finger; each move is measured from here, so it is refreshed
     * after every ACTION_MOVE.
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

    private void init(){
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        // Both images are decoded once per view and kept until recycle; onDraw reads their sizes
        // on every draw.
        mCompassDashBoardBitmap = BitmapFactory.decodeResource(getResources(),
                R.raw.img_compass_dashboard);
        mCompassPointerBitmap = BitmapFactory.decodeResource(getResources(),
                R.raw.img_compass_pointer);

        mTextRect = new Rect();
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();

        //Default size until initSize is called
        mHeight = 150;
        mWidth = 150;
    }

    /**
     * Applies a new square side only when both image dimensions are positive; otherwise the
     * current size stays. The width comes from WatermarkSizeUtil and the height copies it, taking
     * effect at the next measure pass.
     */
    public void initSize(int videoWidth, int videoHeiht, int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            mWidth  = WatermarkSizeUtil.getCircleViewSizeI(videoWidth, videoHeiht, imageWidth, imageHeight);
            mHeight = mWidth;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces what super measured, so the view is always exactly mWidth by mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        // The source is the whole bitmap and the destination the whole view, so the dashboard is
        // stretched to whatever size initSize chose.
        mBitmapRect.right = mCompassDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mCompassDashBoardBitmap.getHeight();
        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = mWidth;
        mBitmapDrawRect.bottom = mHeight;
        canvas.drawBitmap(mCompassDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        // Draw the text
        mTextPaint.setTextSize(40 * (1.0f * mWidth / BITMAP_SIZE));
        // Text size scales with the view: at the default width of 150 it is 40 × 150/300 = 20 px.
        String angle = mAngleValue + "°";
        mTextPaint.getTextBounds(angle, 0, angle.length(), mTextRect);
        //Final position of text.

        mTextPositionX = mWidth - 1.0f * mTextRect.right;
        // X places the text so its measured right edge meets the view's right edge. Y puts the
        // text's lowest pixel 2 px above the point 262/300 of the way down; at height 150 the
        // baseline is 131 − bottom − 2.
        mTextPositionY = 262.0f/BITMAP_SIZE * mHeight - mTextRect.bottom - 2f;
        canvas.drawText(angle, mTextPositionX , mTextPositionY, mTextPaint);

        // Save a state before rotate
        canvas.save();
        // Set the coordinate origin to the center of the pointer
        canvas.translate(mWidth / 2, mHeight / 2);
        // Translating to the centre, rotating and translating back pivots the rotation about the
        // view centre; without the first translate the pointer would turn about the top-left
        // corner.
        canvas.rotate(mAngleValue);
        // Change the origin coordinates
        canvas.translate(- mWidth / 2, - mHeight / 2);

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassPointerBitmap.getWidth();
        mBitmapRect.bottom = mCompassPointerBitmap.getHeight();
        // The pointer reuses mBitmapDrawRect from the dashboard step, so it covers the same square
        // and stays centred on it while rotated; restore then undoes the rotation for later
        // drawing.
        canvas.drawBitmap(mCompassPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);
        canvas.restore();

    }

    public void setParent(RelativeLayout parent) {
        mParentView = parent;
    }

    public void setAngle(int angle) {
        mAngleValue = angle;
    }

    /**
     * Frees both bitmaps, skipping any already recycled, and drops the paints and rectangles;
     * onDraw uses all of these, so the view must not be drawn again afterwards.
     */
    public void recycle() {

        if (mCompassDashBoardBitmap != null && !mCompassDashBoardBitmap.isRecycled()) {
            mCompassDashBoardBitmap.recycle();
        }
        mCompassDashBoardBitmap = null;

        if (mCompassPointerBitmap != null && !mCompassPointerBitmap.isRecycled()) {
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
        // Only DOWN and MOVE act; every other action, UP included, is ignored but still consumed.
        int eventid = event.getAction();
        switch (eventid) {
            case MotionEvent.ACTION_DOWN:
                //Đây là phương thức trả về tọa độ dạng float khi người dùng chạm vào màn hình
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates do not shift as the view itself moves, so the delta is
                // the finger's real travel since the previous event.
                int dx = (int)(event.getRawX() - lastX);
                int dy = (int)(event.getRawY() - lastY);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                // New margins are the old ones plus the travel, then clamped to keep the view
                // inside the parent. Example: parent 1000 wide, view 200, leftMargin 750, dx 100
                // gives l 850 and r −50, so r becomes 0 and l 800.
                int l = layoutParams.leftMargin + dx;
                int t = layoutParams.topMargin + dy;
                int r = mParentView.getWidth() - l - getWidth();
                int b = mParentView.getHeight() - t - getHeight();
                if (l < 0) {
                    l = 0;
                    r = mParentView.getWidth() - getWidth();
                }
                if (t < 0) {
                    t = 0;
                    b = mParentView.getHeight() - getHeight();
                }
                if (r < 0) {
                    r = 0;
                    l = mParentView.getWidth() - getWidth();
                }
                if (b < 0) {
                    t = mParentView.getHeight() - getHeight();
                    b = 0;
                }
                layoutParams.leftMargin = l;
                layoutParams.topMargin = t;
                layoutParams.rightMargin = r;
                layoutParams.bottomMargin = b;
                // Setting the params again makes the parent lay the view out at the new margins.
                setLayoutParams(layoutParams);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                // Request a redraw
                invalidate();
                break;
            default:
                break;
        }
        // Returning true for DOWN is what keeps the system sending the MOVE events of the gesture.
        return true;
    }


}
