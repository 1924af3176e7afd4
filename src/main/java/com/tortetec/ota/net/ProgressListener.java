package com.tortetec.ota.net;

public interface ProgressListener {
        /**
         * @param fileSize          总文件大小
         * @param plusCurrentLength 当前进度长度
         * @param isComplete        是否结束
         */
        void onProgress(long fileSize, long plusCurrentLength, boolean isComplete);

        void onError(String msg);
}
