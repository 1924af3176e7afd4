/*
 * Shows a tilt angle as a one-line label on a translucent dark strip. A direction word appears in
 * orange on the left, and the unsigned angle with one decimal appears in white on the right. The
 * width comes from a run of zeros whose length depends on the default locale, so for a given
 * language the strip has a fixed size rather than following the text. setGyroAngleValue only
 * stores the value, so a caller must invalidate to redraw. setParent must be called before
 * dragging, since move events read the parent's size.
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

import java.text.DecimalFormat;
import java.util.Locale;

public class GyroAngleView extends View {
    private final String TAG = GyroAngleView.class.getSimpleName();

    private final int DEFAULT_TEXT_SIZE_IN_PX = 30;

    private int mWidth = 0;
    private int mHeight = 0;
    private Float mGyroAngle = 0.0f;
    private Paint mTextPaint = null;
    private Rect mTextRect;
    private int mTextSizeInPx = 0;

    private int lastX;
    private int lastY;

    private RelativeLayout mParentView = null;

    private Context mContext;
    /**
     * Space in pixels kept above and below the text, and between the text and the side edges.
     */
    private int mPadding = 12;

    public GyroAngleView(Context context) {
        super(context);
        init(context);
    }

    public GyroAngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GyroAngleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;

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
        // The template is measured with the 30 px bold monospace paint. Its height plus padding on
        // both sides gives the view height.
        mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);

        mWidth = (int) mTextPaint.measureText(getCompeteTextStyle());
        mHeight = (mTextRect.bottom - mTextRect.top) + mPadding * 2;
    }

    public void initSize(int screenW, int screenH, int keepW, int keepH) {
        if (keepW > 0 && keepH > 0) {

            // This only recomputes when both keep dimensions are positive, and it uses the same
            // template and paint, so the result matches init unless the locale has changed.
            mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);
            mWidth = (int) mTextPaint.measureText(getCompeteTextStyle());
            mHeight = (mTextRect.bottom - mTextRect.top) + mPadding * 2;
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

        // setColor resets alpha to the colour's own value, so setAlpha must come after it; 153 out
        // of 255 makes the background about 60% opaque.
        mTextPaint.setColor(Color.parseColor("#562E2E"));
        mTextPaint.setAlpha(153);
        // The rectangle uses the bounds from the previous measurement of the same template, so it
        // spans the view's width and height.
        canvas.drawRect(mTextRect.left, 0,mTextRect.left+ mWidth, (mTextRect.bottom - mTextRect.top) + mPadding * 2, mTextPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setAlpha(255);
        // Re-measuring leaves mTextRect holding the template bounds, whose left value is used to
        // place the direction text.
        mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTextRect);

        String angleValue = getFormatGyroAngleValues(mGyroAngle);
        // Right alignment makes the value end mPadding from the right edge, with its baseline
        // mPadding above the bottom.
        canvas.drawText(angleValue, mWidth - mPadding, mHeight - mPadding, mTextPaint);

        mTextPaint.setColor(Color.parseColor("#F87E02"));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // The direction text is drawn after the value with left alignment, so the two share a
        // baseline but sit at opposite ends.
        String angleDirectionsValue = getFormatGyroAngleKey(mGyroAngle);
        canvas.drawText(angleDirectionsValue, mTextRect.left + mPadding, mHeight - mPadding, mTextPaint);

    }

    public void setParent(RelativeLayout parentView) {
        mParentView = parentView;
    }

    public void setGyroAngleValue(Float value) {
        mGyroAngle = value;
    }

    /**
     * The sign picks the label: negative angles get the left string, positive angles the right
     * string, and exactly zero a single space so no word appears. A null angle throws when
     * unboxed.
     */
    public String getFormatGyroAngleKey(Float angle) {

        if (angle < 0.0f) {
            return mContext.getString(R.string.water_mark_gyro_angle_left);
        } else if (angle > 0.0f) {
            return mContext.getString(R.string.water_mark_gyro_angle_right);
        } else {
            return " ";
        }
    }

    /**
     * The pattern "0.0" keeps one decimal. The minus sign is stripped because
     * getFormatGyroAngleKey shows the side. Example: -3.26 formats as "-3.3" and returns "3.3°".
     */
    public String getFormatGyroAngleValues(Float angle) {
        DecimalFormat df = new DecimalFormat("0.0");

        return df.format(angle).replace("-", "") + "°";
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
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;


            case MotionEvent.ACTION_MOVE:

                // The drag delta is added to the current margins. Each edge is clamped so the view
                // stays within mParentView, and the opposite margin is recomputed whenever one
                // edge is clamped.
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                int left = layoutParams.leftMargin + dx;
                int top = layoutParams.topMargin + dy;
                int right = mParentView.getWidth() - left - this.getWidth();
                int bottom = mParentView.getHeight() - top - this.getHeight();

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
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                invalidate();
                break;
        }
        return true;
    }


    private String getCompeteTextStyle(){
        String language;
        StringBuilder zeroStringBuilder = new StringBuilder();
        // LocaleList is only available from API 24, so older devices fall back to the single
        // default Locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = LocaleList.getDefault().get(0).toString();
        } else {
            language = Locale.getDefault().toString();
        }

        // Locales whose string contains "Hans" or "zh_CN" get 14 zeros and all others get 20,
        // which gives those locales a narrower strip.
        if (language.contains("Hans") || language.contains("zh_CN")) {
            for (int i=0;i < 14; i++){
                zeroStringBuilder.append("0");
            }
        }else {
            for (int i=0;i < 20; i++){
                zeroStringBuilder.append("0");
            }
        }

        return zeroStringBuilder.toString();
    }
}
