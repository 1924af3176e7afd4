/*
 * Draws a speedometer watermark: a dashboard bitmap scaled to fill a square view, the current
 * speed as centred text, and a pointer bitmap rotated by the speed, and lets the user drag the
 * view within a RelativeLayout parent. The side length starts at 150, and initSize can replace it
 * from video dimensions. setSpeed and setSpeedUnit change the state that onDraw reads. setParent
 * must be called before a drag, and after recycle the view must not be drawn.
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

public class SpeedDashboardView extends View {
    private final String TAG = "SpeedDashboardView";

    /**
     * Reference side length: the default view side is half of this, 150, and the text size is
     * scaled by the ratio of the view width to it.
     */
    private final int BITMAP_SIZE = 300;

    private Bitmap mSpeedDashBoardBitmap = null;
    private Bitmap mSpeedPointerBitmap = null;

    private Paint mBitmapPaint;

    private Rect mBitmapRect;
    private Rect mBitmapDrawRect;

    private Paint mTextPaint;
    private Rect mTextRect;
    // 宽，高
    private int mWidth = 0;
    private int mHeight = 0;

    // 当前速度
    private int mSpeedValue;
    // 当前单位 0：公里，1：英里
    private int mSpeedUnit;
    // 当前速度文本绘制起点 x,y坐标
    private float mTextPositionX;
    private float mTextPositionY;

    private RelativeLayout mParentView = null;

    public SpeedDashboardView(Context context) {
        super(context);
        init();
    }

    public SpeedDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedDashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        mSpeedDashBoardBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_speed_dashboard);
        mSpeedPointerBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_speed_pointer);

        mTextRect = new Rect();

        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();

        mWidth = mHeight = BITMAP_SIZE / 2;
    }

    public void initSize(int oriVideoWidth, int oriVideoHeight, int realVideoWidth, int realVideoHeight) {
        // Non-positive real sizes keep the current side; the single result is applied to both
        // width and height, so the view stays square.
        if (realVideoWidth > 0 && realVideoHeight > 0) {
            mWidth = mHeight = WatermarkSizeUtil.getCircleViewSizeI(oriVideoWidth, oriVideoHeight, realVideoWidth, realVideoHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and reports the square side held in mWidth and mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制表盘
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        // Source is the whole bitmap and destination is the whole view, so the dashboard is scaled
        // to the current side length.
        mBitmapRect.right = mSpeedDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mSpeedDashBoardBitmap.getHeight();

        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = mWidth;
        mBitmapDrawRect.bottom = mHeight;

        canvas.drawBitmap(mSpeedDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        // Example: at the default side of 150 the ratio is 0.5, so the text is 20 pixels.
        float textSize = 1.0f * mWidth / BITMAP_SIZE;
        mTextPaint.setTextSize(textSize * 40);
        String text = String.valueOf(mSpeedValue);
        mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);

        // The bounds' right edge serves as the text width for horizontal centring; vertically, at
        // side 150 the baseline sits at 130.5 minus the bounds' bottom minus 2.
        mTextPositionX = (mWidth - mTextRect.right * 1.0f) / 2.0f;
        mTextPositionY = mHeight * 0.87f - mTextRect.bottom - 2;

        // 绘制当前速度
        canvas.drawText(text, mTextPositionX, mTextPositionY, mTextPaint);

        // The save and restore pair keeps the pointer rotation from affecting anything drawn after
        // this.
        canvas.save();

        // 先平移到中点，再旋转180度，然后旋转指针角度，最后平移到原来的位置
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(180.0f);
        canvas.rotate(mSpeedValue + 30);
        canvas.translate(-mWidth / 2, -mHeight / 2);

        // mBitmapRect is reset to the pointer's size, while mBitmapDrawRect keeps the full square
        // from the dashboard, so the pointer image covers the same area as the dial.
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mSpeedPointerBitmap.getWidth();
        mBitmapRect.bottom = mSpeedPointerBitmap.getHeight();

        canvas.drawBitmap(mSpeedPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        canvas.restore();
    }

    public void setParent(RelativeLayout view) {
        mParentView = view;
    }

    /**
     * 设置速度
     */
    public void setSpeed(int value) {
        // No redraw is requested here; the new value appears on the next onDraw.
        mSpeedValue = value;
    }

    /**
     * Both bitmaps, the paints and the rects become null, so onDraw must not run after this.
     */
    public void recycle() {
        if (mSpeedDashBoardBitmap != null && !mSpeedDashBoardBitmap.isRecycled()) {
            mSpeedDashBoardBitmap.recycle();
        }
        mSpeedDashBoardBitmap = null;

        if (mSpeedPointerBitmap != null && !mSpeedPointerBitmap.isRecycled()) {
            mSpeedPointerBitmap.recycle();
        }
        mSpeedPointerBitmap = null;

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

    // 手指拖动水印的 x,y 坐标点
    private int lastX;
    private int lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the down event is consumed and the following moves keep arriving
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay stable while the view moves under the finger.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

                int left = params.leftMargin + dx;
                int top = params.topMargin + dy;

                // Opposite margins are derived so that the margins plus the view size equal the
                // parent size.
                int right = mParentView.getWidth() - left - this.getWidth();
                int bottom = mParentView.getHeight() - top - this.getHeight();

                // Each edge that goes past the parent is pinned to 0, and the opposite margin is
                // set to the parent size minus the view size.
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

                params.leftMargin = left;
                params.topMargin = top;
                params.rightMargin = right;
                params.bottomMargin = bottom;

                this.setLayoutParams(params);

                // The reference point moves to this event, so each move applies only the distance
                // since the previous event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    /**
     * 设置速度单位
     */
    public void setSpeedUnit(int speedUnit) {
        // An unchanged unit returns early, so the dashboard is not decoded again.
        if (mSpeedUnit == speedUnit) {
            return;
        }

        // The old dashboard is recycled before it is replaced, so its memory is released at once.
        if (mSpeedDashBoardBitmap != null && !mSpeedDashBoardBitmap.isRecycled()) {
            mSpeedDashBoardBitmap.recycle();
        }

        mSpeedUnit = speedUnit;
        // Only 1 selects the mph dial; any other value loads the default dial.
        mSpeedDashBoardBitmap = BitmapFactory.decodeResource(this.getResources(),
                mSpeedUnit == 1 ? R.mipmap.img_speed_dashboard_mph : R.mipmap.img_speed_dashboard);
        // postInvalidate also works when called from a non-UI thread.
        postInvalidate();
    }
}
