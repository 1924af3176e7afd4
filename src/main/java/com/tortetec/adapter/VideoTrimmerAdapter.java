/*
 * Holds video thumbnail bitmaps in a list and shows one per RecyclerView row in an ImageView.
 * Callers append with addBitmaps and release with clearBitmaps; both change only the list and call
 * no notify method, so rows refresh only when the adapter is told.
 */
package com.tortetec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.hfk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Video thumbnail adapter to show thumbnails.
 */
public class VideoTrimmerAdapter extends RecyclerView.Adapter{
    private List<Bitmap> mBitmaps = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    public VideoTrimmerAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrimmerViewHolder(context, mInflater.inflate(R.layout.item_video_trim_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        TrimmerViewHolder trimmerViewHolder = ((TrimmerViewHolder) holder);
        trimmerViewHolder.thumbImageView.setImageBitmap(mBitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        return mBitmaps.size();
    }

    public void addBitmaps(Bitmap bitmap) {
        mBitmaps.add(bitmap);
    }

    /**
     * Recycles each bitmap that is non-null and not yet recycled before emptying the list, so none
     * of them may be drawn afterwards; bitmaps already recycled elsewhere are skipped.
     */
    public void clearBitmaps(){
        for (Bitmap bitmap: mBitmaps){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        mBitmaps.clear();
    }

    static class TrimmerViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImageView;

        TrimmerViewHolder(Context context, View itemView) {
            super(itemView);

            thumbImageView = itemView.findViewById(R.id.video_trim_thumb_item_image);
            // Set width of the thumb item image for better preview
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbImageView.getLayoutParams();
            // Each thumb is one fifteenth of the screen width, e.g. 72 px on a 1080 px wide
            // screen; the cast requires the image's parent in the item layout to be a
            // LinearLayout.
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels / 15;
            thumbImageView.setLayoutParams(layoutParams);
        }
    }
}
