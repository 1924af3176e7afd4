/*
 * Binds a list of download items to rows that show the file name, a progress bar with a percent
 * label, a status text chosen by state code, and a cancel button. A cancel tap passes the row
 * position to a listener set by the caller. setData only swaps the list reference and does not
 * notify the view, so the caller must trigger a refresh.
 */
package com.tortetec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.hfk.R;

import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    /**
     * Receives the adapter position of the row whose cancel button was tapped.
     */
    public interface OnDownloadCancelListener{
        void onCancel(int position);
    }
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<DownloadListItem> mListData ;
    private Context   context;

    private DownloadAdapter.OnDownloadCancelListener mOnDownloadCancelListener;


    public DownloadAdapter(Context contextm,List<DownloadListItem> ListData) {
        this.context=contextm;
        this.mListData =ListData;
    }


    /**
     * Replaces the list without calling any notify method, so rows change only after the caller
     * asks for a refresh.
     */
    public void setData(List<DownloadListItem> listData) {
        mListData =listData;
    }


    public void setOnDownloadCancelListener(DownloadAdapter.OnDownloadCancelListener onDownloadCancelListener) {
        mOnDownloadCancelListener = onDownloadCancelListener;
    }


    @Override
    public DownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download, parent, false);
        return new DownloadAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DownloadAdapter.ViewHolder holder, final int position) {
        final DownloadListItem item = mListData .get(position);
        MediaFile   mediafile=item.getMediaFile();

        // Assumes every item carries a media file.
        holder.tvName.setText(mediafile.getName());
        holder.progressBar.setProgress(item.getProgress());
        holder.textView.setText(item.getProgress() + "%");


        // The listener gets the position from bind time; nothing happens when no listener is set.
        holder.down_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnDownloadCancelListener != null) {
                            mOnDownloadCancelListener.onCancel(position);
                        }
                    }
                });

        int state = item.getState();

        // States 0 (waiting) and 1 (downloading) keep cancel visible; 2, 3 and 4 hide it. Any
        // other value matches no case and leaves the texts and visibility as the holder last had
        // them.
        switch (state) {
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
            case 4:
                holder.down_start.setText(context.getString(R.string.download_failure));
                holder.down_cancel.setVisibility(View.GONE);
                break;
            case 3:
                holder.down_start.setText(context.getString(R.string.finish_download));
                holder.down_cancel.setVisibility(View.GONE);
                break;


        }
    }

    @Override
    public int getItemCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each row its own view type, so the pool only reuses a holder for the same
        // position.
        return position;
    }

    /**
     * Caches the row's views once so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName,textView,down_start,down_cancel;
        ProgressBar progressBar;


        ViewHolder(View itemView) {
            super(itemView);
            progressBar =itemView.findViewById(R.id.down_progress);
            textView=itemView.findViewById(R.id.down_current);
            tvName=itemView.findViewById(R.id.down_name);
            down_start=itemView.findViewById(R.id.down_start);
            down_cancel=itemView.findViewById(R.id.down_cancel);
        }
    }
}
