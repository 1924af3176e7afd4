/*
 * Defines an update step that is started with start() and reports one outcome through optional
 * pass and fail callbacks. A null callback is skipped.
 */
package com.tortetec.ota.cloud.intertim;

public abstract class BaseCloudOta<T> {

    CloudOtaPassCall ckPassCall;
    CloudOtaFailedCall ckFailedCall;


    public BaseCloudOta(CloudOtaPassCall<T> ckPassCall,
                 CloudOtaFailedCall ckFailedCall) {
        this.ckPassCall = ckPassCall;
        this.ckFailedCall = ckFailedCall;
    }

    /**
     * The pass callback receives the result value, which CloudUpdateCheck uses for the update
     * type.
     */
    public void callSuccess(T i) {
        if (ckPassCall != null) {
            ckPassCall.run(i);
        }
    }

    public void callFailed(int error) {
        if (ckFailedCall != null) {
            ckFailedCall.run(error);
        }
    }

    public abstract void start();

    public interface CloudOtaPassCall<T> {

        void run(T softType);
    }


    public interface CloudOtaFailedCall {
        void run(int error);
    }

}
