/*
 * Draws two lines of coordinate text, longitude above latitude, with a 40 px white monospace
 * paint. The box is sized from the bounds of a fixed sample longitude: twice its text height in
 * init, plus 6 px once initSize runs with positive image sizes. onMeasure reports that box.
 * setLongLat stores new strings for the next draw without invalidating, and drags move the view
 * inside the RelativeLayout given to setParent by rewriting its margins.
 */
package com.pelveren.hfk.watermark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class GPSView extends View {

    private final String TAG = GPSView.class.getSimpleName();

    private final int DEFAULT_TEXT_SIZE_IN_PX = 40;
    /**
     * The sample fixes the width and row height, and it also serves as the longitude until
     * setLongLat replaces it.
     */
    private final String DEFAULT_TEXT_STYLE = "E 000°00′00.00″";
    private int mWidth = 0;
    private int mHeight = 0;
    private RelativeLayout mParentView = null;

    private String mLongtitudeString = DEFAULT_TEXT_STYLE;
    private String mLatitudeString = "N 000°00′00.00″";

    private Paint mTextPaint = null;
    private int mTextSizeInPx = 0;
    private Rect mTextRect = null;

    private int lastX;
    private int lastY;


    public GPSView(Context context) {
        super(context);
        init();
    }

    public GPSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GPSView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.MONOSPACE);

        mTextSizeInPx = DEFAULT_TEXT_SIZE_IN_PX;
        mTextPaint.setTextSize(mTextSizeInPx);

        mTextRect = new Rect();
        mTextPaint.getTextBounds(DEFAULT_TEXT_STYLE, 0, DEFAULT_TEXT_STYLE.length(), mTextRect);
        mWidth  = (int)  mTextPaint.measureText(DEFAULT_TEXT_STYLE);
        // Example: bounds with top −30 and bottom 8 give a height of 76 here, and 82 after
        // initSize.
        mHeight = (mTextRect.bottom - mTextRect.top) * 2;
    }

    /**
     * The parent sizes are ignored; the image sizes only decide whether the box is recomputed.
     */
    public void initSize(int parentWidth, int parentHeiht, int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            mTextPaint.getTextBounds(DEFAULT_TEXT_STYLE, 0, DEFAULT_TEXT_STYLE.length(), mTextRect);

            mWidth  = (int)  mTextPaint.measureText(DEFAULT_TEXT_STYLE);
            // Two text lines plus a small gap
            mHeight = (mTextRect.bottom - mTextRect.top)*2+6;
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds come from the current longitude only; the latitude line reuses them.
        mTextPaint.getTextBounds(mLongtitudeString, 0, mLongtitudeString.length(), mTextRect);
        // A baseline at −top puts the longitude's highest pixel at y 0.
        canvas.drawText(mLongtitudeString, 0, 0 - mTextRect.top, mTextPaint);
        // A baseline at mHeight − bottom puts the lowest pixel of text with those bounds on the
        // bottom edge; with top −30, bottom 8 and height 82, the two baselines are 30 and 74.
        canvas.drawText(mLatitudeString, 0, mHeight -mTextRect.bottom, mTextPaint);
    }

    public void setParent(RelativeLayout parent) {
        mParentView = parent;
    }

    public void setLongLat(String longtitude, String latitude) {
        mLongtitudeString = longtitude;
        mLatitudeString = latitude;
    }

    public int getActualWidth() {
        return mWidth;
    }

    public int getActualHeight() {
        return mHeight;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventid = event.getAction();
        switch (eventid) {
            case MotionEvent.ACTION_DOWN:
                //Đây là phương thức trả về tọa độ dạng float khi người dùng chạm vào màn hình
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int)(event.getRawX() - lastX);
                int dy = (int)(event.getRawY() - lastY);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                int l = layoutParams.leftMargin + dx;
                // Example: a view 10 px below the parent's top dragged up by 25 gives t −15, so t
                // becomes 0 and b becomes the parent height minus the view height.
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
        // Returning true for DOWN keeps the MOVE events of the gesture arriving.
        return true;
    }
}
