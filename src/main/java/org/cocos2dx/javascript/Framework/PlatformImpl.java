/*
 * Bridges platform services to the Cocos JavaScript layer: screen metrics, a modal dialog, toasts,
 * sharing, and login and logout. Methods that touch views post to the activity's UI thread. Any
 * result sent back to JavaScript is evaluated through Cocos2dxJavascriptJavaBridge on the GL
 * thread, sometimes queued from inside the UI-thread task. init must be called with the
 * AppActivity first; only getSystemInfoSync checks for that, returning an empty string.
 */
package org.cocos2dx.javascript.Framework;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.quatatec.rich.XNSDK;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.RoundCornerDialog;
import org.cocos2dx.javascript.Utils.LogUtils;
import org.cocos2dx.javascript.Utils.ScreenInfoUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import rich.LB;
import rich.MB;

public class PlatformImpl {
    public static final String TAG = "PlatformImpl";
    @SuppressLint("StaticFieldLeak")
    public static AppActivity mContext;
    /**
     * Last toast shown, kept so that a new toast or hideToast can cancel it instead of letting
     * toasts queue.
     */
    public static Toast mToast;

    /**
     * 初始化
     */
    public static void init(AppActivity activity) {
        mContext = activity;
    }

    /**
     * 获取当前系统信息
     */
    public static String getSystemInfoSync() {
        if (mContext == null) {
            Log.e(TAG, "getSystemInfoSync: must call init first");
            return "";
        }

        int realWidth = ScreenInfoUtils.getRealWidth(mContext);

        int realHeight = ScreenInfoUtils.getRealHeight(mContext);
        int[] safeArea = ScreenInfoUtils.getSafeArea(mContext);

        // The result is a '|'-separated string with a trailing '|': width, height, width twice
        // more, then each safe-area value; for example, width 1080, height 2340 and safe area {0,
        // 80} give "1080|2340|1080|1080|0|80|".
        StringBuilder builder = new StringBuilder();
        builder.append(realWidth).append('|');
        builder.append(realHeight).append('|');
        builder.append(realWidth).append('|');
        builder.append(realWidth).append('|');

        for (int value : safeArea) {
            builder.append(value).append('|');
        }
        LogUtils.log(TAG, "getSystemInfoSync: " + builder);
        return builder.toString();
    }

    /**
     * 弹出提示框
     */
    public static void showModalWithTitle(String title, String content, boolean showCancel, String cancelText, String confirmText) {

        LogUtils.log(TAG, "showModalWithTitle: .......................");
        // The dialog is built on the UI thread; each button's listener hops to the GL thread,
        // where the Cocos JavaScript engine runs.
        mContext.runOnUiThread(() -> {
            RoundCornerDialog dialog = new RoundCornerDialog(mContext);
            dialog.setCancelable(true);
            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.showCancel(showCancel);
            dialog.setCancelText(cancelText);
            dialog.setConfirmText(confirmText);
            // Cancel reports "cancel" and confirm reports "confirm" to showModalSuccessCallback,
            // and both then call showModalCompleteCallback, in that order.
            dialog.setCancelListener(() -> {
                mContext.runOnGLThread(() -> {
                    String callbackStr = "window.Platform.impl.showModalSuccessCallback(" + "\"cancel\")";
                    LogUtils.log(TAG, "run: callbackStr" + callbackStr);
                    Cocos2dxJavascriptJavaBridge.evalString(callbackStr);
                    Cocos2dxJavascriptJavaBridge.evalString("window.Platform.impl.showModalCompleteCallback()");
                });
            });
            dialog.setConfirmListener(() -> {
                mContext.runOnGLThread(() -> {
                    String callbackStr = "window.Platform.impl.showModalSuccessCallback(" + "\"confirm\")";
                    LogUtils.log(TAG, "run: callbackStr" + callbackStr);
                    Cocos2dxJavascriptJavaBridge.evalString(callbackStr);
                    Cocos2dxJavascriptJavaBridge.evalString("window.Platform.impl.showModalCompleteCallback()");
                });
            });
            dialog.show();
        });
    }

    /**
     * 弹出消息提示
     */
    public static void showToast(String content) {
        mContext.runOnUiThread(() -> {
            // Cancelling the previous toast first makes rapid calls replace the visible message
            // rather than wait behind it.
            if (mToast != null) mToast.cancel();
            mToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        });
    }

    /**
     * 关闭消息提示
     */
    public static void hideToast() {
        mContext.runOnUiThread(() -> {
            if (mToast != null) mToast.cancel();
        });
    }

    /**
     * 分享
     */
    public static void shareAppMessage() {
        mContext.runOnUiThread(() -> XNSDK.getInstance().share(new MB()));
    }

    /**
     * 游戏退出
     */
    public static void exist() {

    }


    /**
     * 登录
     */
    public static void login() {
        LogUtils.log(TAG, "loginloginloginloginlogin..............");

        mContext.runOnUiThread(() -> {
            // The splash is removed and success is posted to JavaScript without waiting on any SDK
            // login call; the user listener is registered afterwards, within the same UI-thread
            // task.
            mContext.removeSplash();

            mContext.runOnGLThread(() -> {
                LogUtils.log(TAG, "onLoginSuccess: " + "window.Platform.impl.onLoginSuccess()");
                Cocos2dxJavascriptJavaBridge.evalString("window.Platform.impl.onLoginSuccess()");
            });

            //登录状态监听
            XNSDK.getInstance().setSDKUserListener(new LB());
        });

    }


    /**
     * 退出登录
     */
    public static void logout() {

        LogUtils.log(TAG, "logout  .......");

        mContext.runOnUiThread(() -> {

            // The SDK logout runs first, then the JavaScript callback is queued on the GL thread
            // from inside the UI-thread task.
            XNSDK.getInstance().loginOut();

            mContext.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString("window.Platform.impl._logoutSuccessCallback()"));
        });

    }

}
