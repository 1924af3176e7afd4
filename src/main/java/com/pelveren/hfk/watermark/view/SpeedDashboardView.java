/*
 * Draws a speedometer: a dial bitmap scaled into a square view, the current speed as bold white
 * text near the lower right, and a pointer bitmap rotated by the speed value around the view
 * centre. Size starts at 150 by 150 and is replaced by initSize; onMeasure reports that size
 * whatever the specs say. setSpeed only stores the value without invalidating, so it shows on the
 * next draw. Dragging moves the view inside the RelativeLayout given to setParent by rewriting its
 * margins, and recycle frees the bitmaps.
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

/**
 * 速度仪表盘控件
 */
public class SpeedDashboardView extends View {

    private final String TAG = SpeedDashboardView.class.getSimpleName();

    /**
     * Reference size for text scaling: at a view width of 300 the text size is exactly 40.
     */
    private final int BITMAP_SIZE = 300;    // 速度仪表宽度、高度

    private int mWidth = 0;     // 控件宽度
    private int mHeight = 0;

    // 速度仪表位图
    private Bitmap mSpeedDashBoardBitmap = null;
    // 指针位图
    private Bitmap mSpeedPointerBitmap = null;
    // 位图画笔
    private Paint mBitmapPaint;
    // 文字画笔
    private Paint mTextPaint;
    // 文字边框
    private Rect mTextRect;
    // 位图边框
    private Rect mBitmapRect;
    // 位图绘制的范围
    private Rect mBitmapDrawRect;
    //文字绘制的位置
    private float mTextPositionX;
    private float mTextPositionY;

    private int mSpeedValue;            // 速度数值

    private int lastX;                  // 上一次触摸的坐标
    private int lastY;
    private RelativeLayout mParentView = null;     // 移动范围(父窗口)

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
        // 初始化画笔
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        //初始化位图
        mSpeedDashBoardBitmap = BitmapFactory.decodeResource(getResources(), R.raw.img_speed_dashboard);
        mSpeedPointerBitmap = BitmapFactory.decodeResource(getResources(), R.raw.img_speed_pointer);

        // 初始化矩形
        mTextRect = new Rect();
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();

        // Default size used until initSize supplies a computed one.
        mHeight = 150;
        mWidth = 150;
    }

    public void initSize(int maxWidth, int maxHeight, int watermarkParamsWidth, int watermarkParamsHeight) {

        // Non-positive watermark sizes leave the current size unchanged.
        if (watermarkParamsWidth <= 0 || watermarkParamsHeight <= 0 ) {
            return;
        }

        mWidth = WatermarkSizeUtil.getCircleViewSizeI(maxWidth, maxHeight, watermarkParamsWidth, watermarkParamsHeight);
        // Height copies width so the view stays square, keeping the dial unstretched and the
        // pointer rotating about its true centre.
        mHeight = mWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 设置控件大小
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Source rectangle is the whole bitmap, scaled into mBitmapDrawRect, which spans the whole
        // view.
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mSpeedDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mSpeedDashBoardBitmap.getHeight();

        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = mWidth;
        mBitmapDrawRect.bottom = mHeight;

        // 绘制表盘(使用缩放因子作为绘图因子)
        canvas.drawBitmap(mSpeedDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        // 绘制文字(文字大小跟着变化，与缩放因子保持一致)
        mTextPaint.setTextSize(160 / 4.0f * (mWidth * 1.0f/ BITMAP_SIZE));

        String strSpeed = "" + mSpeedValue;
        mTextPaint.getTextBounds(strSpeed, 0, strSpeed.length(), mTextRect);
        // Centres the text on 76.7% of the width, using the bounds' right edge as its width; width
        // 150 with right 24 gives 115 - 12 = 103.
        mTextPositionX = mWidth * 0.76666665f - mTextRect.right * 1.0f / 2;
        // Baseline sits at 87% of the height, lifted by the bounds' bottom plus 2; height 150 with
        // bottom 0 gives 128.5.
        mTextPositionY = mHeight * 0.87f * 1.0f - mTextRect.bottom - 2;
        canvas.drawText(strSpeed, mTextPositionX, mTextPositionY, mTextPaint);

        // 绘制指针
        canvas.save();
        // Translate, rotate, translate back turns the canvas about the view centre by 180 plus the
        // speed in degrees; speed 60 gives 240.
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(180);
        canvas.rotate(mSpeedValue);
        canvas.translate(-mWidth / 2, -mHeight / 2);

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mSpeedPointerBitmap.getWidth();
        mBitmapRect.bottom = mSpeedPointerBitmap.getHeight();
        // The pointer reuses the dial's destination rectangle, so both images share one frame and
        // centre.
        canvas.drawBitmap(mSpeedPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        // Undoes the rotation so later drawing on this canvas is unaffected.
        canvas.restore();
    }

    /**
     * 设置父窗口
     *
     * @param parentView
     */
    public void setParent(RelativeLayout parentView) {
        mParentView = parentView;
    }

    /**
     * 更新速度
     *
     * @param speed
     */
    public void setSpeed(int speed) {
        mSpeedValue = speed;
    }

    /**
     * 释放位图资源
     */
    public void recycle() {
        // The isRecycled check lets recycle be called more than once.
        if (mSpeedDashBoardBitmap != null && !mSpeedDashBoardBitmap.isRecycled()) {
            mSpeedDashBoardBitmap.recycle();
        }
        mSpeedDashBoardBitmap = null;

        if (mSpeedPointerBitmap != null && !mSpeedPointerBitmap.isRecycled()) {
            mSpeedPointerBitmap.recycle();
        }
        mSpeedPointerBitmap = null;

        // Once these are null, onDraw dereferences them, so the view must not be drawn after
        // recycle.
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

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep deltas independent of the view moving under the
                // finger.
                lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);

                // Dragging needs RelativeLayout layout params and a parent set through setParent
                // beforehand.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
                int l = layoutParams.leftMargin + dx;
                int t = layoutParams.topMargin + dy;
                // Right and bottom margins are the space left between the view and the parent's
                // edges.
                int r = mParentView.getWidth() - l - this.getWidth();
                int b = mParentView.getHeight() - t - this.getHeight();
                // Clamps to the parent; with parent width 1000, view 150 and l 900, r is -50, so l
                // becomes 850 and r 0.
                if (l < 0) { // 左边
                    r = mParentView.getWidth() - this.getWidth();
                    l = 0;
                }
                if (t < 0) { // 上边
                    b = mParentView.getHeight() - this.getHeight();
                    t = 0;
                }
                if (r < 0) { // 右边
                    l = mParentView.getWidth() - this.getWidth();
                    r = 0;
                }
                if (b < 0) { // 下边
                    t = mParentView.getHeight() - this.getHeight();
                    b = 0;
                }
                layoutParams.leftMargin = l;
                layoutParams.topMargin = t;
                layoutParams.rightMargin = r;
                layoutParams.bottomMargin = b;
                this.setLayoutParams(layoutParams);
                // Storing the current position makes each move apply only the change since the
                // previous event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:

                break;
            default:
                break;
        }
        // Consuming every event, including down, keeps the move events coming to this view.
        return true;
    }
}
