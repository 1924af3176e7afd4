/*
 * Draws a transparent telemetry overlay onto one reused ARGB_8888 bitmap: a speed dial, a compass,
 * GPS coordinates, a three-row race panel, a rounded map tile and a gyro lean-angle dial, each
 * switched on separately. Callers first set the areas, points, speed unit, 10 Hz mode and enable
 * flags. They then call init, which copies the positions of enabled widgets into the fields draw
 * reads and decodes only their artwork. For each frame, isUpdate decides from the timestamp
 * whether a redraw is due, and getWaterMarkBitmap turns the last accepted timestamp into a
 * per-second data index and draws it. In 10 Hz mode, draw also steps a sub-index through each
 * second's ten samples. The map widget blocks until another component puts a bitmap on the shared
 * deque.
 */
package com.tortetec.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.tortetec.MyApp;
import com.tortetec.hfk.R;
import com.tortetec.watermark.hfk.WaterMarkDate;
import com.tortetec.watermark.hfk.process.Compete;
import com.tortetec.watermark.hfk.process.RMCInfo10Hz;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingDeque;

/**
 * Holds all drawing state between calls, so one instance serves one output size and one data list
 * at a time; init must run again after release or when the size changes.
 */
public class WaterMarkBitmapUtil {
    private final String TAG = WaterMarkBitmapUtil.class.getSimpleName();
    /**
     * Placeholder strings of zeros that are only measured, never drawn, to size the race panel;
     * the longer one is used outside Simplified Chinese locales.
     */
    public static final String COMPETE_DEFAULT_TEXT_STYLE = "00000000000000";
    public static final String COMPETE_ENGLISH_TEXT_STYLE = "00000000000000000000";
    private static final int BITMAP_DRAW_INTERVAL_IN_SEC = 1;
    /**
     * Text size in pixels at the 1920-wide reference; dividing by aspect scales it, so a 1280-wide
     * output gets 53 / 1.5 ≈ 35.3 px.
     */
    private int DEFAULT_TEXT_SIZE_IN_PX = 53;
    private Context mContext;
    private BlockingDeque<Bitmap> mBlockingDeque;

    private List<WaterMarkDate> waterMarkDateList;
    /**
     * Ratio of the 1920 reference width to the output width; reference pixel values are divided by
     * it, e.g. width 3840 gives 0.5 and doubles every such size.
     */
    private float aspect;
    private int speedUnit = 0;
    /**
     * View fields read by draw; init fills them from the matching setter fields, and only for
     * widgets that are enabled.
     */
    private Area mSpeedViewArea, mCompassViewArea, mGyroAngleViewArea;
    private Point mGPSViewPosition, mCompeteViewPosition, mMapViewPosition, mGyroAngleViewPosition;
    private String mCompeteTypeValueStr = "", mCompeteTimeValueStr = "", mCompeteDistanceValueStr = "";
    private String mLongitudeValueStr = "E 000°00′00.00″", mLatitudeValueStr = "N  00°00′00.00″";
    private String mCompeteType;

    private boolean mEnableSpeed = false,
            mEnableCompass = false,
            mEnableGPS = false,
            mEnableCompete = false,
            mEnableMap = false,
            mEnableGyroAngle = false;
    /**
     * Values taken from the setters; they have no effect until init copies them into the view
     * fields.
     */
    private Area mSpeedArea, mCompassArea, mGyroAngleArea;
    private Point mGPSPoint, mCompetePoint, mMapPoint, mGyroAnglePoint;
    private boolean mRMCInfo10HzStatus = false;
    private Paint mTextPaint, mViewPaint, mViewPaintAlpha;

    private Bitmap mCompassDashBoardBitmap = null,
            mCompassPointerBitmap = null,
            mSpeedDashBoardBitmap = null,
            mOutputBitMap = null,
            mMapBitmap;
    private Canvas mCanvas = null;
    /**
     * Last accepted frame timestamp in microseconds; starting at minus one second makes the first
     * isUpdate at timestamp 0 return true (0 - (-1) = 1 in whole seconds).
     */
    private long mLocalFrameTimeStampUs = -1000000;
    private Rect mTmpRect = null;
    private Bitmap mSpeedPointerBitmap = null;
    private Bitmap mGyroAnglePointerBitmap;
    private Bitmap mGyroAngleDashBoardBitmap;

    /**
     * Data index used by the previous draw, compared with the current one to tell when the second
     * changes in 10 Hz mode.
     */
    private int mLastDataIndex = 0;
    private int mDataIndexIndex = 0;         //RMCInfo10HzList index value, range is 0~9

    public void setWaterMarksEnable(boolean enableSpeed, boolean enableCompass, boolean enableGNSS, boolean enableRaceTimeDistance, boolean enableGPSMap, boolean enableGyroAngle) {
        mEnableSpeed = enableSpeed;
        mEnableCompass = enableCompass;
        mEnableGPS = enableGNSS;
        mEnableCompete = enableRaceTimeDistance;
        mEnableMap = enableGPSMap;
        mEnableGyroAngle = enableGyroAngle;
    }

    public void setCompeteType(String mCompeteType) {
        this.mCompeteType = mCompeteType;
    }

    public void setBlockingDeque(BlockingDeque<Bitmap> blockingDeque) {
        mBlockingDeque = blockingDeque;
    }

    /**
     * Must follow the setters: the speed unit picks the dashboard image, and the enable flags
     * decide which areas and points are copied and which images are decoded. Disabled widgets keep
     * null view fields, which draw never reads because it checks the same flags.
     */
    public void init(int width, int height, List<WaterMarkDate> waterMarkDateList) {
        mContext = MyApp.context;
        this.waterMarkDateList = waterMarkDateList;
        // toString of the list is logged at error level on every init, so a long recording
        // produces one large log line.
        Log.e(TAG, "waterMarkDateList:" + waterMarkDateList.toString());
        // Resets the timestamp so the first isUpdate after a re-init always accepts its frame.
        mLocalFrameTimeStampUs = -1000000;

        mOutputBitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mOutputBitMap);

        aspect = 1920f / width;

        if (mEnableSpeed) {
            mSpeedViewArea = mSpeedArea;
            mSpeedPointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_speed_pointer);
            // A speed unit of 1 selects the mph dashboard; any other value selects the default
            // dial, and a change after init has no effect until init runs again.
            mSpeedDashBoardBitmap = BitmapFactory.decodeResource(mContext.getResources(), (speedUnit == 1) ? R.mipmap.img_speed_dashboard_mph : R.mipmap.img_speed_dashboard);
        }
        if (mEnableCompass) {
            mCompassViewArea = mCompassArea;
            mCompassPointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_compass_pointer);
            mCompassDashBoardBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_compass_dashboard);
        }
        if (mEnableGPS) {
            mGPSViewPosition = mGPSPoint;
        }
        if (mEnableCompete) {
            mCompeteViewPosition = mCompetePoint;
        }
        if (mEnableMap) {
            mMapViewPosition = mMapPoint;
        }
        if (mEnableGyroAngle) {
            mGyroAngleViewArea = mGyroAngleArea;
            mGyroAnglePointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_angle_pointer);
            mGyroAngleDashBoardBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.img_angle_dashboard);
        }

        mViewPaint = new Paint();
        mViewPaint.setAntiAlias(true);
        mViewPaintAlpha = new Paint();
        mViewPaintAlpha.setAntiAlias(true);
        // 204 of 255 is 80% opacity; this paint is used only for the map tile.
        mViewPaintAlpha.setAlpha(204);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(40);     // Default textSize
        mTmpRect = new Rect();
    }

    public void setSpeedArea(Area area) {
        mSpeedArea = area;
    }

    public void setCompassArea(Area area) {
        mCompassArea = area;
    }

    public void setGPSPoint(Point point) {
        mGPSPoint = point;
    }

    public void setCompetePoint(Point point) {
        mCompetePoint = point;
    }

    public void setMapPoint(Point point) {
        mMapPoint = point;
    }

    public void setGyroAnglePoint(Point point) {
        mGyroAnglePoint = point;
    }

    public void setGyroAngleArea(Area area) {
        mGyroAngleArea = area;
    }

    public void setRMCInfo10HzStatus(boolean isOn) {
        mRMCInfo10HzStatus = isOn;
    }

    public void setSpeedUnit(int speedUnit) {
        this.speedUnit = speedUnit;
    }

    public int getSpeedUnit() {
        return speedUnit;
    }

    /**
     * Compares timestamps in whole buckets, not by exact elapsed time. The bucket is 100 ms in 10
     * Hz mode and one second otherwise, so crossing a bucket boundary counts even if only 1 µs has
     * passed: 1,999,999 then 2,000,000 gives 2 - 1 = 1 and redraws. The accepted timestamp is
     * stored, which moves the bucket forward.
     */
    public boolean isUpdate(long timestamp) {
        if (mRMCInfo10HzStatus) {
            // 10 Hz example: last accepted 1,250,000 and now 1,340,000 gives 13 - 12 = 1, so the
            // frame is accepted; 1,299,999 would give 12 - 12 = 0 and be rejected.
            if ((timestamp / 100000 - mLocalFrameTimeStampUs / 100000) >= BITMAP_DRAW_INTERVAL_IN_SEC) {
                mLocalFrameTimeStampUs = timestamp;
                return true;
            } else return false;
        } else {
            if ((timestamp / 1000000 - mLocalFrameTimeStampUs / 1000000) >= BITMAP_DRAW_INTERVAL_IN_SEC) {
                mLocalFrameTimeStampUs = timestamp;
                return true;
            } else return false;
        }
    }

    /**
     * The data index is the whole second of the last accepted timestamp, e.g. 3,400,000 µs reads
     * entry 3. Past the end of the list, the bitmap is returned with its previous content, so the
     * last overlay stays on screen.
     */
    public Bitmap getWaterMarkBitmap() {
        int dataIndex = ((int) (mLocalFrameTimeStampUs / 1000000));
        if (dataIndex >= waterMarkDateList.size()) {
            Log.w(TAG, "DrawThread: no more data to be draw!");
            return mOutputBitMap;
        }
        draw(dataIndex);
        return mOutputBitMap;
    }

    /**
     * Draws every enabled widget for one data entry, in a fixed order, onto the shared canvas. The
     * canvas is cleared first, so nothing carries over from the previous frame. The text paint is
     * shared by all widgets and is reset at the end, so each widget must set whatever it needs
     * beyond white, left-aligned, opaque, non-bold text.
     */
    public void draw(final int dataIndex) {
        if (mRMCInfo10HzStatus) {//if the 10Hz function is on, choose the data by index
            // A new second restarts the sub-index at the first of that second's ten samples.
            if (mLastDataIndex != dataIndex) {
                mDataIndexIndex = 0;
            }
        }
        // release sets the text paint to null, so this check stops drawing after release.
        if (mTextPaint == null) {
            return;
        }
        // CLEAR mode wipes pixels to fully transparent; drawing TRANSPARENT in the default mode
        // would leave the old overlay in place.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mEnableSpeed) {
            mCanvas.save();
            mCanvas.translate(mSpeedViewArea.x, mSpeedViewArea.y);
            mCanvas.drawBitmap(mSpeedDashBoardBitmap, new Rect(0, 0, mSpeedDashBoardBitmap.getWidth(), mSpeedDashBoardBitmap.getHeight()), new Rect(0, 0, mSpeedViewArea.width, mSpeedViewArea.height), mViewPaint);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // Font size scales with the dial, taking 40 px at a 300 px wide dial; a 150 px dial
            // gets 20 px.
            mTextPaint.setTextSize(mSpeedViewArea.width * 1f / 300 * 40);
            int degree;
            if (mRMCInfo10HzStatus) {
                degree = waterMarkDateList.get(dataIndex).getRmcInfo10HzList().get(mDataIndexIndex).speed;
            } else {
                degree = waterMarkDateList.get(dataIndex).getSpeed();
            }
            String text = String.valueOf(degree);
            mTextPaint.getTextBounds(text, 0, text.length(), mTmpRect);
            // Centres the number using the measured right edge of its bounds; the baseline sits
            // near 87% of the dial height.
            float textX = (mSpeedViewArea.width - mTmpRect.right * 1f) / 2;
            float textY = mSpeedViewArea.height * 0.87f - mTmpRect.bottom - 2;
            mCanvas.drawText(text, textX, textY, mTextPaint);
            // Rotates about the dial centre: the pointer turns 180 + 30 degrees plus one degree
            // per speed unit, so speed 0 points at 210 degrees and speed 100 at 310.
            mCanvas.translate(mSpeedViewArea.width / 2, mSpeedViewArea.height / 2);
            mCanvas.rotate(180);
            mCanvas.rotate(degree + 30);
            mCanvas.translate(-mSpeedViewArea.width / 2, -mSpeedViewArea.height / 2);
            mCanvas.drawBitmap(mSpeedPointerBitmap, new Rect(0, 0, mSpeedPointerBitmap.getWidth(), mSpeedPointerBitmap.getHeight()), new Rect(0, 0, mSpeedViewArea.width, mSpeedViewArea.height), mViewPaint);
            mCanvas.restore();
        }
        if (mEnableCompass) {
            int curr_angle;
            if (mRMCInfo10HzStatus) {
                curr_angle = waterMarkDateList.get(dataIndex).getRmcInfo10HzList().get(mDataIndexIndex).angle;
            } else {
                curr_angle = waterMarkDateList.get(dataIndex).getAngle();
            }
            // Wraps values outside 0 to 360 with a modulo that also works for negatives: -30
            // becomes (-30 + 360) % 360 = 330, and 370 becomes 10. 360 itself is left as it is.
            if (curr_angle > 360 || curr_angle < 0) {
                // angle out of 0~360: brought back into that range
                curr_angle = ((curr_angle % 360) + 360) % 360;
            }
            mCanvas.save();
            mCanvas.translate(mCompassViewArea.x, mCompassViewArea.y);
            mCanvas.drawBitmap(mCompassDashBoardBitmap, new Rect(0, 0, mCompassDashBoardBitmap.getWidth(), mCompassDashBoardBitmap.getHeight()), new Rect(0, 0, mCompassViewArea.width, mCompassViewArea.height), mViewPaint);
            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setTextSize(mCompassViewArea.width * 1f / 300 * 40);
            String text = String.valueOf(curr_angle) + "\u00B0";
            mTextPaint.getTextBounds(text, 0, text.length(), mTmpRect);
            // The text is right-aligned by hand at 92% of the dial width, using its measured right
            // edge.
            float textX = mCompassViewArea.width * 0.92f - mTmpRect.right;
            float textY = mCompassViewArea.height * 0.87333333f - mTmpRect.bottom - 2;
            mCanvas.drawText(text, textX, textY, mTextPaint);
            mCanvas.translate(mCompassViewArea.width / 2, mCompassViewArea.height / 2);
            mCanvas.rotate(curr_angle);
            mCanvas.translate(-mCompassViewArea.width / 2, -mCompassViewArea.height / 2);
            mCanvas.drawBitmap(mCompassPointerBitmap, new Rect(0, 0, mCompassPointerBitmap.getWidth(), mCompassPointerBitmap.getHeight()), new Rect(0, 0, mCompassViewArea.width, mCompassViewArea.height), mViewPaint);
            mCanvas.restore();
        }
        if (mEnableGPS) {
            // Monospace keeps the two coordinate lines the same width, so the digits line up.
            mTextPaint.setTypeface(Typeface.MONOSPACE);
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX / aspect);
            String lngText;
            String latText;
            if (mRMCInfo10HzStatus) {
                lngText = waterMarkDateList.get(dataIndex).getRmcInfo10HzList().get(mDataIndexIndex).getLngFormat();
                latText = waterMarkDateList.get(dataIndex).getRmcInfo10HzList().get(mDataIndexIndex).getLatFormat();
            } else {
                lngText = waterMarkDateList.get(dataIndex).getFormatLng();
                latText = waterMarkDateList.get(dataIndex).getFormatLat();
            }

            mTextPaint.getTextBounds(lngText, 0, lngText.length(), mTmpRect);
            float textX = mGPSViewPosition.x;
            // bounds.top is negative, so subtracting it moves the longitude baseline down by the
            // text's height above the baseline. The latitude line uses the longitude bounds too
            // and sits about one text height lower.
            float textYLng = mGPSViewPosition.y - mTmpRect.top - 15 / aspect;
            mCanvas.drawText(lngText, textX, textYLng, mTextPaint);
            float textYLat = mGPSViewPosition.y + mTmpRect.bottom - mTmpRect.top * 2 - 5 / aspect;
            mCanvas.drawText(latText, textX, textYLat, mTextPaint);
        }
        if (mEnableCompete) {
            int acRankFinish = waterMarkDateList.get(dataIndex).getAcRandFinish();
            boolean isAcRankFinish = acRankFinish == 1;
            int acRandReadyFlag = waterMarkDateList.get(dataIndex).getAcRandReady();
            boolean acRandReadyTrigger = acRandReadyFlag == 1;
            // Reads the race list at the sub-index even when 10 Hz mode is off, where the
            // sub-index is not advanced.
            Compete dataCompete = waterMarkDateList.get(dataIndex).getCompeteList().get(mDataIndexIndex);

            // Race state: a ready flag clears the hold. A finish flag sets the hold and blocks
            // updates, and any other frame allows updates. While held after a finish, time and
            // distance change only when type, time and distance are all nonzero, so a zero sample
            // cannot overwrite the finished result.
            if (acRandReadyTrigger) {
                mCompeteKeep = false;
                mCompeteAble = true;
            }
            if (isAcRankFinish) {
                mCompeteKeep = true;
                mCompeteAble = false;
            } else {
                mCompeteAble = true;
            }

            mCompeteTypeValueStr = mCompeteType;
            if (mCompeteKeep) {
                if ((dataCompete.type != 0)
                        && (dataCompete.time != 0)
                        && (dataCompete.distance != 0)
                        && !mCompeteAble) {
                    mCompeteTimeValueStr = dataCompete.getTimeFormat();
                    mCompeteDistanceValueStr = dataCompete.getDistanceFormat();
                }
            } else {
                mCompeteTimeValueStr = dataCompete.getTimeFormat();
                mCompeteDistanceValueStr = dataCompete.getDistanceFormat();
            }

            // At the reference width, each row is padded by 18 px inside and rows start 54 px
            // apart. The visible gap between rows is therefore 54 - 2 * 18 = 18 px.
            int textPadding = (int) (18 / aspect);
            int textRectMarginVertical = (int) (54 / aspect);

            mTextPaint.setTypeface(Typeface.MONOSPACE);
            mTextPaint.setColor(Color.parseColor("#562E2E"));
            mTextPaint.setAlpha((int) (255 * 0.6));
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX / aspect);
            mTextPaint.setFakeBoldText(true);

            // Panel width and row height come from the locale placeholder, not from the actual
            // strings, so the panel size stays fixed while values change.
            mTextPaint.getTextBounds(getCompeteTextStyle(), 0, getCompeteTextStyle().length(), mTmpRect);
            float longestTextWidth = mTextPaint.measureText(getCompeteTextStyle());
            float totalRectHeight = mTmpRect.height() * 3 + textRectMarginVertical * 2 + textPadding * 2;


            int viewPositionX = mCompeteViewPosition.x;
            int viewPositionY = mCompeteViewPosition.y;
            //judge if negative
            if (viewPositionX < 0) {
                viewPositionX = (int) (-viewPositionX - longestTextWidth);
            }
            if (viewPositionY < 0) {
                viewPositionY = (int) (-viewPositionY - totalRectHeight);
            }

            // Each row rectangle is one text height plus top and bottom padding; the first row
            // uses a different colour from the other two.
            mCanvas.drawRect(viewPositionX + mTmpRect.left,
                    viewPositionY,
                    viewPositionX + longestTextWidth + mTmpRect.left,
                    viewPositionY + mTmpRect.height() + textPadding * 2,
                    mTextPaint);
            mTextPaint.setColor(Color.parseColor("#2F2D30"));
            mTextPaint.setAlpha((int) (255 * 0.6));
            mCanvas.drawRect(viewPositionX + mTmpRect.left,
                    viewPositionY + mTmpRect.height() + textRectMarginVertical,
                    viewPositionX + longestTextWidth + mTmpRect.left,
                    viewPositionY + mTmpRect.height() * 2 + textRectMarginVertical + textPadding * 2,
                    mTextPaint);
            mCanvas.drawRect(viewPositionX + mTmpRect.left,
                    viewPositionY + mTmpRect.height() * 2 + textRectMarginVertical * 2,
                    viewPositionX + longestTextWidth + mTmpRect.left,
                    viewPositionY + mTmpRect.height() * 3 + textRectMarginVertical * 2 + textPadding * 2,
                    mTextPaint);

            mTextPaint.setColor(Color.WHITE);
            // Values are right-aligned at the panel's right edge minus padding, and labels are
            // left-aligned at the left edge plus padding, so both share each row's baseline.
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setAlpha(255);
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX / aspect);

            // Baselines repeat the row layout: the row top plus padding minus bounds.top, which is
            // negative, so the text's tallest part starts right at the padding line.
            mCanvas.drawText(mCompeteTypeValueStr,
                    viewPositionX - textPadding + longestTextWidth,
                    viewPositionY - mTmpRect.top + textPadding,
                    mTextPaint);
            mCanvas.drawText(mCompeteTimeValueStr,
                    viewPositionX - textPadding + longestTextWidth,
                    viewPositionY + mTmpRect.bottom - mTmpRect.top * 2 + textRectMarginVertical + textPadding,
                    mTextPaint);
            mCanvas.drawText(mCompeteDistanceValueStr,
                    viewPositionX - textPadding + longestTextWidth,
                    viewPositionY + mTmpRect.bottom - mTmpRect.top * 3 + textRectMarginVertical * 2 + textPadding,
                    mTextPaint);

            // Labels come from string resources, so their width is not measured and a long
            // translation may run into the right-aligned value.
            mTextPaint.setColor(Color.parseColor("#F87E02"));
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX / aspect);
            mCanvas.drawText(mContext.getString(R.string.compete_drag_race),
                    viewPositionX + textPadding,
                    viewPositionY - mTmpRect.top + textPadding,
                    mTextPaint);
            mCanvas.drawText(mContext.getString(R.string.compete_time),
                    viewPositionX + textPadding,
                    viewPositionY + mTmpRect.bottom - mTmpRect.top * 2 + textRectMarginVertical + textPadding,
                    mTextPaint);
            mCanvas.drawText(mContext.getString(R.string.compete_distance),
                    viewPositionX + textPadding,
                    viewPositionY + mTmpRect.bottom - mTmpRect.top * 3 + textRectMarginVertical * 2 + textPadding,
                    mTextPaint);
        } // compete end

        if (mEnableMap) {
            // save and restore keep the translate for the map from moving the widgets drawn after
            // it.
            mCanvas.save();
            try {
                Bitmap mapBitmap;
                // Blocks until a map bitmap is available, and takes exactly one per draw. If
                // interrupted, the previous rounded map, if any, is drawn again.
                mapBitmap = mBlockingDeque.take();
                mMapBitmap = bitmapRound(mapBitmap, 20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mMapBitmap != null) {
                mCanvas.translate(mMapViewPosition.x, mMapViewPosition.y);
                // The map is scaled to 426 x 284 reference pixels, whatever its source size.
                mCanvas.drawBitmap(mMapBitmap, new Rect(0, 0, mMapBitmap.getWidth(), mMapBitmap.getHeight()), new Rect(0, 0, (int) (426f / aspect), (int) (284f / aspect)), mViewPaintAlpha);
            }
            mCanvas.restore();
        }

        if (mEnableGyroAngle) {
            mCanvas.save();
            mCanvas.translate(mGyroAngleViewArea.x, mGyroAngleViewArea.y);
            mCanvas.drawBitmap(mGyroAngleDashBoardBitmap, new Rect(0, 0, mGyroAngleDashBoardBitmap.getWidth(), mGyroAngleDashBoardBitmap.getHeight()), new Rect(0, 0, mGyroAngleViewArea.width, mGyroAngleViewArea.height), mViewPaint);

            // In 10 Hz mode the angle follows the sub-index; otherwise it reads the list at the
            // sub-index, which is not advanced.
            float gyroAngle = waterMarkDateList.get(dataIndex).getGyroAngleList().get(mDataIndexIndex);


            mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mTextPaint.setColor(Color.WHITE);
            // The current angle is shown without a sign, rounded to an integer; the pointer
            // rotation below shows the direction.
            String curr_angle = getFormatGyroAngleValues(gyroAngle);
            mTextPaint.setTextSize(DEFAULT_TEXT_SIZE_IN_PX / aspect);
            mTextPaint.getTextBounds(curr_angle, 0, curr_angle.length(), mTmpRect);
            float textX = (mGyroAngleViewArea.width - mTmpRect.right * 1f) / 2;
            float textY = mGyroAngleViewArea.height * 1f / 2;
            mCanvas.drawText(curr_angle, textX, textY, mTextPaint);

            //The left and right max angle values
            mTextPaint.setTextSize(27 / aspect);

            String leftMaxAngle = getFormatGyroAngleValues(waterMarkDateList.get(dataIndex).getLeftMaxGyroAngle());
            String rightMaxAngle = getFormatGyroAngleValues(waterMarkDateList.get(dataIndex).getRightMaxGyroAngle());
            float yPosition = mGyroAngleViewArea.height * 1f / 2 + 22 / aspect;
            mCanvas.drawText(leftMaxAngle, 27 / aspect, yPosition, mTextPaint);
            mCanvas.drawText(rightMaxAngle, mGyroAngleViewArea.width - rightMaxAngle.length() - 55 / aspect, yPosition, mTextPaint);

            mCanvas.translate(mGyroAngleViewArea.width / 2, mGyroAngleViewArea.height / 2);
            // Rotates about the dial centre by the raw angle, so a negative angle turns the
            // pointer the opposite way from a positive one.
            mCanvas.rotate(gyroAngle);
            mCanvas.translate(-mGyroAngleViewArea.width / 2, -mGyroAngleViewArea.height / 2);
            mCanvas.drawBitmap(mGyroAnglePointerBitmap, new Rect(0, 0, mGyroAnglePointerBitmap.getWidth(), mGyroAnglePointerBitmap.getHeight()), new Rect(0, 0, mGyroAngleViewArea.width, mGyroAngleViewArea.height), mViewPaint);
            mCanvas.restore();
        }
        // Advances to the next sample after drawing. Past the tenth sample it holds at 9 within
        // the same second and wraps to 0 otherwise. Example: ten draws in second 4 use samples 0
        // to 9, an eleventh in second 4 reuses 9, and the first draw in second 5 uses 0.
        if (mRMCInfo10HzStatus) {
            mDataIndexIndex = mDataIndexIndex + 1;
            if (mDataIndexIndex > 9) {
                if (mLastDataIndex == dataIndex) {//the time stamp has not passed one second yet
                    mDataIndexIndex = 9;
                } else {
                    mDataIndexIndex = 0;
                }
            }
            mLastDataIndex = dataIndex;
        }
        // Restores the shared paint defaults that the race and gyro sections change, because the
        // speed and compass sections set no colour and rely on white.
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAlpha(255);
        mTextPaint.setFakeBoldText(false);
        Log.i(TAG, "draw once end!");
    }

    /**
     * Nulls the text paint, which makes later draw calls return early, and recycles the output
     * bitmap, so any reference a caller kept from getWaterMarkBitmap must not be drawn after this.
     */
    public void release() {
        mContext = null;
        mSpeedViewArea = null;
        mCompassViewArea = null;
        mTextPaint = null;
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
        if (mOutputBitMap != null) {
            if (!mOutputBitMap.isRecycled()) {
                mOutputBitMap.recycle();
            }
            mOutputBitMap = null;
        }
        mCanvas = null;
    }

    /**
     * Race state shared across draw calls; it must persist between frames so that a finished
     * result stays held until the next ready flag.
     */
    private boolean mCompeteKeep = false;
    private boolean mCompeteAble = true;

    /**
     * Checks the first preferred locale on Android N and later, and the default locale before
     * that. A locale string with the Hans script, e.g. zh_CN_#Hans, or plain zh_CN selects the
     * shorter placeholder.
     */
    private String getCompeteTextStyle() {
        String locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0).toString();
        } else {
            locale = Locale.getDefault().toString();
        }

        if (locale.contains("Hans") || locale.contains("zh_CN")) {
            return COMPETE_DEFAULT_TEXT_STYLE; //default
        }
        return COMPETE_ENGLISH_TEXT_STYLE;
    }

    /**
     * Picks the left or right label by the sign of the value, and a single space for exactly zero;
     * it needs the context that init sets.
     */
    public String getFormatGyroAngleKey(Float value) {
        String key;
        if (value < 0) {
            key = mContext.getString(R.string.water_mark_gyro_angle_left);
        } else if (value > 0) {
            key = mContext.getString(R.string.water_mark_gyro_angle_right);
        } else {
            key = " ";
        }
        return key;
    }

    /**
     * DecimalFormat("0") rounds to a whole number (half-even by default). The minus sign is then
     * stripped and a degree sign added, so -12.6 becomes "13°".
     */
    public String getFormatGyroAngleValues(Float value) {
        String valueText = new DecimalFormat("0").format(value);
        valueText = valueText.replace("-", "");
        valueText += "°";
        return valueText;
    }

    /**
     * Builds a rounded-corner copy: an opaque rounded rectangle is drawn as a mask, and SRC_IN
     * then keeps the source pixels only inside it. An 8 px grey border is stroked on top. The
     * output is a new ARGB_4444 bitmap the same size as the input.
     */
    private Bitmap bitmapRound(Bitmap bmp, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        final RectF rectF = new RectF(rect);


        // Clears the new bitmap to fully transparent, so the corners outside the mask stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);

        paint.setColor(Color.parseColor("#AAAAAA"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return output;
    }

}
