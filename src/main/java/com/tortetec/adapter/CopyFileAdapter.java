/*
 * Lists the files queued for copying, one row each with name, progress bar and percentage, and
 * copies them one after another through the CopyModel singleton. setData loads the list, and
 * startCopy registers this adapter as the task listener, starts the file at copyPosition and
 * requests progress. Each onProgress call stores the value on the current row and redraws it; at
 * 100 it starts the next file's URL, or after the last file it invokes the completion callback.
 * onError shows a message for known codes and invokes the same callback.
 */
package com.tortetec.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.Bean.CopyFileInfo;
import com.tortetec.hfk.R;
import com.tortetec.model.CopyModel;
import com.tortetec.util.ToastComon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CopyFileAdapter extends RecyclerView.Adapter<CopyFileAdapter.ViewHolder>implements CopyModel.TaskListener {

    private ToastComon mToastComon;
    private final String TAG="CopyFileAdapter";
    private List<CopyFileInfo> mListData;
    private Context mContext;
    /**
     * Index into mListData of the file being copied; onProgress advances it and only setData
     * resets it to 0.
     */
    private int copyPosition=0;
    private CompleteCallback mCompleteCallback;

    public CopyFileAdapter(Context context){
        mListData=new ArrayList<>();
        mContext = context;
        mToastComon=ToastComon.createToastConfig();
    }

    /**
     * Replaces the contents of the same list object and restarts at the first file; it neither
     * starts a copy nor refreshes the rows.
     */
    public void setData(List<CopyFileInfo> data) {
        if (mListData != null) {
            if (mListData.size() != 0) {
                mListData.clear();
            }
        }
        mListData.addAll(data);
        copyPosition=0;
        Log.e(TAG,"mListData:"+mListData.toString());
    }

    public void startCopy(){
        // With an empty list nothing is started and no listener is registered.
        if(mListData!=null && mListData.size()>0){
            CopyModel copyModel=CopyModel.getInstance();
            copyModel.setTaskListener(this);
            copyModel.startCopy(mListData.get(copyPosition).getUrl());
            copyModel.qrySchedule();
        }
    }

    public void removeCallback(){
        CopyModel.getInstance().removeCallback();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_download,parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        CopyFileInfo copyFileInfo = mListData.get(position);
        int schedule=copyFileInfo.getSchedule();
        holder.nameTv.setText(copyFileInfo.getName());
        holder.progressBar.setProgress(schedule);
        holder.progressTv.setText(schedule+"%");
    }

    @Override
    public int getItemCount() {
        return mListData!=null?mListData.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses
        // one row's holder for another row.
        return position;
    }

    @Override
    public void onProgress(int progress) {
        mListData.get(copyPosition).setSchedule(progress);
        notifyItemChanged(copyPosition);
        // Example with three files: progress 100 at index 0 moves copyPosition to 1 and starts
        // that file; at index 2 the test 2 < 2 fails and the completion branch runs.
        if(progress==100){
            if(copyPosition<(mListData.size()-1)){
                CopyModel copyModel=CopyModel.getInstance();
                copyModel.startCopy(mListData.get(++copyPosition).getUrl());
            }else {
                if(mCompleteCallback!=null){
                    // The callback runs on the Timer's own thread 500 ms after the last file
                    // reports 100, and the timer is cancelled after that single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mCompleteCallback.onCompleteCallback();
                            Log.e(TAG, "拷贝完成");
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onError(int error) {
        // The int code is compared as text against four codes, each mapped to a string resource;
        // any other code shows no toast but still reaches the completion callback.
        switch(String.valueOf(error)){
            case "9951":
                mToastComon.ToastShow(mContext, Toast.LENGTH_SHORT, R.string.copy_error_write_fail);
                break;
            case "9949":
                mToastComon.ToastShow(mContext, Toast.LENGTH_SHORT, R.string.copy_error_no_file);
                break;
            case "9952":
                mToastComon.ToastShow(mContext, Toast.LENGTH_SHORT, R.string.copy_error_full_sd);
                break;
            case "9950":
                mToastComon.ToastShow(mContext, Toast.LENGTH_SHORT, R.string.copy_error_no_SD);
                break;
        }
        if(mCompleteCallback!=null){
            mCompleteCallback.onCompleteCallback();
        }
    }

    class ViewHolder extends  RecyclerView.ViewHolder{
        private TextView nameTv;
        private TextView progressTv;
        private ProgressBar progressBar;

        ViewHolder(View itemView){
            super(itemView);
            nameTv =itemView.findViewById(R.id.down_name);
            progressTv=itemView.findViewById(R.id.down_current);
            progressBar=itemView.findViewById(R.id.down_progress);
            // The start and cancel controls of the shared row layout are hidden on copy rows.
            itemView.findViewById(R.id.down_start).setVisibility(View.GONE);
            itemView.findViewById(R.id.down_cancel).setVisibility(View.GONE);
        }
    }

    public interface CompleteCallback {
        void onCompleteCallback();
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        mCompleteCallback = completeCallback;
    }
}
