/*
 * Renders a transparent ARGB overlay bitmap with up to four optional widgets: a speed gauge, a
 * compass, a two-line coordinate readout and a three-row panel of labelled values. Callers run
 * init first, which allocates the bitmap and canvas and picks sizes from the resolution. They then
 * enable the widgets they want, push current values through the setters, call draw whenever the
 * overlay should be refreshed, and read it with getWaterMarkBitmap. Each draw clears the bitmap
 * and repaints every enabled widget with one shared text paint, whose bounds rectangle and style
 * carry over between steps. release recycles the bitmaps and drops the canvas and paints.
 */
package com.pelveren.hfk.watermark.process;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.pelveren.hfk.watermark.R;
import com.tortetec.watermark.Area;


/*
水印样式实现
 */
public class WaterMarkBitmapUtil {
    @SuppressWarnings("unused")
    private final String TAG = WaterMarkBitmapUtil.class.getSimpleName();
    /**
     * Text size in pixels for the coordinate and panel text. init lowers it to 40 for resolutions
     * from 1280x720 up to just below 1920x1080, and leaves its previous value in place for smaller
     * ones.
     */
    private int DEFAULT_TEXT_SIZE_IN_PX = 80;
    private Context mContext;
    private int mWidth = 0;
    private int mHeight = 0;
    private boolean mDrawCompass = false;
    private boolean mDrawSpeed = false;
    private boolean mDrawGPS = false;
    private Bitmap mCompassDashBoardBitmap = null;
    private Bitmap mCompassPointerBitmap = null;
    private Bitmap mSpeedDashBoardBitmap = null;
    private Bitmap mSpeedPointerBitmap = null;
    private Area mSpeedViewArea;
    private Area mCompassViewArea;
    private boolean mDrawCompete;
    private Point mCompeteViewPosition;
    private int mAngleValue;

    /**
     * Fourteen-character template whose measured width and bounds set the panel background size
     * and the anchor for its right-aligned values, whatever the actual value lengths.
     */
    public static final String COMPETE_DEFAULT_TEXT_STYLE = "00000000000000";

    private String mCompeteTypeValueStr = "";
    private String mCompeteTimeValueStr = "";
    private String mCompeteDistanceValueStr = "";
    private String mLongitudeValueStr = "E 000°00′00.00″";
    private String mLatitudeValueStr = "N  00°00′00.00″";

    private int mSpeedValue;
    private Point mGPSViewPosition;


    private int mSpeedViewSize;
    private int mCompassViewSize;

    private Bitmap mWaterMarkBitmap = null;
    private Canvas mCanvas = null;
    private Paint mTextPaint;
    private Paint mViewPaint;
    /**
     * Scratch bounds rectangle reused by every getTextBounds call in draw; the value and label
     * steps of the panel read the bounds the background step left in it.
     */
    private Rect mTmpRect = null;

    /**
     * Resets all widget flags, so enable calls must come after init. It must also run before
     * enableSpeed and enableCompass, which read mContext to decode their images.
     */
    public void init(Context context, int width, int height) {
        mDrawCompass = false;
        mDrawSpeed = false;
        mDrawGPS = false;
        mDrawCompete = false;
        mContext = context;
        mWidth = width;
        mHeight = height;
        // The overlay matches the frame size given, and ARGB_8888 keeps cleared areas fully
        // transparent.
        mWaterMarkBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mWaterMarkBitmap);
        //根据分辨率设置控件大小
        if (width >= 1920 && height >= 1080) {
            mCompassViewSize = 300;
            mSpeedViewSize = 300;
            DEFAULT_TEXT_SIZE_IN_PX = 80;
        } else if (width >= 1280 && height >= 720) {
            mCompassViewSize = 300;
            mSpeedViewSize = 300;
            DEFAULT_TEXT_SIZE_IN_PX = 40;
        } else {
            mCompassViewSize = 150;
            mSpeedViewSize = 150;
        }
        mViewPaint = new Paint();
        mViewPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        // Initial size only; draw sets the size again before each widget's text.
        mTextPaint.setTextSize(40);
        mTmpRect = new Rect();
    }


    public void enableSpeed(Area area) {
        mDrawSpeed = true;
        mSpeedViewArea = area;
        // Both images are decoded at their native size and scaled into the area rectangle at draw
        // time.
        mSpeedPointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.img_speed_pointer);
        mSpeedDashBoardBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.img_speed_dashboard);
    }

    public void enableCompass(Area area) {
        mDrawCompass = true;
        mCompassViewArea = area;
        mCompassPointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.img_compass_pointer);
        mCompassDashBoardBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.raw.img_compass_dashboard);
    }

    public void enableGPS(Point point) {
        mDrawGPS = true;
        mGPSViewPosition = point;
    }

    public void enableCompete(Point point) {
        mDrawCompete = true;
        mCompeteViewPosition = point;
    }

    public void setSpeed(int speedValue) {
        mSpeedValue = speedValue;
    }

    public void setAngle(int angle) {
        mAngleValue = angle;
    }

    public void setLongLat(String longLat, String latLong) {
        mLongitudeValueStr = longLat;
        mLatitudeValueStr = latLong;
    }

    public void setCompete(String type, String time, String distance) {
        mCompeteTypeValueStr = type;
        mCompeteTimeValueStr = time;
        mCompeteDistanceValueStr = distance;
    }

    /**
     * Returns null both before init and after release has recycled the bitmap.
     */
    public Bitmap getWaterMarkBitmap() {
        if (mWaterMarkBitmap != null) {
            if (mWaterMarkBitmap.isRecycled()) {
                return null;
            }
        }
        return mWaterMarkBitmap;
    }


    public void draw() {
        if (mWaterMarkBitmap == null || mWaterMarkBitmap.isRecycled()) {
            return;
        }

        if (mCanvas == null || mTextPaint == null || mViewPaint == null) return;

        // Clears the previous frame's overlay to transparent so widgets don't pile up across
        // draws.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        if (mDrawSpeed) {
            mCanvas.save();
            // Translating to the area origin makes the following coordinates relative to the
            // gauge. save and restore keep this translation and the rotations from leaking into
            // later widgets.
            mCanvas.translate(mSpeedViewArea.x, mSpeedViewArea.y);
            mCanvas.drawBitmap(mSpeedDashBoardBitmap, new Rect(0, 0, mSpeedDashBoardBitmap.getWidth(), mSpeedDashBoardBitmap.getHeight()),
                    new Rect(0, 0, mSpeedViewArea.width, mSpeedViewArea.height), mViewPaint);
            //绘制速度文字
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Scales the text with the gauge: 40px at a 300px-wide area, so a 150px area gives
            // 20px.
            mTextPaint.setTextSize(mSpeedViewArea.width * 1.0f / 300 * 40);
            String speedStr = String.valueOf(mSpeedValue);
            mTextPaint.getTextBounds(speedStr, 0, speedStr.length(), mTmpRect);
            // Centres the number on 76.7% of the gauge width using half its bounds' right edge;
            // with width 300 and a 60px-wide number, x = 230 - 30 = 200.
            float textPositionX = mSpeedViewArea.width * 0.76666665f - 1.0f * mTmpRect.right / 2;
            float textPositionY = mSpeedViewArea.height * 0.87f - mTmpRect.bottom - 2;
            mCanvas.drawText(speedStr, textPositionX, textPositionY, mTextPaint);

            // Rotates about the gauge centre. The pointer image turns 180 degrees plus one degree
            // per speed unit, so speed 60 draws it at 240 degrees.
            mCanvas.translate(mSpeedViewArea.width / 2, mSpeedViewArea.height / 2);
            mCanvas.rotate(180);
            mCanvas.rotate(mSpeedValue);
            mCanvas.translate(-mSpeedViewArea.width / 2, -mSpeedViewArea.height / 2);
            mCanvas.drawBitmap(mSpeedPointerBitmap, new Rect(0, 0, mSpeedPointerBitmap.getWidth(), mSpeedPointerBitmap.getHeight()),
                    new Rect(0, 0, mSpeedViewArea.width, mSpeedViewArea.height), mViewPaint);
            mCanvas.restore();
        }
        if (mDrawCompass) {
            //校正角度
            if (mAngleValue > 360 || mAngleValue < 0) {
                // Wraps the angle into 0..359 even for negatives: -30 gives (-30 + 360) % 360 =
                // 330, and 725 gives 5. Exactly 360 fails the condition and is shown as 360.
                mAngleValue = ((mAngleValue % 360) + 360) % 360;
            }
            mCanvas.save();
            mCanvas.translate(mCompassViewArea.x, mCompassViewArea.y);
            mCanvas.drawBitmap(mCompassDashBoardBitmap, new Rect(0, 0, mCompassDashBoardBitmap.getWidth(), mCompassDashBoardBitmap.getHeight()),
                    new Rect(0, 0, mCompassViewArea.width, mCompassViewArea.height), mViewPaint);
            //绘制角度文字
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextSize(40 * (mCompassViewArea.width * 1.0f / 300));
            String angleStr = mAngleValue + "°";
            mTextPaint.getTextBounds(angleStr, 0, angleStr.length(), mTmpRect);
            // Right-aligns the angle text so its right edge ends at 92% of the compass width.
            float textPositionX = mCompassViewArea.width * 0.92f - mTmpRect.right;
            float textPositionY = mCompassViewArea.height * 0.87333333f - mTmpRect.bottom - 2;
            mCanvas.drawText(angleStr, textPositionX, textPositionY, mTextPaint);

            mCanvas.translate(mCompassViewArea.width / 2, mCompassViewArea.height / 2);
            // Unlike the speed pointer there is no 180-degree offset; the pointer turns by the
            // corrected angle about the centre.
            mCanvas.rotate(mAngleValue);
            mCanvas.translate(-mCompassViewArea.width / 2, -mCompassViewArea.height / 2);
            mCanvas.drawBitmap(mCompassPointerBitmap, new Rect(0, 0, mCompassPointerBitmap.getWidth(), mCompassPointerBitmap.getHeight()),
                    new Rect(0, 0, mCompassViewArea.width, mCompassViewArea.height), mViewPaint);
            mCanvas.restore();
        }

        if (mDrawGPS) {
            mTextPaint.setTypeface(Typeface.MONOSPACE);
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX);
            mTextPaint.getTextBounds(mLongitudeValueStr, 0, mLongitudeValueStr.length(), mTmpRect);
            float longditudeTextPositionX = mGPSViewPosition.x;
            // The bounds top is negative above the baseline, so subtracting it puts the top of the
            // longitude text at the given y.
            float longditudeTextPositionY = mGPSViewPosition.y - mTmpRect.top;
            mCanvas.drawText(mLongitudeValueStr, longditudeTextPositionX, longditudeTextPositionY, mTextPaint);

            float latitudeTextPositionX = mGPSViewPosition.x;
            // Puts the latitude baseline one text height plus 10px below the longitude line,
            // reusing the longitude bounds for both rows.
            float latitudeTextPositionY = mGPSViewPosition.y + mTmpRect.bottom - 2 * mTmpRect.top + 10;
            mCanvas.drawText(mLatitudeValueStr, latitudeTextPositionX, latitudeTextPositionY, mTextPaint);
        }
        if (mDrawCompete) {
            mTextPaint.setTypeface(Typeface.MONOSPACE);
            //开始直线水印
            //绘制底色
            {
                mTextPaint.setColor(Color.parseColor("#562E2E"));
                // 255 * 0.6 truncates to 153, a semi-transparent fill.
                mTextPaint.setAlpha((int) (255 * 0.6f));
                mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX);
                mTextPaint.getTextBounds(COMPETE_DEFAULT_TEXT_STYLE, 0, COMPETE_DEFAULT_TEXT_STYLE.length(), mTmpRect);
                float textLenght = mTextPaint.measureText(COMPETE_DEFAULT_TEXT_STYLE);
                int textAscent = mTmpRect.bottom - mTmpRect.top;
                float textStartPositionX = mCompeteViewPosition.x - 72;
                float textStartPositionY = mCompeteViewPosition.y;
                // First row background: it starts 72px left of the anchor, is as wide as the
                // template text, and is the text height plus 48px tall.
                mCanvas.drawRect(textStartPositionX + mTmpRect.left, textStartPositionY, textStartPositionX + textLenght + mTmpRect.left, textStartPositionY + mTmpRect.height() + 48, mTextPaint);
                mTextPaint.setColor(Color.parseColor("#2F2D30"));
                mTextPaint.setAlpha((int) (255 * 0.6f));
                // Rows are stacked with a 72px step plus one text height each: the second starts
                // at y + h + 72 and the third at y + 2h + 144.
                mCanvas.drawRect(textStartPositionX + mTmpRect.left, textStartPositionY + mTmpRect.height() + 72, textStartPositionX + textLenght + mTmpRect.left, textStartPositionY + mTmpRect.height() * 2 + 72 + 48, mTextPaint);
                mCanvas.drawRect(
                        textStartPositionX + mTmpRect.left,
                        textStartPositionY + mTmpRect.height() * 2 + 144,
                        textStartPositionX + textLenght + mTmpRect.left,
                        textStartPositionY + mTmpRect.height() * 3 + 144 + 48,
                        mTextPaint);
            }
            //绘制值
            {
                mTextPaint.setColor(0xFFFFFFFF);
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                mTextPaint.setAlpha(255);
                mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX);
                // Values are right-aligned to end at x - 96 + template width, which is 24px inside
                // the background's right edge, whatever their length.
                float textStartPositionX = mCompeteViewPosition.x - 24 - 72;
                // Uses the template bounds the background step left in mTmpRect, giving 24px of
                // top padding inside the first row.
                float textStartPositionY = mCompeteViewPosition.y - mTmpRect.top + 24;
                mCanvas.drawText(mCompeteTypeValueStr,
                        textStartPositionX + mTextPaint.measureText(COMPETE_DEFAULT_TEXT_STYLE),
                        textStartPositionY, mTextPaint);

                textStartPositionX = mCompeteViewPosition.x - 24 - 72;
                // Second row baseline: one more text height and the 72px row step below the first,
                // with the same 24px padding.
                textStartPositionY = mCompeteViewPosition.y + mTmpRect.bottom - 2 * mTmpRect.top + 72 + 24;
                mCanvas.drawText(mCompeteTimeValueStr,
                        textStartPositionX + mTextPaint.measureText(COMPETE_DEFAULT_TEXT_STYLE),
                        textStartPositionY, mTextPaint);


                textStartPositionY = mCompeteViewPosition.y + mTmpRect.bottom - 3 * mTmpRect.top + 144 + 24;
                mCanvas.drawText(mCompeteDistanceValueStr,
                        textStartPositionX + mTextPaint.measureText(COMPETE_DEFAULT_TEXT_STYLE),
                        textStartPositionY, mTextPaint);
            }
            //绘制字符
            {
                mTextPaint.setColor(Color.parseColor("#F87E02"));
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX);
                // Labels start 24px right of the background's left edge at x - 72 and share the
                // values' baselines.
                float textStartPositionX = mCompeteViewPosition.x + 24 - 72;
                float textStartPositionY = mCompeteViewPosition.y - mTmpRect.top + 24;
                mCanvas.drawText("直线",
                        textStartPositionX,
                        textStartPositionY, mTextPaint);

                textStartPositionX = mCompeteViewPosition.x + 24 - 72;
                textStartPositionY = mCompeteViewPosition.y + mTmpRect.bottom - 2 * mTmpRect.top + 72 + 24;
                mCanvas.drawText("时间",
                        textStartPositionX,
                        textStartPositionY, mTextPaint);

                textStartPositionY = mCompeteViewPosition.y + mTmpRect.bottom - 3 * mTmpRect.top + 144 + 24;
                mCanvas.drawText("距离",
                        textStartPositionX,
                        textStartPositionY, mTextPaint);
            }
        }

        // Restores the shared paint's colour, alignment and opacity, which the panel steps change,
        // so the next draw's gauge text is white and left-aligned.
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAlpha(255);
    }

    /**
     * Recycles the decoded images and the overlay. After this, draw returns at once and
     * getWaterMarkBitmap returns null until init runs again.
     */
    public void release() {
        mContext = null;
        mDrawCompass = false;
        mDrawSpeed = false;
        mDrawGPS = false;
        mSpeedViewArea = null;
        mCompassViewArea = null;
        mGPSViewPosition = null;
        mCanvas = null;
        mTextPaint = null;
        mViewPaint = null;
        if (mSpeedPointerBitmap != null) {
            if (!mSpeedPointerBitmap.isRecycled()) {
                mSpeedPointerBitmap.recycle();
            }
            mSpeedPointerBitmap = null;
        }

        if (mSpeedDashBoardBitmap != null) {
            if (!mSpeedDashBoardBitmap.isRecycled()) {
                mSpeedDashBoardBitmap.recycle();
            }
            mSpeedDashBoardBitmap = null;
        }

        if (mCompassPointerBitmap != null) {
            if (!mCompassPointerBitmap.isRecycled()) {
                mCompassPointerBitmap.recycle();
            }
            mCompassPointerBitmap = null;
        }

        if (mCompassDashBoardBitmap != null) {
            if (!mCompassDashBoardBitmap.isRecycled()) {
                mCompassDashBoardBitmap.recycle();
            }
            mCompassDashBoardBitmap = null;
        }

        if (mWaterMarkBitmap != null) {
            if (!mWaterMarkBitmap.isRecycled()) {
                mWaterMarkBitmap.recycle();
            }
            mWaterMarkBitmap = null;
        }
    }
}
