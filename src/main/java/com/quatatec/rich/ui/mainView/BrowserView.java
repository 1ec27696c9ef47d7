/*
 * Hosts a web page in a FrameLayout: the constructor inflates the layout, finds the progress,
 * error and WebView children, starts the loading animation, then configures the WebView and loads
 * ApiConfig.newGroupUrl only when a user is logged in. The dataLoaded flag is shared between that
 * first load and onActivityResumed, so those two paths load the URL at most once between them,
 * while a tap on the error layout reloads it every time. Page scripts reach Java through the
 * object exposed as "native", which forwards statistics and returns device request headers.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import rich.ApiConfig;
import rich.DeviceInfo;
import rich.H5WebViewClient;
import rich.ResourceUtil;
import rich.SoftKeyboardResizer;
import rich.StatTracker;
import rich.UserInfoCache;

public class BrowserView extends FrameLayout implements Application.ActivityLifecycleCallbacks {

    WebView mWebView;
    Activity mActivity;
    ImageView mLoadingIv;
    View mLlProgress;
    ViewGroup mErrorLy;
    /**
     * Set true once the constructor or onActivityResumed has requested the group URL; while it is
     * false, the next resume with a logged-in user triggers the load.
     */
    boolean dataLoaded = false;
    View mRootView;
    public BrowserView(@NonNull Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; the activity is
        // later handed to the page client, the keyboard resizer and the header builder.
        mActivity = (Activity) context;
        // The suffix must be set before the process's first WebView; once one exists the platform
        // refuses it and the directory already in use stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(mActivity);

            // A null process name or the hard-coded name keeps the default data directory; any
            // other process gets a suffix named after itself, so the processes do not share one
            // WebView data directory.
            if (processName != null && !"com.quatatec.fenghongmao".equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                }
            }
        }
        // Inflating with this view as root attaches the layout to it, so mRootView is this
        // FrameLayout and the lookups below search its new children.
        mRootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutRes(context, "browser_view"), this);
        mLlProgress = mRootView.findViewById(ResourceUtil.getId(context, "ll_progress"));
        mLoadingIv = mRootView.findViewById(ResourceUtil.getId(context, "progressView"));
        mErrorLy = mRootView.findViewById(ResourceUtil.getId(context, "error_ly"));
        mWebView = mRootView.findViewById(ResourceUtil.getId(context, "browser_container"));
        // The cast assumes the image's drawable is an AnimationDrawable; the null check covers
        // only an image with no drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        // Calls the private no-argument setup, not the lifecycle callback of the same name.
        onActivityCreated();
        SoftKeyboardResizer.create(mActivity).bind(mWebView);
    }

    /**
     * Sets up a fixed-scale single-column page with JavaScript and DOM storage and no cache, and
     * installs the bridge and both clients before the first loadUrl so that load already uses
     * them.
     */
    private void onActivityCreated() {
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A text zoom of 100 keeps page text at its authored size whatever the system font scale.
        mWebView.getSettings().setTextZoom(100);
        mWebView.addJavascriptInterface(new JsInterface(), "native");
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new H5WebViewClient(mActivity, mLlProgress, mErrorLy, "group"));

        // With no logged-in user nothing loads here and dataLoaded stays false, which leaves the
        // load to onActivityResumed.
        if (UserInfoCache.getInstance().isLoggedIn()) {
            mWebView.loadUrl(ApiConfig.newGroupUrl);
            dataLoaded = true;
        }
        mErrorLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reload below starts at once, and the tag is read 150 ms later, so the check
                // sees whatever the tag holds after the reload has begun.
                mErrorLy.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mErrorLy == null) {
                            return;
                        }
                        // With no tag stored the layout is left as it is.
                        if (mErrorLy.getTag() == null) {
                            return;
                        }
                        boolean errorPageDisplay = (Boolean) mErrorLy.getTag();
                        // 错误页面标记为 false 时隐藏
                        if (!errorPageDisplay) {
                            mErrorLy.setVisibility(GONE);
                        }
                    }
                }, 150);
                mWebView.loadUrl(ApiConfig.newGroupUrl);
            }
        });
    }

    /**
     * Matches the current pid against the running app processes; returns null for a null context
     * or when no entry matches.
     */
    public  String getProcessName(Context context) {
        if (context == null) return null;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        return null;
    }

    /**
     * Both overrides fall through to the default WebChromeClient handling.
     */
    class CustomWebChromeClient extends WebChromeClient {
        private CustomWebChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view != null && !TextUtils.isEmpty(view.getUrl()) && view.getUrl().contains(title)) {
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class JsInterface {

        /**
         * 跳转底层统计方法
         */
        @JavascriptInterface
        public void statistics(String data) {
            // The page's string is passed on unchanged.
            StatTracker.track(data);
        }

        @JavascriptInterface
        public String getXnData() {
            // Hands the page the string built from this activity's device request headers.
            return DeviceInfo.buildRequestHeaders(mActivity);
        }
    }

    /**
     * Returns the WebView this view configured, so settings changed through it apply here too.
     */
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Only onActivityResumed has a body; the other callbacks are empty.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Loads the group URL on the first resume that finds a logged-in user if the constructor
        // did not; later resumes do nothing, even after a logout and a new login.
        if (UserInfoCache.getInstance().isLoggedIn()) {
            if (!dataLoaded) {
                dataLoaded = true;
                mWebView.loadUrl(ApiConfig.newGroupUrl);
            }

        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
