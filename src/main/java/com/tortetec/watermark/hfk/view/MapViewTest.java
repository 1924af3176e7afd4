/*
 * A 240×160 view that the user can drag by touch inside a RelativeLayout parent, with its margins
 * clamped so it stays within the parent's bounds. A compass pointer bitmap is decoded when the
 * view is built and released in recycle. setParent must be called before the first drag, because
 * the move handler reads the parent's width and height.
 */
package com.tortetec.watermark.hfk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortetec.hfk.R;

// 普通地图测试
public class MapViewTest extends View {

    private final String TAG = "CompassView";

    // 大小:宽, 高
    private int mWidth = 0;
    private int mHeight = 0;

    private final int BITMAP_SIZE = 30;

    private Bitmap mCompassPointerBitmap = null;

    private Paint mBitmapPaint;

    private Rect mBitmapRect;
    private Rect mBitmapDrawRect;

    // 手指拖动水印的 x,y 坐标点
    private int lastX;
    private int lastY;

    /**
     * Parent whose size limits dragging; it is only read by onTouchEvent during ACTION_MOVE.
     */
    private RelativeLayout mParentView = null;

    public MapViewTest(Context context) {
        super(context);
        init();
    }

    public MapViewTest(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapViewTest(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; the fixed 240×160 size set here is what onMeasure reports
     * and what the getters return.
     */
    private void init() {
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mCompassPointerBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_compass_pointer);

        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();

        mHeight = 160;
        mWidth = 240;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super measured, so the view is always 240×160 whatever the parent's
        // measure specs ask for.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = 100;
        mBitmapDrawRect.bottom = 100;

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mCompassPointerBitmap.getWidth();
        mBitmapRect.bottom = mCompassPointerBitmap.getHeight();

        canvas.restore();
    }

    public void setParent(RelativeLayout view) {
        mParentView = view;
    }

    /**
     * After this the bitmap, paint and rects are null, so the view must not be drawn again.
     */
    public void recycle() {
        if (mCompassPointerBitmap != null && !mCompassPointerBitmap.isRecycled()) {
            mCompassPointerBitmap.recycle();
        }
        mCompassPointerBitmap = null;

        mBitmapPaint = null;
        mBitmapRect = null;
        mBitmapDrawRect = null;
    }

    public void initSize(int width, int height, int w, int h) {

    }

    public int getActualWidth() {
        return mWidth;
    }

    public int getActualHeight() {
        return mHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action, so the down event is consumed and the following moves
        // keep arriving here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because coordinates relative to the view would
                // shift as the view itself moves.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);

                // The cast requires the view to sit in a RelativeLayout; the position is held
                // entirely in these margins.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

                int left = params.leftMargin + dx;
                int top = params.topMargin + dy;

                // Right and bottom margins are derived so that margin plus view size plus opposite
                // margin equals the parent size.
                int right = mParentView.getWidth() - left - this.getWidth();
                int bottom = mParentView.getHeight() - top - this.getHeight();

                // Example: parent 1080 wide, view 240, leftMargin 0, dx -30 gives left -30, so
                // left becomes 0 and right becomes 840.
                if (left < 0) {
                    left = 0;
                    right = mParentView.getWidth() - this.getWidth();
                }

                if (top < 0) {
                    top = 0;
                    bottom = mParentView.getHeight() - this.getHeight();
                }

                // Example: leftMargin 820, dx +40 gives left 860 and right -20, so right becomes 0
                // and left becomes 840, flush with the parent's right edge.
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

                // The reference point moves to this event, so the next dx is measured from here
                // and not from the down point.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

}
