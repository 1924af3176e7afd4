/*
 * Draws a three-row panel for a result's type, time and distance: each row has a translucent band,
 * an orange localized label at the left and the value in white at the right. Width and row height
 * come from measuring a string of zeros whose length depends on the default locale, so the panel
 * fits that many monospace characters. Values arrive as ready-made strings through
 * setCompeteValue. The view can be dragged inside the RelativeLayout given to setParent, which
 * must be set before dragging, by changing its margins.
 */
package com.tortetec.watermark.hfk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortetec.hfk.R;

import java.util.Locale;

public class CompeteView extends View {
    private final String TAG = "CompeteView";
    private Paint mTextPaint;
    private Rect mTextRect;
    private final int DEFAULT_TEXT_SIZE_IN_PX = 30;
    private int mTextSizeInPx;
    private int mWidth = 0;
    private int mHeight = 0;
    private Context mContext;
    private RelativeLayout mParentView = null;
    private String mType = "";
    private String mTime = "";
    private String mDistance = "";
    /**
     * mPadding is the space around text inside each band and mInterval the extra step between
     * rows, both in pixels.
     */
    private int mPadding = 12;
    private int mInterval = 36;
    private int lastX;
    private int lastY;

    public CompeteView(Context context) {
        super(context);
        init(context);
    }

    public CompeteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompeteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * The view gets a usable size here, before initSize; the height stacks three text heights, two
     * intervals and two paddings, e.g. text height 22 gives 66 + 72 + 24 = 162.
     */
    private void init(Context ctx) {
        mContext = ctx;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTypeface(Typeface.MONOSPACE);
        mTextPaint.setFakeBoldText(true);
        mTextSizeInPx = DEFAULT_TEXT_SIZE_IN_PX;
        mTextPaint.setTextSize(mTextSizeInPx);
        mTextRect = new Rect();
        mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);
        // Width is the advance of the zero string, while onDraw shifts the bands by the left
        // offset of its tight bounds.
        mWidth = (int) mTextPaint.measureText(getCompeteTextStyle());
        mHeight = (mTextRect.bottom-mTextRect.top)*3 + mInterval*2 + mPadding*2;
    }

    /**
     * Repeats init's measurement with the current paint and default locale when width and height
     * are both positive; otherwise the size stays as it was.
     */
    public void initSize(int wm_size, int speed_unit, int width, int height) {
        if(width > 0 && height > 0) {
            mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);
            mWidth = (int) mTextPaint.measureText(getCompeteTextStyle());
            mHeight = (mTextRect.bottom-mTextRect.top)*3 + mInterval*2 + mPadding*2;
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
        // One paint serves bands and text, so colour, alpha and alignment are reset before each
        // group; setAlpha after setColor overrides the colour's alpha with 153 of 255, about 60%
        // opacity.
        mTextPaint.setColor(Color.parseColor("#562E2E"));
        mTextPaint.setAlpha(153);
        // Band k starts at k times (text height + mInterval) and is text height + 2*mPadding tall,
        // so with 36 and 12 neighbouring bands are 12 pixels apart; the first band has its own
        // colour.
        canvas.drawRect(mTextRect.left, 0, mWidth+mTextRect.left, (mTextRect.bottom-mTextRect.top)+mPadding*2, mTextPaint);
        mTextPaint.setColor(Color.parseColor("#2F2D30"));
        mTextPaint.setAlpha(153);
        canvas.drawRect(mTextRect.left, (mTextRect.bottom-mTextRect.top)+mInterval, mWidth+mTextRect.left, (mTextRect.bottom-mTextRect.top)*2 + mInterval + mPadding*2, mTextPaint);
        canvas.drawRect(mTextRect.left, (mTextRect.bottom-mTextRect.top)*2+mInterval*2, mWidth+mTextRect.left, (mTextRect.bottom-mTextRect.top)*3 + mInterval*2+ mPadding*2, mTextPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setAlpha(255);
        mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);
        // Each baseline works out to band top + text height + mPadding: mHeight - 2h - 2i - p
        // equals h + p for the first row, e.g. 22 + 12 = 34.
        canvas.drawText(mType, mWidth-mPadding, mHeight-(mTextRect.bottom-mTextRect.top)*2-mInterval*2-mPadding, mTextPaint);
        canvas.drawText(mTime, mWidth-mPadding, mHeight-(mTextRect.bottom-mTextRect.top)-mInterval-mPadding, mTextPaint);
        canvas.drawText(mDistance, mWidth-mPadding, mHeight-mPadding, mTextPaint);
        mTextPaint.setColor(Color.parseColor("#F87E02"));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // Labels switch to left alignment and start mPadding inside the band's left edge, on the
        // same baselines as the values.
        canvas.drawText(mContext.getString(R.string.compete_drag_race), mTextRect.left+mPadding, mHeight-(mTextRect.bottom-mTextRect.top)*2-mInterval*2-mPadding, mTextPaint);
        canvas.drawText(mContext.getString(R.string.compete_time), mTextRect.left+mPadding, mHeight-(mTextRect.bottom-mTextRect.top)-mInterval-mPadding, mTextPaint);
        canvas.drawText(mContext.getString(R.string.compete_distance), mTextRect.left+mPadding, mHeight-mPadding, mTextPaint);
    }

    public void setParent(RelativeLayout mParent) {
        mParentView = mParent;
    }

    /**
     * Only stores the strings; they appear at the next draw, which this method does not request.
     */
    public void setCompeteValue(String type, String time, String distance) {
        mType = type;
        mTime = time;
        mDistance = distance;
    }

    public int getActualWidth() {
        return mWidth;
    }

    public int getActualHeight() {
        return mHeight;
    }

    /**
     * Deltas from the last raw touch point shift the margins, which are then clamped so the view
     * stays within mParentView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();

        switch (ea) {
            case MotionEvent.ACTION_MOVE:
                int dx =(int) (event.getRawX() - lastX);
                int dy =(int) (event.getRawY() - lastY);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                int sl = layoutParams.leftMargin + dx;
                int st = layoutParams.topMargin + dy;
                int sr = mParentView.getWidth() - sl - getWidth();
                int sb = mParentView.getHeight() - st - getHeight();
                // Later checks run after earlier ones, so when the view overruns both sides the
                // right and bottom clamps decide the final margins.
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
        return true;
    }

    /**
     * Reads the first default locale on Android N and later, else the default Locale; tags
     * containing Hans or zh_CN get 14 zeros and any other locale gets 20, so the panel is narrower
     * there.
     */
    private String getCompeteTextStyle() {
        String lang;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lang = LocaleList.getDefault().get(0).toString();
        } else {
            lang = Locale.getDefault().toString();
        }
        if (lang.contains("Hans") || lang.contains("zh_CN")) {
            return "00000000000000";
        } else {
            return "00000000000000000000";
        }
    }
}
