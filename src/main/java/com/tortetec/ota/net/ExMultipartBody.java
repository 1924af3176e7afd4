/*
 * Wraps another OkHttp request body and passes its bytes through unchanged while counting them, so
 * that a ProgressListener can follow an upload. The content type and length come from the wrapped
 * body. writeTo sends the output through a counting sink, which reports progress after each chunk.
 */
package com.tortetec.ota.net;

import android.util.Log;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ExMultipartBody extends RequestBody {
        private RequestBody mRequestBody;
        private ProgressListener mProgressListener;
        /**
         * Bytes written so far in the current writeTo call. It is reset at the start of each call,
         * so a repeated write counts again from zero.
         */
        private int mCurrentLength;

        public ExMultipartBody(RequestBody requestBody) {
                this.mRequestBody = requestBody;
        }

        public ExMultipartBody(RequestBody requestBody, ProgressListener listener) {
                this.mRequestBody = requestBody;
                this.mProgressListener = listener;
        }

        @Override
        public MediaType contentType() {
                return mRequestBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
                return mRequestBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
                Log.e("TAG", "监听" + UUID.randomUUID());
                final long contentLength = contentLength();
                mCurrentLength = 0;
                BufferedSink sink1 = Okio.buffer(new ForwardingSink(sink) {
                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                                mCurrentLength += byteCount;
                                if (mProgressListener != null) {
                                        // The second argument is the number of bytes still to
                                        // send. For example, with a total of 10000 and 4000 bytes
                                        // written, 6000 are left and isComplete is false. It
                                        // becomes true only when the count matches the length
                                        // exactly.
                                        long leftLength = contentLength - mCurrentLength;
                                        mProgressListener.onProgress(contentLength, leftLength, leftLength == 0);
                                }
                                Log.e("TAG", contentLength + " : " + mCurrentLength);
                                super.write(source, byteCount);
                        }
                });
                mRequestBody.writeTo(sink1);
                // The buffered wrapper holds bytes until it is flushed. Without this, the last
                // chunk would not reach the real sink or be counted.
                sink1.flush();
                Log.e("TAG", "writeTo: 111");
        }
}
