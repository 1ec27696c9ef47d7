package com.quatatec.rich.listener;

/**
 * Result of a server request, delivered on the main thread.
 *
 * @param <T> the type the reply's data is parsed into
 */
public interface HttpCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);
}
