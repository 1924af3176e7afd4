/*
 * Video view that reacts when its drawing surface is recreated. It either runs the parent's normal
 * surface setup or reattaches the existing player to the new surface, reading the parent's private
 * seek bar and player fields by reflection.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.pelveren.xplayer.XMediaPlayer;
import com.pelveren.xplayer.XVideoView;
import com.tortetec.util.ReflectionUtils;

public class HFKVideoView extends XVideoView {

	static String TAG = "VideoV";
	
	public HFKVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HFKVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HFKVideoView(Context context) {
		super(context);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		SeekBar seekBar = ReflectionUtils.getFieldValue(this, SeekBar.class, "mSeekBar");
		XMediaPlayer mediaPlayer = ReflectionUtils.getFieldValue(this, XMediaPlayer.class, "mVideoPlayer");
		// Remaining time is in the seek bar's units. For example, max 100 and progress 98 gives 2,
		// which is below 4, so the parent setup runs; otherwise the player keeps its state and
		// only gets the new holder.
		int remainedTime = seekBar.getMax() - seekBar.getProgress();
		if (remainedTime < 4) {
			super.surfaceCreated(holder);
		} else {
			// 重新设置绘图窗口
			mediaPlayer.setDisplay(holder);
			// Playback restarts only if the player was flagged to start once prepared.
			if (mediaPlayer.isStartOnPrepared()) {
				play();
			}
		}
	}

}
