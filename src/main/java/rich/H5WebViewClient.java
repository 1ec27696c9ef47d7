/*
 * Drives in-app H5 pages inside a WebView: it toggles a loading view and an error view and decides
 * which URLs the page may navigate to. Links with the app's scheme and host go to parseUrl, which
 * dispatches on the path to dialogs, screens, the clipboard, reward video or UrlNavigator; a few
 * external app schemes are swallowed or handed to the system, and everything else loads normally.
 * The load-error state is kept as a Boolean tag on the error view, set on a failed load and
 * cleared on each resource load.
 */
package rich;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.UserContactSettingActivity;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.quatatec.rich.adPostion.RewardVideoAd;

/**
 * 公共的WebViewClient,处理应用内的 url 跳转
 */
public class H5WebViewClient extends WebViewClient {
    /**
     * 邀请类型
     */
    private String inviteType;

    /**
     * loading层
     */
    private View loadingView;
    /**
     * 错误层
     */
    private View errorView;
    /**
     * activity对象(用于页面跳转)
     */
    private Activity activity;
    /**
     * 是否加载错误
     */
    private boolean hasError;

    /**
     * With a null activity no field is set, so both views and the invite type stay null and every
     * view update is skipped.
     */
    public H5WebViewClient(Activity activity, View loadingView, View errorView, String inviteType) {
        if (activity != null) {
            this.activity = activity;
            this.loadingView = loadingView;
            this.errorView = errorView;
            this.inviteType = inviteType;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        DebugLog.debug("MyBaseWebViewClient", "onReceivedError");
        {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                hasError = true;
                if (errorView != null) {
                    // The tag lets code holding the error view read whether the last load failed.
                    errorView.setTag(hasError);
                }
            }
        }
    }


    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Any later resource load clears the flag, though the error view itself stays visible.
        hasError = false;
        if (errorView != null) {
            errorView.setTag(hasError);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling on every certificate error stops that load rather than proceeding.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Order matters: app links first, then schemes that are swallowed without loading, then
        // schemes opened in another app; matching uses contains, so the scheme text anywhere in
        // the URL counts.
        if (parseUrl(view, url)) {
            return true;
        } else if (url.contains("baiduboxlite://") || url.contains("baiduboxapp://")) {
            return true;
        } else if (url.contains("alipays://") || url.contains("weixin://") || url.contains("alipayqr://")) {
            // A missing target app is ignored, but true is still returned so the WebView never
            // tries to load the scheme itself.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                view.getContext()
                        .startActivity(intent);
            } catch (Exception e) {
            }
            return true;
        }
        // The default lets the WebView load the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Any exception here, such as no app for a launched scheme, returns true, so the WebView
        // does not load the URL.
        try {
            String url = request.getUrl().toString();
            if (parseUrl(view, url)) {
                return true;
            } else if (url.contains("baiduboxlite://") || url.contains("baiduboxapp://")) {
                return true;
            } else if (url.contains("alipays://") || url.contains("weixin://") || url.contains("alipayqr://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                view.getContext()
                        .startActivity(intent);

                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        DebugLog.debug("MyBaseWebViewClient", "onPageFinished");
        // Only URLs containing http, which includes https, hide the loading view; other loads such
        // as about:blank leave it showing.
        if (!url.contains("http")) {
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 解析 url / uri
     */
    public boolean parseUrl(WebView view, String url) {
        // Returns true for every app link, even one with an unknown path, which falls to
        // UrlNavigator; other URLs return false and load normally.
        if (UrlNavigator.isAppUrl(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            // An invite type of group passes 1 to the dialog and anything else 0; the second
            // argument is false here and true for share.
            if ("/invite/facing".equals(path)) {
                // 面对面邀请
                boolean group = TextUtils.equals(inviteType, "group");
                InviteDialog.showDialog(activity, false, group ? 1 : 0);
            } else if ("/invite/share".equals(path)) {
                // 分享邀请
                boolean group = TextUtils.equals(inviteType, "group");
                InviteDialog.showDialog(activity, true, group ? 1 : 0);
            } else if ("/finish".equals(path)) {
                // 关闭h5
                UrlParams params = UrlParser.parse(url);
                String isLoad = params.get("isLoad");

                // The reload flag is set before finishing: true only when isLoad is exactly true,
                // so a missing value clears a previous request.
                AppContext.setReloadRequested(TextUtils.equals(isLoad, "true"));
                if (activity != null) {
                    activity.finish();
                }
            } else if ("/jumpActivity".equals(path)) {
                UrlParams params = UrlParser.parse(url);
                String pathParam = params.get("path");
                String needTitleString = params.get("needTitle");
                if (activity != null) {
                    // Opens a new browser screen on path, with the title bar shown only when
                    // needTitle is true.
                    activity.startActivity(new Intent(activity, com.quatatec.rich.ui.BrowserActivity.class)
                        .putExtra("extra_url", pathParam)
                        .putExtra("needTitle", TextUtils.equals("true", needTitleString)));
                }

            } else if ("/jump".equals(path)) {
                UrlParams params = UrlParser.parse(url);
                String pathParam = params.get("path");
                String needTitleString = params.get("needTitle");
                if (activity != null && activity instanceof BrowserActivity) {
                    ((BrowserActivity) activity).needTitle(TextUtils.equals("true", needTitleString));
                }
                // Loads path in this same WebView after adjusting the title; an absent path
                // parameter gives an empty string.
                view.loadUrl(pathParam);
            } else if ("/loadingStart".equals(path)) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else if ("/loadingStop".equals(path)) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            } else if ("/ContactSetting".equals(path)) {
                activity.startActivity(new Intent(activity, UserContactSettingActivity.class));

            } else if ("/openVideoWorship".equals(path)) {
                showRewardVideo(RewardVideoAd.REWARD_VIDEO_WORSHIP, view);

            } else if ("/openMainActivity".equals(path)) {
                UrlParams params = UrlParser.parse(url);
                String index = params.get("index");
                if (!TextUtils.isEmpty(index)) {
                    try {
                        // Launched by implicit action; a non-numeric index throws
                        // NumberFormatException, which is ignored, and an empty index starts
                        // nothing.
                        Intent intent = new Intent("com.quatatec.myapplication.AppActivity");
                        intent.putExtra("index", Integer.parseInt(index));
                        activity.startActivity(intent);
                    } catch (NumberFormatException e) {
                    }
                }
            } else if ("/copyText".equals(path)) {
                UrlParams params = UrlParser.parse(url);
                String textContent = params.get("textContent");
                ClipboardManager clipboard = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                // An absent textContent copies an empty string.
                clipboard.setPrimaryClip(ClipData.newPlainText("h5Content", textContent));
                ToastUtils.showShort("复制成功");
            } else {
                // Any other path is launched as an app URL with request code 241.
                UrlNavigator.openAppUrl(activity, url, null, 241);
            }
            return true;
        }
        return false;
    }


    private void showRewardVideo(String rewardAdPositionId, WebView webView) {
        // The page is told of each event by calling its JavaScript functions onVideoRewardFail,
        // onAdShow and onVideoRewardEvent, so it reacts only if it defines them.
        XNSDK.getInstance().loadMidasRewardVideo(activity, rewardAdPositionId, new AbsAdCallBack() {
            @Override
            public void onShowError(int code, String msg) {
                if(webView!=null)
                    webView.loadUrl("javascript:onVideoRewardFail()");
                // Code 500 shows the SDK's message, code 20005 shows a fixed playback-failure
                // toast, and other codes show nothing.
                if (code == 500) {
                    ToastUtils.toast(msg);
                }
                if (code == 20005) {
                    ToastUtils.toast("视频播放失败");
                }
            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                if(webView!=null)
                    webView.loadUrl("javascript:onAdShow()");
            }

            @Override
            public void onVideoRewardEvent(AdInfo adInfo) {
                if(webView!=null)
                    webView.loadUrl("javascript:onVideoRewardEvent()");
            }
        });
    }

}
