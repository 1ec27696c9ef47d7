/*
 * Callback that receives a single integer result from an operation.
 */
package rich;

public interface OnIntResultListener {
    void onResult(int result);
}
