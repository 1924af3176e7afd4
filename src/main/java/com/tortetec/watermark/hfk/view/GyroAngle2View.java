/*
 * Draws a gauge. A dial bitmap is stretched over the whole view, the current angle appears as
 * large centred text, and the left and right maximum angles appear as smaller text at mid-height.
 * A pointer bitmap is rotated by the current angle around the view centre. The setters only store
 * values, so a caller must invalidate to see them. The size defaults to a 150 px square and can be
 * replaced through initSize. Dragging moves the view inside a RelativeLayout through its margins,
 * and needs setParent first. recycle releases both bitmaps and nulls the paints and rects, so the
 * view must not be drawn after that call.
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

import java.text.DecimalFormat;

public class GyroAngle2View extends View {

    private final String TAG = GyroAngle2View.class.getSimpleName();

    /**
     * This is halved in init, giving a default 150 × 150 px view before initSize is called.
     */
    private final int BITMAP_SIZE = 300;

    private int mWidth = 0;
    private int mHeight = 0;

    private Bitmap mCompassDashBoardBitmap = null;
    private Bitmap mCompassPointerBitmap = null;
    private Paint mTextPaint;
    private Paint mBitmapPaint;
    private Rect mTextRect;
    private Rect mBitmapRect;
    private Rect mBitmapDrawRect;

    private float mTextPositionX;
    private float mTextPositionY;

    private Float mAngleValue = 0.0f;
    private Float mLeftMaxAngleValue = 0.0f;
    private Float mRightMaxAngleValue = 0.0f;

    private int lastX;
    private int lastY;

    private RelativeLayout mParentView = null;

    public GyroAngle2View(Context context) {
        super(context);
        init();
    }

    public GyroAngle2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GyroAngle2View(Context context, AttributeSet attrs, int defStyleAttr) {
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


        // Both images are decoded once here and scaled at draw time into the view's bounds.
        mCompassDashBoardBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_angle_dashboard);
        mCompassPointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_angle_pointer);

        mTextRect = new Rect();
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();

        mWidth = BITMAP_SIZE / 2;
        mHeight = BITMAP_SIZE / 2;
    }

    public void initSize(int screenW, int screenH, int keepW, int keepH) {
        if (keepW > 0 && keepH > 0) {

            // Width and height are set equal, so the view stays square whatever size the helper
            // returns.
            mWidth = WatermarkSizeUtil.getCircleViewSizeI(screenW, screenH, keepW, keepH);
            mHeight = mWidth;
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

        // The source rect covers the whole dial bitmap, so the bitmap is scaled into
        // mBitmapDrawRect rather than cropped.
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mCompassDashBoardBitmap.getHeight();


        // The destination rect is the full view. The pointer reuses it later, so both images share
        // the same bounds.
        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = mWidth;
        mBitmapDrawRect.bottom = mHeight;

        canvas.drawBitmap(mCompassDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        // The text is measured at the same 30 px size it is drawn at and centred with the width
        // measured here.
        mTextPaint.setTextSize(30.0f);
        String angleString = getFormatGyroAngleValues(mAngleValue);
        mTextPaint.getTextBounds(angleString, 0, angleString.length(), mTextRect);


        mTextPaint.setTextSize(30.0f);
        // The text's right bound is used as its width to centre it horizontally. Example: with
        // mWidth 150 and right 60, x is 45. The baseline sits at the vertical centre.
        mTextPositionX = (mWidth - mTextRect.right * 1.0f) / 2.0f;
        mTextPositionY = (mHeight * 1.0f) / 2.0f;
        canvas.drawText(angleString, mTextPositionX, mTextPositionY, mTextPaint);

        mTextPaint.setTextSize(15.0f);
        String leftValue = getFormatGyroAngleValues(mLeftMaxAngleValue);
        String rightValue = getFormatGyroAngleValues(mRightMaxAngleValue);
        // Both maximum values sit 12 px below the centre baseline; the left one starts 15 px in
        // from the left edge.
        canvas.drawText(leftValue, 15.0f, (mHeight * 1.0f) / 2.0f + 12.0f, mTextPaint);
        canvas.drawText(rightValue, mWidth - rightValue.length() - 30, (mHeight * 1.0f) / 2.0f + 12.0f, mTextPaint);

        // Saving first lets restore undo the rotation, so drawing done after restore is not
        // rotated.
        canvas.save();
        // Translating to the centre, rotating and translating back turns the canvas about the view
        // centre. The angle is in degrees, and positive values turn clockwise.
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(mAngleValue);
        canvas.translate(-mWidth / 2, -mHeight / 2);

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassPointerBitmap.getWidth();
        mBitmapRect.bottom = mCompassPointerBitmap.getHeight();

        canvas.drawBitmap(mCompassPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        canvas.restore();
    }

    public void setParent(RelativeLayout parentView) {
        mParentView = parentView;
    }

    public void setAngle(Float angle) {
        mAngleValue = angle;
    }

    public void setLeftMaxAngleValue(Float leftMaxAngleValue) {
        this.mLeftMaxAngleValue = leftMaxAngleValue;
    }

    public void setRightMaxAngleValue(Float rightMaxAngleValue) {
        this.mRightMaxAngleValue = rightMaxAngleValue;
    }

    public void recycle() {
        // Each bitmap is recycled only if it is present and not already recycled, so a second call
        // to recycle skips them.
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

        int actionMasked = event.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger delta is added to the current margins. Each edge is clamped so the
                // view stays inside mParentView, and the opposite margin is recomputed when one
                // edge is clamped. mParentView must be set, or this throws.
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
                // The raw coordinates are stored after each move so the next event applies only
                // its own delta.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                invalidate();

                break;
        }
        return true;
    }

    /**
     * Formats with the pattern "0", which rounds to a whole number, then drops the minus sign so
     * only the magnitude shows. Example: -12.6 formats as "-13" and returns "13°". A null angle
     * cannot be formatted and throws.
     */
    public String getFormatGyroAngleValues(Float angle) {
        DecimalFormat df = new DecimalFormat("0");
        return df.format(angle).replace("-", "") + "°";
    }
}
