/*
 * Draws and drives a two-thumb range selector whose selectedMin and selectedMax live in value
 * space between absoluteMin and absoluteMax. toX and toValue map between that space and pixels,
 * keeping a thumbWidth margin on each side. onTouchEvent moves the nearer thumb and keeps the two
 * at least minShootTime apart. The listener hears of every press and release, and of moves only
 * when notifyWhileDragging is set. startTime and endTime are only labels that onDraw prints, and
 * no range logic reads them.
 */
package com.tortetec.trim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a time range (ms) between an absolute minimum and maximum;
 * the range can't get shorter than the minimum shoot time.
 */
public class RangeSeekBarView extends View {
    /**
     * Names the thumb a press took; pressed is null from a release until the next press.
     */
    public enum Thumb { MIN, MAX }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    private long startTime;
    private long endTime;
    private long minShootTime;
    private boolean notifyWhileDragging;
    private Thumb pressed;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;

    public RangeSeekBarView(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        thumbWidth = 12 * getResources().getDisplayMetrics().density;
    }

    /**
     * These setters clamp into the absolute bounds but, unlike dragging, enforce neither
     * minShootTime nor min ≤ max.
     */
    public void setSelectedMinValue(long value) { selectedMin = clamp(value); invalidate(); }
    public void setSelectedMaxValue(long value) { selectedMax = clamp(value); invalidate(); }
    public long getSelectedMinValue() { return selectedMin; }
    public long getSelectedMaxValue() { return selectedMax; }
    public void setMinShootTime(long ms) { minShootTime = ms; }
    public void setNotifyWhileDragging(boolean notify) { notifyWhileDragging = notify; }
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener l) { listener = l; }

    /** The absolute times the selection stands for, shown on the bar. */
    public void setStartEndTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    private long clamp(long v) {
        return Math.max(absoluteMin, Math.min(absoluteMax, v));
    }

    /**
     * With min 0, max 15000, a width of 300 px and thumbWidth 12 px, the value 7500 lands at 12 +
     * 276 × 0.5 = 150. Span is floored at 1 so that equal bounds don't divide by zero.
     */
    private float toX(long v) {
        float span = Math.max(1, absoluteMax - absoluteMin);
        return thumbWidth + (getWidth() - 2 * thumbWidth) * (v - absoluteMin) / span;
    }

    /**
     * The inverse of toX, clamped so that touches in the margins still yield a bound: with the
     * same numbers, x = 150 gives 7500, and x = 5 gives −380, which clamps to 0.
     */
    private long toValue(float x) {
        float usable = Math.max(1, getWidth() - 2 * thumbWidth);
        return clamp(absoluteMin + (long) ((x - thumbWidth) / usable * (absoluteMax - absoluteMin)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        long value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press must fall within 2 × thumbWidth of a thumb's x, and the nearer thumb
                // wins, with ties going to MIN.
                float toMin = Math.abs(event.getX() - toX(selectedMin)), toMax = Math.abs(event.getX() - toX(selectedMax));
                // A touch that takes no thumb goes to the thumbnail strip beneath.
                if (Math.min(toMin, toMax) > 2 * thumbWidth) return false;
                pressed = toMin <= toMax ? Thumb.MIN : Thumb.MAX;
                notifyChange(event.getAction());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed == Thumb.MIN) {
                    // Min stays at least minShootTime below max: with max 10000 and minShootTime
                    // 3000, dragging min to 8000 leaves it at 7000.
                    selectedMin = Math.min(value, selectedMax - minShootTime);
                } else if (pressed == Thumb.MAX) {
                    selectedMax = Math.max(value, selectedMin + minShootTime);
                }
                // Clamping runs after the gap rule, so a thumb that the gap pushes past an
                // absolute bound is pulled back inside it.
                selectedMin = clamp(selectedMin);
                selectedMax = clamp(selectedMax);
                invalidate();
                if (notifyWhileDragging) notifyChange(event.getAction());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reporting happens before pressed is cleared, so isMin and pressedThumb still
                // name the released thumb.
                notifyChange(event.getAction());
                pressed = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyChange(int action) {
        if (listener != null) {
            // isMin is false both for MAX and when no thumb is pressed.
            listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, action, pressed == Thumb.MIN, pressed);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dims the area outside the selection, draws a white thumb just outside each edge, and
        // writes the labels at the top, with the end label right-aligned against the max thumb.
        float left = toX(selectedMin), right = toX(selectedMax);
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), paint);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        // Integer division drops the milliseconds, so 15999 shows as "15s".
        canvas.drawText(startTime / 1000 + "s", left, paint.getTextSize(), paint);
        canvas.drawText(endTime / 1000 + "s", right - paint.measureText(endTime / 1000 + "s"), paint.getTextSize(), paint);
    }
}
