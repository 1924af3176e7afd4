/*
 * Draws a longitude line above a latitude line in white monospace text, and lets the user drag the
 * view around inside a RelativeLayout. The view's size comes from a fixed template coordinate
 * string, not from the current text, so the size stays the same as the values change. setLongLat
 * only stores the new strings, so the caller has to trigger a redraw. setParent must be called
 * before the first drag move, because onTouchEvent reads the parent's size.
 */
package com.tortetec.watermark.hfk.view;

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

    private final int DEFAULT_TEXT_SIZE_IN_PX = 30;
    private final String DEFAULT_TEXT_STYLE = "E 000°00′00.00″";

    private Rect mTextRect;

    private int mWidth = 0;
    private int mHeight = 0;

    private String mLongtitudeString = DEFAULT_TEXT_STYLE;
    private String mLatitudeString = "N 000°00′00.00″";

    private Paint mTextPaint = null;
    private int mTextSizeInPx = 0;


    private int lastX;
    private int lastY;
    private RelativeLayout mParentView = null;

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
        // Measuring the template string once gives the box that every coordinate line is assumed
        // to fit in.
        mTextPaint.getTextBounds(DEFAULT_TEXT_STYLE, 0, DEFAULT_TEXT_STYLE.length(), mTextRect);

        mWidth = (int) mTextPaint.measureText(DEFAULT_TEXT_STYLE);
        // The height is twice the template's glyph height, one row for each coordinate line; the
        // width is the template's advance width.
        mHeight = (mTextRect.bottom - mTextRect.top) * 2;
    }

    public void initSize(int screenW, int screenH, int keepW, int keepH) {
        if (keepW > 0 && keepH > 0) {
            // This only runs when both keep dimensions are positive. It recomputes the same
            // template-based size but adds 6 px of height, which leaves a small gap between the
            // two lines.
            mTextPaint.getTextBounds(DEFAULT_TEXT_STYLE, 0, DEFAULT_TEXT_STYLE.length(), mTextRect);

            mWidth = (int) mTextPaint.measureText(DEFAULT_TEXT_STYLE);
            mHeight = (mTextRect.bottom - mTextRect.top) * 2 + 6;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored; the view always reports the size held in mWidth
        // and mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The bounds are taken from the longitude text and are reused to place the latitude line
        // as well.
        mTextPaint.getTextBounds(mLongtitudeString, 0, mLongtitudeString.length(), mTextRect);

        // A baseline at -top puts the top of the longitude glyphs on the view's top edge.
        canvas.drawText(mLongtitudeString, 0, 0 - mTextRect.top, mTextPaint);
        // A baseline at mHeight - bottom puts the bottom of the latitude glyphs on the view's
        // bottom edge.
        canvas.drawText(mLatitudeString, 0, mHeight - mTextRect.bottom, mTextPaint);
    }

    public void setParent(RelativeLayout parentView) {
        mParentView = parentView;
    }

    public void setLongLat(String longitude, String latitude) {
        mLongtitudeString = longitude;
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

        int actionMasked = event.getAction();
        switch (actionMasked) {

            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used so that the deltas are not affected by the view
                // itself moving under the finger.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;


            case MotionEvent.ACTION_MOVE:

                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                // The view is positioned by its margins in the parent, so the drag delta is added
                // to the current margins. The layout params must be RelativeLayout.LayoutParams,
                // or the cast throws.
                int left = layoutParams.leftMargin + dx;
                int top = layoutParams.topMargin + dy;
                int right = mParentView.getWidth() - left - this.getWidth();
                int bottom = mParentView.getHeight() - top - this.getHeight();

                // Each edge is clamped on its own and the opposite margin is recomputed. Example:
                // with a parent 1000 px wide, a view 200 px wide, leftMargin 790 and dx 30, left
                // becomes 820 and right -20; right is then set to 0 and left to 800, so the view
                // stays flush with the right edge.
                if (left < 0) {
                    left = 0;
                    right = mParentView.getWidth() - this.getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = mParentView.getHeight() - this.getHeight();
                }

                if (right < 0) {
                    right = 0;
                    left = mParentView.getWidth() - this.getWidth();
                }


                if (bottom < 0) {
                    bottom = 0;
                    top = mParentView.getHeight() - this.getHeight();
                }

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                layoutParams.rightMargin = right;
                layoutParams.bottomMargin = bottom;


                this.setLayoutParams(layoutParams);
                // Resetting the reference point makes each move event apply only the delta since
                // the previous event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                invalidate();
                break;
        }
        return true;
    }
}
