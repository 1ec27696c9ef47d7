package com.quatatec.rich.listener;

/**
 * Hears the result of XNSDK.share.
 */
public interface IXNSDKShareListener {

    void onSuccess(String data);

    void onFailed(String code, String err);
}
