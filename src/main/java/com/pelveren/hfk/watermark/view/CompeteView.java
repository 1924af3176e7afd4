/*
 * Draws a three-row panel: each row has a translucent background bar, a fixed orange label on the
 * left and a caller-supplied value right-aligned on the right. Every dimension comes from the
 * bounds of a 14-zero sample string at a fixed 40 px monospace size, so init and initSize produce
 * the same box, and onMeasure reports it whatever the parent's specs say. setCompeteValue stores
 * the three strings for the next draw without invalidating. Dragging repositions the view inside
 * the RelativeLayout passed to setParent by rewriting margins, clamped to the parent's edges.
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

public class CompeteView extends View {
    private final String TAG = CompeteView.class.getSimpleName();

    private final int DEFAULT_TEXT_SIZE_IN_PX = 40;
    private int mWidth = 0;
    private int mHeight = 0;
    private RelativeLayout mParentView = null;

    /**
     * The three values start empty, so before setCompeteValue only the bars and labels appear.
     */
    private String mType = "";
    private String mTime = "";
    private String mDistance = "";

    private Paint mTextPaint = null;
    private int mTextSizeInPx = 0;
    private Rect mTextRect = null;


    /**
     * Gap in pixels between a bar's edge and its text, both horizontally and vertically.
     */
    private int mPadding =12;
    /**
     * Distance from the end of one text row to the start of the next; with the padding on both
     * sides, the bars end up mInterval − 2·mPadding = 12 px apart.
     */
    private int mInterval = 36;

    private int lastX;
    private int lastY;


    public CompeteView(Context context) {
        super(context);
        init();
    }

    public CompeteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompeteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTypeface(Typeface.MONOSPACE);

        mTextSizeInPx = DEFAULT_TEXT_SIZE_IN_PX;
        mTextPaint.setTextSize(mTextSizeInPx);

        mTextRect = new Rect();
        // The width fits 14 zero-width characters of the monospace face; values are right-aligned,
        // so a longer one grows leftward toward its label.
        String textTag = "00000000000000";
        mTextPaint.getTextBounds(textTag, 0, textTag.length(), mTextRect);
        // With text height h, the height computed below is 3h + 72 + 24; for h = 30 that is 186.
        mWidth  = (int)  mTextPaint.measureText(textTag);

        // Three text rows with gaps between them and padding around each
        mHeight = (mTextRect.bottom - mTextRect.top) * 3 + mInterval * 2 + mPadding * 2;
    }

    /**
     * The parent sizes are ignored and the image sizes only gate the work; the sample string and
     * paint size are the same as in init, so the result matches it.
     */
    public void initSize(int parentWidth, int parentHeiht, int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            String textTag = "00000000000000";
            mTextPaint.getTextBounds(textTag, 0, textTag.length(), mTextRect);
            mWidth  = (int)  mTextPaint.measureText(textTag);
            mHeight = (mTextRect.bottom - mTextRect.top) * 3 + mInterval * 2 + mPadding * 2;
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
        // setColor replaces the alpha with the colour's own, so alpha 153 (60% opacity) has to be
        // applied after each setColor.
        mTextPaint.setColor(Color.parseColor("#562E2E"));
        mTextPaint.setAlpha(153);
        // With text height h, the bars span 0..h+24, h+36..2h+60 and 2h+72..3h+96, so the last
        // ends exactly at mHeight. mTextRect still holds the sample bounds here, and its left
        // offset shifts the bars the same way as the labels.
        canvas.drawRect(mTextRect.left, 0, mWidth + mTextRect.left, mTextRect.bottom - mTextRect.top + mPadding*2, mTextPaint);
        mTextPaint.setColor(Color.parseColor("#2F2D30"));
        mTextPaint.setAlpha(153);
        canvas.drawRect(mTextRect.left, (mTextRect.bottom - mTextRect.top) + mInterval, mWidth + mTextRect.left, (mTextRect.bottom - mTextRect.top)*2 + mInterval + mPadding*2, mTextPaint);
        canvas.drawRect(mTextRect.left, (mTextRect.bottom - mTextRect.top)*2 + mInterval*2, mWidth + mTextRect.left, (mTextRect.bottom - mTextRect.top)*3 + mInterval*2 + mPadding*2, mTextPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setAlpha(255);
        String textTag = "00000000000000";
        // Re-measures the sample so the row height used for the baselines matches the bars.
        mTextPaint.getTextBounds(textTag, 0, textTag.length(), mTextRect);
        // Baselines sit mPadding above each bar's bottom: h+12, 2h+48 and 3h+84 for text height h,
        // counted back from mHeight.
        canvas.drawText(mType,mWidth - mPadding, mHeight - (mTextRect.bottom - mTextRect.top)*2 - mInterval*2 - mPadding, mTextPaint);
        canvas.drawText(mTime,mWidth - mPadding, mHeight - (mTextRect.bottom - mTextRect.top) - mInterval - mPadding, mTextPaint);
        canvas.drawText(mDistance,mWidth - mPadding, mHeight - mPadding, mTextPaint);

        // Labels use the same baselines as the values; left alignment is set only after the values
        // are drawn because one paint serves both. Alpha stays 255 because the orange is opaque
        // and setColor replaced the alpha.
        mTextPaint.setColor(Color.parseColor("#F87E02"));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("直线",mTextRect.left + mPadding, mHeight - (mTextRect.bottom - mTextRect.top)*2 - mInterval*2 - mPadding, mTextPaint);
        canvas.drawText("时间",mTextRect.left + mPadding, mHeight - (mTextRect.bottom - mTextRect.top) - mInterval - mPadding, mTextPaint);
        canvas.drawText("距离",mTextRect.left + mPadding, mHeight -  mPadding, mTextPaint);
    }

    public void setParent(RelativeLayout parent) {
        mParentView = parent;
    }

    public void setCompeteValue(String type, String straightline, String distance ) {
        mType = type;
        mTime = straightline;
        mDistance = distance;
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

                // The raw-screen delta is added to the margins, then any margin below 0 is set to
                // 0 and its opposite margin recomputed from the parent size; mParentView must
                // already be set.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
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
        // Returning true for DOWN keeps the MOVE events of the gesture arriving.
        return true;
    }
}
