/*
 * Binds a list of download entries to rows that show the media file name, a progress bar with its
 * percentage, a status label and a cancel button. The list is held by reference and read on every
 * bind and count, and setData only swaps that reference. A cancel tap is passed on as a row
 * position to the listener set through setOnDownloadCancelListener. Each entry's state code
 * decides the status text and whether cancel is visible.
 */
package com.tortetec;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.hfk.R;

import java.util.List;

public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {
    /**
     * Owned by the caller and may be null, in which case the adapter reports no rows.
     */
    private List<DownloadListItem> mListData;
    private Context context;

    public DownloadAdapter2(Context context, List<DownloadListItem> list) {
        this.context = context;
        this.mListData = list;
    }

    /**
     * Nothing here notifies the RecyclerView, so rows already on screen keep their old content
     * until the caller triggers a refresh.
     */
    public void setData(List<DownloadListItem>  list) {
        this.mListData = list;
    }

    /**
     * Optional; while it is unset, cancel taps are ignored.
     */
    private OnDownloadCancelListener mOnDownloadCancelListener;

    public void setOnDownloadCancelListener(OnDownloadCancelListener onDownloadCancelListener) {
        this.mOnDownloadCancelListener = onDownloadCancelListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;
        TextView tvName;
        TextView down_start;
        TextView down_cancel;
        ViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.down_progress);
            textView = (TextView) itemView.findViewById(R.id.down_current);
            tvName = (TextView) itemView.findViewById(R.id.down_name);
            down_start = (TextView) itemView.findViewById(R.id.down_start);
            down_cancel = (TextView) itemView.findViewById(R.id.down_cancel);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder made for one
        // position is not recycled into another.
        return position;
    }

    @Override
    public DownloadAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download, parent, false);
        return new DownloadAdapter2.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadAdapter2.ViewHolder holder, final int position) {
        DownloadListItem downloadListItem = mListData.get(position);
        MediaFile bean = downloadListItem.getMediaFile();
        holder.tvName.setText(bean.getName());
        // The same progress value drives both the bar and the label, e.g. 42 sets the bar to 42
        // and shows "42%".
        holder.progressBar.setProgress(downloadListItem.getProgress());
        holder.textView.setText(downloadListItem.getProgress() + "%");

        holder.down_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownloadCancelListener != null) {
                    // The position is captured when the row is bound, so it refers to the list as
                    // it was at that bind.
                    mOnDownloadCancelListener.onCancel(position);
                }
            }
        });

        // Codes 0 and 1 keep cancel visible, while 2, 3 and 4 hide it. Any other code changes
        // neither the label nor the button, leaving whatever the holder last showed.
        switch (downloadListItem.getState()) {
            case 0:
                holder.down_start.setText(context.getString(R.string.wait_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;
            case 1:
                holder.down_start.setText(context.getString(R.string.downloding_download));
                holder.down_cancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.down_start.setText(context.getString(R.string.cancel_dd));
                holder.down_cancel.setVisibility(View.GONE);
                break;
            case 3:
                holder.down_start.setText(context.getString(R.string.finish_download));
                holder.down_cancel.setVisibility(View.GONE);
                break;
            case 4:
                holder.down_start.setText(context.getString(R.string.download_failure));
                holder.down_cancel.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mListData != null ? mListData.size() : 0;
    }

    public interface OnDownloadCancelListener {
        void onCancel(int position);
    }
}
