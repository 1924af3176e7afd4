package com.tortetec.trim;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the trim strip's thumbnails: the given space before the first thumbnail and after the
 * last of the strip's thumbnails (one a second of the 15 s window), none between them, so that a
 * thumbnail's position in the strip stays its time (VideoTrimActivity.calcScrollXDistance).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int thumbnailsCount;

    public SpacesItemDecoration(int space, int thumbnailsCount) {
        this.space = space;
        this.thumbnailsCount = thumbnailsCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.left = position == 0 ? space : 0;
        outRect.right = position == thumbnailsCount - 1 ? space : 0;
    }
}
