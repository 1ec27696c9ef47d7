/*
 * Fragment that shows the URL passed in its arguments inside a WebView. It configures the WebView
 * settings, installs H5WebViewClient with the progress and error views, adds a chrome client that
 * forwards page titles to a hosting BrowserActivity, and exposes a script bridge named "native".
 * The inflated view is cached in mContentView, so a later onCreateView returns the same tree
 * without configuring or reloading it again. On API 28 and above, any process other than the named
 * default one gets its own WebView data directory suffix.
 */
package com.quatatec.rich.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quatatec.rich.ui.BrowserActivity;

import java.util.List;

import rich.DeviceInfo;
import rich.H5WebViewClient;
import rich.ResourceUtil;
import rich.StatTracker;

public class BaseBrowserFragment extends BaseFragment {
    private View mContentView;
    private WebView mWebView;
    private String mUrl;
    private String actFrom;
    private View mLlProgress;
    private View mErrorLy;
    private ImageView mLoadingIv;

    /**
     * The two keys written here are read back in onCreate; creating the fragment any other way
     * leaves getArguments null.
     */
    public static BaseBrowserFragment newInstance(String url, String actFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_act_from", actFrom);
        BaseBrowserFragment fragment = new BaseBrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrl = getArguments().getString("extra_url");
        actFrom = getArguments().getString("extra_act_from");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = ResourceUtil.getLayoutRes(getActivity(), "user_accout_fragment_two");
        // The suffix must be set before the process's first WebView; once one exists the platform
        // refuses it and the directory already in use stays.
        if (mContentView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A null name, when no running process matches this pid, skips the suffix.
            String processName = getProcessName(mActivity);
            if (processName != null && !"com.quatatec.fenghongmao".equals(processName)) {//判断不等于默认进程名称
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (IllegalStateException e) {
                }
            }
        }
        // The cached view keeps the loaded page when the fragment's view is recreated, because
        // every step below runs only on the first call.
        if (mContentView == null) {
            mContentView = inflater.inflate(layout, container, false);
        } else {
            return mContentView;
        }
        mWebView = getViewById(mContentView, "webView");
        mLlProgress = getViewById(mContentView, "ll_progress");
        mLoadingIv = getViewById(mContentView, "progressView");
        mErrorLy = getViewById(mContentView, "error_ly");

        // The cast requires the progressView image to hold an AnimationDrawable; a missing
        // drawable just skips the animation.
        AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
        if (anim != null) {
            anim.start();
        }

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http subresources on https pages.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 设置text的缩放百分比
        mWebView.getSettings().setTextZoom(100);
        // 设置页面的缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches the JsInterface methods as window.native.statistics(...) and
        // window.native.getXnData().
        mWebView.addJavascriptInterface(new JsInterface(), "native");
        mWebView.setWebChromeClient(new CustomWebChromeClient());

        mWebView.setWebViewClient(new H5WebViewClient(mActivity, mLlProgress, mErrorLy, actFrom));

        mWebView.loadUrl(mUrl);

        // Retry reloads the URL right away and, 150 ms later, hides the error layout unless its
        // tag is Boolean true. A null tag leaves the layout visible, and a tag of another type
        // would fail the cast.
        mErrorLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLy.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mErrorLy != null) {
                            if (mErrorLy.getTag() != null) {
                                if (!(Boolean) mErrorLy.getTag()) {
                                    mErrorLy.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, 150L);
                mWebView.loadUrl(mUrl);
            }
        });
        return mContentView;
    }

    //获取进程名称
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public WebView getWebView() {
        return mWebView;
    }

    class CustomWebChromeClient extends WebChromeClient {
        private CustomWebChromeClient() {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (view == null) {
                return;
            }

            if (TextUtils.isEmpty(view.getUrl())) {
                return;
            }

            if (!TextUtils.isEmpty(title) && !title.contains("http") && !title.contains("about:")) {
                if (mActivity != null && mActivity instanceof BrowserActivity) {
                    ((BrowserActivity) mActivity).setCenterTitle(title);
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Keeps the default alert handling.
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class JsInterface {
        @JavascriptInterface
        public void statistics(String data) {
            // The page's string is passed to StatTracker unchanged.
            StatTracker.track(data);
        }

        /**
         * 特别注意函数名不要做任何更改
         */
        @JavascriptInterface
        public String getXnData() {
            // Returns to the page the request-header string built by DeviceInfo from the host
            // activity.
            return DeviceInfo.buildRequestHeaders(mActivity);
        }
    }

}
