/*
 * Countdown text view. Each run lowers time by one and shows minutes and seconds, e.g.
 * setTime(125) then beginRun shows "2'4" at once. It then re-posts itself every second until time
 * reaches 0 or stopRun is called.
 */
package com.tortetec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShowTiemTextView extends TextView implements Runnable {
	private int time;
	private boolean run = false;

	public ShowTiemTextView(Context context) {
		super(context);

	}

	public ShowTiemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void run() {
		if (run) {
			ComputeTime();
			setText(time / 60 + "'" + time % 60);
			postDelayed(this, 1000);
		} else {
			removeCallbacks(this);
		}

	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isRun() {
		return run;
	}

	public void beginRun() {
		this.run = true;
		removeCallbacks(this);
		run();
	}

	public void stopRun() {
		this.run = false;
	}

	private void ComputeTime() {
		// If time starts at 0 or below, it never equals 0 here, so only stopRun ends the count.
		time--;
		if (time == 0) {
			stopRun();
		}
	}

}
