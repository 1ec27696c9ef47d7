/*
 * Serves as the single entry point a host game uses to start its services, host the game view, run
 * ads and read or change reward state. init normalises the channel, stores app context values and,
 * only in the main process, starts the ad SDK, the Wx and share helpers, SmAntiFraud and
 * CrashReport. It also registers lifecycle callbacks that track created activities and launch a
 * hot-start splash after a long stay in background. attachCocosView wraps the game view in a
 * MainView, starts analytics and calls getTotalConfig, whose network callbacks fill GameState;
 * most getters below read those GameState values back. The remaining methods forward to UserApi,
 * NetworkApi, AdSdkHelper and StatTracker with fixed arguments, and init is expected before
 * attachCocosView because the latter reads the application and channel that init stores.
 */
package com.quatatec.rich;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ishumei.smantifraud.SmAntiFraud;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.quatatec.rich.adPostion.BannerAd;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;
import com.quatatec.rich.adPostion.SplashAd;
import com.quatatec.rich.base.statusbarcompat.StatusBarCompat;
import com.quatatec.rich.http.bean.AppActivityManager;
import com.quatatec.rich.http.bean.GameInfoResult;
import com.quatatec.rich.http.bean.InComeInfo;
import com.quatatec.rich.http.bean.InitParam;
import com.quatatec.rich.http.bean.LevelPackage;
import com.quatatec.rich.http.bean.LoveCatMergeBean;
import com.quatatec.rich.http.bean.LuckCatMergeBean;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.http.bean.UserAccountBean;
import com.quatatec.rich.http.bean.WatchAdBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.listener.IXNSDKShareListener;
import com.quatatec.rich.listener.IXNSDKUserListener;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.update.listener.OnUpdateListener;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.rich.widget.MainView;
import com.lorvivia.sdk.MidasAdSdk;
import com.lorvivia.sdk.ad.entity.ScreenOrientation;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.lorvivia.sdk.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rich.AppInitializer;
import rich.AppContext;
import rich.ApiConfig;
import rich.HttpClient;
import rich.UserApi;
import rich.NetworkApi;
import rich.UpdateDialog;
import rich.DeviceInfo;
import rich.GameState;
import rich.DebugLog;
import rich.StatTracker;
import rich.NotchUtil;
import rich.ResourceUtil;
import rich.UserPrefs;
import rich.UserInfoCache;
import rich.AdSdkHelper;
import rich.ShareHelper;
import rich.WxAuthManager;
import rich.WxShareManager;

public class XNSDK {

    /**
     * Created eagerly. With the private constructor, getInstance always returns this one object,
     * so the fields below are shared by every caller in the process.
     */
    private static final XNSDK ourInstance = new XNSDK();
    boolean initAd = false;
    /**
     * Holds activities that have been created but not yet destroyed. The lifecycle callbacks
     * registered in init keep it current, and finishAllActivity walks and clears it.
     */
    List<Activity> mActList = new ArrayList<>();
    /**
     * Built only by the first attachCocosView call. swithIndex does nothing while it is null, and
     * getActivity falls back to mActivity.
     */
    MainView mMainView;
    IXNSDKUserListener mIXNSDKUserListener;
    private IXNSDKShareListener shareListener;
    AppActivityManager mActivityManager = new AppActivityManager();
    /**
     * The activity last passed to attachCocosView. getTotalConfig preloads ads only when it is
     * set, and getActivity returns it when there is no MainView.
     */
    Activity mActivity;

    public static XNSDK getInstance() {
        return ourInstance;
    }

    private XNSDK() {
    }

    /**
     * A null initParam returns at once, which leaves the context unset, the SDKs unstarted and no
     * lifecycle callbacks registered.
     */
    public void init(Application application, InitParam initParam) {
        if (initParam == null) {
            return;
        }
        // Channel normalisation: null becomes "fhm_official" and "store" becomes "fhm_store". A
        // value that already contains "fhm_" anywhere, such as "fhm_test" or "x_fhm_y", is kept
        // unchanged, because the check uses contains rather than a prefix test.
        if (initParam.channel == null) {
            initParam.channel = "fhm_official";
        } else {
            if (!initParam.channel.contains("fhm_")) {
                initParam.channel = "fhm_" + initParam.channel;
            }
        }
        // The environment is chosen from isFormal here, before this method reads any ApiConfig
        // field.
        ApiConfig.applyEnvironment(initParam.isFormal);
        // The toast layout and its message view are looked up by resource name at runtime, so
        // renaming those resources breaks toasts without a compile error.
        ToastUtils.init(
                application,
                ResourceUtil.getLayoutRes(application, "tv_corner_toast"),
                ResourceUtil.getId(application, "message")
        );
        String channel = initParam.channel;
        AppContext.setApplication(application);
        // The normalised channel is stored in AppContext. attachCocosView later passes
        // AppContext.getChannel() to UMConfigure as its channel.
        AppContext.setChannel(channel);
        // The app key and secret are copied into AppContext, where other code reads them instead
        // of ApiConfig.
        AppContext.setAppId(ApiConfig.appKey);
        AppContext.setAppSecret(ApiConfig.appSecret);
        // Only a process whose name equals the package name starts the ad SDK, the Wx and share
        // helpers, SmAntiFraud and CrashReport. Other processes of the app skip them, but they
        // still register the lifecycle callbacks and run AppInitializer below.
        if (isMainProcess(application)) {
            // The ad SDK receives the normalised channel and a fixed vertical screen orientation.
            AdConfig adConfig = new AdConfig.Build()
                    .setAppId(ApiConfig.adAppId)
                    .setProductId(ApiConfig.adProductId)
                    .setChannel(channel)
                    .setServerUrl(ApiConfig.adServerUrl)
                    .setIsFormal(ApiConfig.online)
                    .setCsjAppId(ApiConfig.csjAppId)
                    .setScreenOrientation(ScreenOrientation.VERTICAL).build();
            MidasAdSdk.init(application, adConfig);
            WxAuthManager.getInstance().init(application, ApiConfig.wechatAppId);
            WxShareManager.getInstance().init(application, ApiConfig.wechatAppId);
            ShareHelper.getInstance().initApi(application, ApiConfig.qqAppId);
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            //注册的组织号
            option.setOrganization(ApiConfig.smOrganization);
            //下载的ainfo密钥
            option.setAinfoKey("YOUR_SMANTIFRAUD_AINFO_KEY");
            //下载的公钥
            option.setPublicKey("MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjAwMTEzMDQ1NjUwWhcNNDAwMTA4MDQ1NjUxWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCbUJ+hAltcKX/lFCROKc6Z7QCtDam1IjTzLPA3ILsBAqgnz/N38ZhiqE7hUGK+A2+hDJvmLNNIjQ4iJ6zgtZSbqRgYlH6SPHMJn7plv1wYgNKhcy4C4L6eOFf4SjLKl5OI0iP/sUzTf4fgtqoKivNS5KTn1R1dy3geiFh8/CIemkali/qC0OiVh1Gph/5pLnmDWBK+PxMVm/64Z5aXA8otSN9v7h29O6e1jQG8wRYwm9T69YMDOyYptlcF/jzLUyXb/qCOqgIXotQAGqUXzjYDhvFkvkDWxWMvcW/ong27AlpS46QarZ0IhrXZrp+x/P+Fx9XD+oIE0/snOQwfcQAHAgMBAAGjUDBOMB0GA1UdDgQWBBT7JXPW+2BTriAZ2ck8pCu3365T3zAfBgNVHSMEGDAWgBT7JXPW+2BTriAZ2ck8pCu3365T3zAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQAvg0Q0OH4jEJQ3nW6yY/pwEjcHnfmwMvVcy4ogGguCkNTfdG9qggyn2QOtxVNtIlO/NM3+bqRNYzbI9d2dKqjVtrxnkYj1g6wnXLF2sGr8lcOvCwLMJ+eWWwoKwAN/GAO3XhTC0kY2RllPCXzjhSlv6g+3KLHjidWuDS0TYwpMKsgzrL4dV49iQqGfC4EVMWP4lKTRNTrMp4IZbWZkpCW3LhnJSEfMRweJZNofYmpvt/BJLg4PbSR0UeOvSjMdmoXdI3MzZxxpS9N8Kh2Kq4Q1a8XYUZnT/IX92yqtV/HiBRtmM9kgwxtarHXdhS73cx/rSLVcGHcpLo3wcyKFEBSZ");
            // The anti-fraud option reports the same normalised channel that the ad SDK receives.
            option.setChannel(channel);
            //获取实例
            SmAntiFraud.create(application, option);
            // Crash reports are sent to a path under ApiConfig.serverUrl, so the upload target
            // follows the environment chosen above.
            CrashReport.setServerUrl(ApiConfig.serverUrl + "/bugly");
            CrashReport.initCrashReport(application, "YOUR_BUGLY_APP_ID", false);
        }
        // This runs in every process, so activity tracking and hot-start detection work even where
        // the main-process SDKs were skipped.
        registerActLifecycle(application);
        AdSdkHelper.disableWatchdog();
        AppInitializer.getInstance().init(AppContext.getApplication());
    }

    /**
     * Kept separate from init, so the host decides when ad SDK setup runs. There is no guard
     * against repeated calls.
     */
    public void initGameSDK() {
        // 初始化广告
        AdSdkHelper.initAdSdk();
    }

    public void attachCocosView(Activity activity, View gameView) {
        // The notch flag is set before MainView is built, so the layout built in setup can read
        // it.
        DeviceInfo.hasNotch = NotchUtil.hasNotch(activity);
        mActivity = activity;
        // A later call with another activity updates mActivity but keeps the first MainView and
        // does not call setContentView again.
        if (mMainView == null) {
            mMainView = new MainView(activity);
            mMainView.setup(activity, gameView);
            activity.setContentView(mMainView);
        }
        // UMConfigure.init runs on every call. It takes the channel stored by init and picks the
        // production or test key from ApiConfig.online.
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(AppContext.getApplication(),
                ApiConfig.online ? ApiConfig.umengAppKey : ApiConfig.umengTestAppKey,
                AppContext.getChannel(),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setScenarioType(AppContext.getApplication(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // A return to the app within 40000 ms, that is 40 seconds, continues the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(40000L);
        // This call comes after mActivity is assigned, so getTotalConfig can preload ads on this
        // activity.
        getTotalConfig();
    }

    public void swithIndex(int target) {
        if (mMainView != null) {
            mMainView.selectTab(target);
        }
    }


    /**
     * The list is cleared after every tracked activity is finished, so the destroy callbacks that
     * follow find nothing left to remove.
     */
    public void finishAllActivity() {
        for (Activity activity : mActList) {
            if (activity != null) {
                activity.finish();
            }
        }
        mActList.clear();
    }

    private void registerActLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Holds the elapsedRealtime value at the last moment the app went to background. It
            // stays 0 until the first backgrounding, so the very first start never counts as a hot
            // start.
            private long backgroundSince = 0L;
            // Counts started minus stopped activities. Zero means no activity of the app is
            // visible.
            int activeCount;

            @Override
            public void onActivityStopped(Activity activity) {
                activeCount--;
                // Only the transition to zero records a time, so switching between two of the
                // app's own activities never marks a backgrounding.
                if (activeCount == 0) {
                    // app切换到后台
                    Log.v("viclee", ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    // elapsedRealtime keeps counting during deep sleep, so time with the screen
                    // off counts toward the hot-start threshold.
                    backgroundSince = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.v("viclee", activity + "onActivityStarted");
                // The count is checked before it is incremented below, so only the first start
                // after the count reached zero is treated as a return to foreground.
                if (activeCount == 0) {
                    // app切换到前台
                    Log.v("viclee", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    if (backgroundSince != 0) {
                        // 后台停留时间超过阈值，进行热启动
                        if (SystemClock.elapsedRealtime() - backgroundSince > ApiConfig.hotStartIntervalMs) {
                            // This is an implicit intent by action string, so it only resolves if
                            // an activity declares this exact action.
                            Intent intent = new Intent("com.quatatec.myapplication.SplashActivity");
                            intent.putExtra("hot", true);
                            if (activity != null) {
                                activity.startActivity(intent);
                            }
                            DebugLog.debug("MainView", "onActivityStarted 热启动 " + backgroundSince + "offsetTime" + (SystemClock.elapsedRealtime() - backgroundSince));
                        }
                    }
                }
                // The increment comes after the foreground check, so the check sees the count as
                // it was before this start.
                activeCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Analytics resume and pause are reported for every activity of the app, not only
                // those the host passes to onResume and onPause.
                MobclickAgent.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // 【必须】
                MobclickAgent.onPause(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // An activity that was created before the callbacks were registered, or was
                // already removed by finishAllActivity, is not in the list, and the contains check
                // lets it pass without effect.
                if (mActList.contains(activity)) {
                    mActList.remove(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every created activity is appended, including ones opened by libraries, so
                // finishAllActivity closes those too.
                mActList.add(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }

    public void setSDKUserListener(IXNSDKUserListener sdkUserListener) {
        this.mIXNSDKUserListener = sdkUserListener;
    }

    public IXNSDKUserListener getIXNSDKUserListener() {
        return mIXNSDKUserListener;
    }

    /**
     * The second argument is always true; only the translucent flag varies between calls.
     */
    public void setStatusBarTranslucent(Activity activity, boolean translucent) {
        StatusBarCompat.translucentStatusBarForImage(activity, true, translucent);
    }

    /**
     * 获取广告预加载配置
     */
    public void getTotalConfig() {


        // Ad preload, account info and level package config run only when UserInfoCache reports a
        // login. Income info and the watch-ad query run in every case. All results are written to
        // GameState only inside callbacks, and each onFailure is empty, so a failed request leaves
        // the earlier values in place.
        DebugLog.debug("TAG", ": 开始预加载广告" + UserInfoCache.getInstance().isLoggedIn());
        if (UserInfoCache.getInstance().isLoggedIn()) {
            // 预加载
            if (mActivity != null) {
                DebugLog.debug("TAG", ": 开始预加载广告 size()" + mActList.size());
                List<String> adSlot = new ArrayList<>();
                adSlot.add(NativeTemplateAd.GOLD_SHORTAGE);
                adSlot.add(NativeTemplateAd.FREE_BOX);
                adSlot.add(RewardVideoAd.REWARD_VIDEO_POS_GOLD_SHORTAGE);
                adSlot.add(RewardVideoAd.REWARD_VIDEO_POS_FREE_TREASURE_CHEST);
                // Preloads four slots: two native templates and two reward videos, one pair for
                // gold shortage and one for the free treasure chest.
                MidasAdSdk.getAdsManger().preLoad(mActivity, adSlot);
            }

            HttpClient.getInstance().postToGateway(
                    "/account/info",
                    "",
                    new HttpCallback<UserAccountBean>() {
                        @Override
                        public void onSuccess(int code, UserAccountBean data) {
                            // The response code is passed along but ignored. A null bean leaves
                            // the previous total, today and wallet strings untouched.
                            applyAccountInfo(code, data);
                        }

                        private void applyAccountInfo(int unused, UserAccountBean userAccountBean) {
                            if (userAccountBean != null) {
                                GameState.getInstance().setTotalIncome(userAccountBean.getTotalIncome());
                                GameState.getInstance().setTodayIncome(userAccountBean.getTodayIncome());
                                GameState.getInstance().setWalletBalance(userAccountBean.getWalletBalance());
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    }
            );
            // getInstance() returns this same singleton, so this goes through geLevelPackageConfig
            // and reaches UserApi.getLevelPackage.
            getInstance().geLevelPackageConfig(new HttpCallback<LevelPackage>() {

                @Override
                public void onSuccess(int code, LevelPackage data) {
                    applyLevelPackage(code, data);
                }

                private void applyLevelPackage(int code, LevelPackage levelPackage) {
                    // A null package leaves every GameState limit from an earlier load unchanged.
                    if (levelPackage == null) {
                        return;
                    }
                    levelPackage.getRedPacketLevel();
                    GameState.getInstance().setLevelAmount(levelPackage.getLevelAmount());
                    GameState.getInstance().setH5Domain(levelPackage.getH5Domain());
                    // 广告配置
                    AppContext.setClickRate(levelPackage.getClickRate());
                    GameState.getInstance().setBubbleLimit(levelPackage.getBubbleTimes());
                    GameState.getInstance().setAutoComposeLimit(levelPackage.getAutoComposeTimes());
                    GameState.getInstance().setJumpLevelLimit(levelPackage.getJumpLevelCount());
                    GameState.getInstance().setJumpLevelRate(levelPackage.getJumpLevelRate());
                    GameState.getInstance().setClaimedRedPackLevels(levelPackage.getRedPacketLevelList());
                    GameState.getInstance().setPartnerAverageAmount(levelPackage.getPartnerAverageAmount());
                    GameState.getInstance().setAutoComposeDuration(levelPackage.getAutoComposeDuration());
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }

        // This runs whether or not the user is logged in.
        UserApi.getIncomeInfo(new HttpCallback<InComeInfo>() {
            @Override
            public void onSuccess(int code, InComeInfo data) {
                applyInComeInfo(code, data);
            }

            private void applyInComeInfo(int unused, InComeInfo inComeInfo) {
                // The value is stored even when it is null. In that case getDayIncome falls back
                // to the saved preference, and the other income getters return 0.
                GameState.getInstance().setInComeInfo(inComeInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        // 观看视频
        UserApi.watchAd(1, new HttpCallback<WatchAdBean>() {
            @Override
            public void onSuccess(int code, WatchAdBean data) {
                applyWatchAd(code, data);
            }

            // A null bean keeps the old values. The limit, current count and interval stored here
            // feed getAdLimitCount, getAdAvailableCount and getVideoInterval.
            private void applyWatchAd(int unused, WatchAdBean watchAdBean) {
                if (watchAdBean == null) return;
                GameState.getInstance().setVideoInterval(watchAdBean.getVideoInterval());
                GameState.getInstance().setLimitCount(watchAdBean.getLimitCount());
                GameState.getInstance().setCurrentCount(watchAdBean.getCurrentCount());
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public int getBottomTabBarHeight() {
        // Returns a fixed 48 dp, converted to pixels for the current device by DeviceInfo.dpToPx.
        return DeviceInfo.dpToPx(AppContext.getApplication(), 48.0F);
    }

    public String getLevelRedPackConfig() {
        return GameState.getInstance().getLevelAmount();
    }

    public long getCurrentTime() {
        return GameState.getInstance().getCurrentTime();
    }

    public long getOfflineTime() {
        return GameState.getInstance().getLastReceiveTime();
    }

    /**
     * Prefers the top activity reported by MainView. Before attachCocosView, both sources are
     * null, so callers such as share and jumpCatBenefit get null.
     */
    public Activity getActivity() {
        if (mMainView != null) {
            return mMainView.getTopActivity();
        }
        return mActivity;
    }

    public void acceptInvitation(String invitationCode, HttpCallback<String> callback) {
        // The stored user id is added here, so callers pass only the invitation code.
        NetworkApi.getInstance().fission(UserInfoCache.getInstance().getUserId(), invitationCode, callback);
    }

    public void withdraw(String id, String money, HttpCallback<String> callback) {
        NetworkApi.getInstance().withdraw(UserInfoCache.getInstance().getUserId(), id, money, callback);
    }

    public boolean isLogin() {
        // Reads UserPrefs, while getTotalConfig gates on UserInfoCache.isLoggedIn; the two are
        // separate sources.
        return UserPrefs.isLoggedIn();
    }

    public String getUserId() {
        return UserInfoCache.getInstance().getUserId();
    }

    public String getAvatar() {
        return UserInfoCache.getInstance().getAvatarAddress();
    }

    public String getNickName() {
        return UserInfoCache.getInstance().getNickName();
    }

    public void loginOut() {
        // Clears only the cached user info. GameState figures that were loaded earlier are not
        // touched here.
        UserInfoCache.getInstance().clear();
    }

    public IXNSDKShareListener getIXNSDKShareListener() {
        return shareListener;
    }

    public void share(IXNSDKShareListener listener) {
        // Replaces any earlier listener; getIXNSDKShareListener returns whichever one was stored
        // last. The dialog opens on getActivity(), which may be null before attachCocosView.
        shareListener = listener;
        InviteDialog.showDialog(getActivity(), true, 0);
    }

    /**
     * Has an empty body, so the listener is never called.
     */
    @Deprecated
    public void queryAppVersion(OnUpdateListener listener) {
    }


    public void update(Activity activity, String downloadUrl, String forceUpdate, String message, String version, OnUpdateListener listener) {
        // Only the exact string "1" forces the update. Null, "0" or "true" all give an optional
        // update.
        boolean mustUpdate = "1".equals(forceUpdate);
        // The version is shown with a "v" prefix, so "2.0" displays as "v2.0".
        new UpdateDialog.Builder()
                .setActivity(activity)
                .setDownloadUrl(downloadUrl)
                .setUpdateListener(listener)
                .setUpdateContent(message)
                .setVersionName("v" + version)
                .setShowNotification(true)
                .setForceUpdate(mustUpdate)
                .setShowProgress(true)
                .setAutoInstall(true)
                .setIconRes(ResourceUtil.getMipmapRes(AppContext.getApplication(), "logo"))
                .setTipsLayoutRes(ResourceUtil.getLayoutRes(AppContext.getApplication(), "update_customer_tips_dialog"))
                .setLoadingLayoutRes(ResourceUtil.getLayoutRes(AppContext.getApplication(), "update_customer_loading_dialog"))
                .build().show();
    }

    /**
     * The overloads without params send an empty JSONObject. Page start passes false and page end
     * passes true as the final argument, which is the only difference between the two.
     */
    public void trickNiuClick(String pageId, String eventCode, String eventName) {
        StatTracker.trackClickWithParams(pageId, eventCode, eventName, new JSONObject());
    }

    public void trickNiuClick(String pageId, String eventCode, String eventName, JSONObject params) {
        StatTracker.trackClickWithParams(pageId, eventCode, eventName, params);
    }

    public void trickNiuCustom(String pageId, String eventCode, String eventName, JSONObject params) {
        StatTracker.trackEventWithParams(pageId, eventCode, eventName, params);
    }

    public void trickNiuPageStart(String pageId, String eventCode, String eventName) {
        StatTracker.trackPageWithParams(pageId, eventCode, eventName, new JSONObject(), false);
    }

    public void trickNiuPageStart(String pageId, String eventCode, String eventName, JSONObject params) {
        StatTracker.trackPageWithParams(pageId, eventCode, eventName, params, false);
    }

    public void trickNiuPageEnd(String pageId, String eventCode, String eventName) {
        StatTracker.trackPageWithParams(pageId, eventCode, eventName, new JSONObject(), true);
    }

    public void trickNiuPageEnd(String pageId, String eventCode, String eventName, JSONObject params) {
        StatTracker.trackPageWithParams(pageId, eventCode, eventName, params, true);
    }

    public void onResume(Activity activity) {
        // This is the same analytics call the lifecycle callbacks already make for every activity.
        MobclickAgent.onResume(activity);
    }

    public void onPause(Activity activity) {
        // 【必须】
        MobclickAgent.onPause(activity);
    }

    /**
     * 判断是否是主进程
     */
    @SuppressLint("NewApi")
    private boolean isMainProcess(Application app) {
        // The pid is matched against the running processes. The first entry with that pid decides
        // the result by comparing its process name with the package name, and no match returns
        // false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return app.getApplicationInfo().packageName
                        .equals(appProcess.processName);
            }
        }
        return false;
    }

    public void loadMidasRewardVideo(Activity activity, String slotId, AbsAdCallBack absAdCallBack) {
        // Each load method forwards to a different AdSdkHelper entry point. The argument order
        // differs between them, so check the helper's signature when adding one.
        AdSdkHelper.loadRewardVideo(slotId, activity, absAdCallBack);
    }

    public void loadMidasBannerAd(Activity activity, String slotId, ViewGroup container, AbsAdCallBack absAdCallBack) {
        AdSdkHelper.loadAdIntoContainer(activity, slotId, container, absAdCallBack);
    }

    public void loadMidasInteraction(Activity activity, String slotId, ViewGroup container, AbsAdCallBack absAdCallBack) {
        // This helper takes the container before the slot id, the reverse of loadMidasBannerAd.
        AdSdkHelper.loadAdIntoContainerSwapped(activity, container, slotId, absAdCallBack);
    }

    public void loadMidasSplashAdHot(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        // Hot and cold splash differ only in the fixed SplashAd slot constant passed to the same
        // helper.
        AdSdkHelper.loadAdIntoContainerSwappedDirect(activity, container, SplashAd.SPLASH_AD_HOT, absAdCallBack);
    }

    public void loadMidasSplashAdCold(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        AdSdkHelper.loadAdIntoContainerSwappedDirect(activity, container, SplashAd.SPLASH_AD_COLD, absAdCallBack);
    }

    public void loadMidasInsertAd(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        AdSdkHelper.loadFixedPositionAd(activity, container, "", absAdCallBack);
    }

    @Deprecated
    public void loadMidasRewardVideoAdSpeed(Activity activity, AbsAdCallBack absAdCallBack) {
        // The deprecated wrappers bind a fixed RewardVideoAd or BannerAd slot constant and
        // delegate to the generic loader.
        loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_POS_SPEED, absAdCallBack);
    }

    @Deprecated
    public void loadMidasRewardVideoAdGoldShortage(Activity activity, AbsAdCallBack absAdCallBack) {
        loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_POS_GOLD_SHORTAGE, absAdCallBack);
    }

    @Deprecated
    public void loadMidasRewardVideoAdGoldFreeTreasureChest(Activity activity, AbsAdCallBack absAdCallBack) {
        loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_POS_FREE_TREASURE_CHEST, absAdCallBack);
    }

    @Deprecated
    public void loadMidasRewardVideoAdTurntable(Activity activity, AbsAdCallBack absAdCallBack) {
        loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_POS_TURNTABLE, absAdCallBack);
    }

    @Deprecated
    public void loadMidasRewardVideoAdOffline(Activity activity, AbsAdCallBack absAdCallBack) {
        loadMidasRewardVideo(activity, RewardVideoAd.REWARD_VIDEO_POS_OFFLINE, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdCountDown(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_COUNTDOWN, container, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdGoldShortage(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_GOLD_SHORTAGE, container, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdComposite(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_COMPOSITE, container, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdSpeed(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_SPEED, container, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdLevel(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_LEVEL, container, absAdCallBack);
    }

    @Deprecated
    public void loadMidasBannerAdOffline(Activity activity, ViewGroup container, AbsAdCallBack absAdCallBack) {
        loadMidasBannerAd(activity, BannerAd.BANNER_AD_POSITION_OFFLINE, container, absAdCallBack);
    }

    public void loadMidasNativeTemplate(Activity activity, String slotId, ViewGroup container, AbsAdCallBack absAdCallBack) {
        AdSdkHelper.loadAdIntoContainerDirect(activity, slotId, container, absAdCallBack);
    }

    // 里程碑红包配置
    public void geLevelPackageConfig(HttpCallback<LevelPackage> callback) {
        // The callback is passed straight through. getTotalConfig uses this method to fill the
        // GameState limits.
        UserApi.getLevelPackage(callback);
    }

    // 接收里程碑红包
    public void receiveLevelPack(String level, HttpCallback<RedPaketBean> callback) {
        // The three red packet calls differ only in the first code, "1", "2" or "3". Level packets
        // pass a level and an empty time; the love and red dragon packets pass a time and an empty
        // level.
        UserApi.receiveRedPacket("1", "", level, callback);
    }

    // 接收爱心红包
    public void receiveLovePack(String time, HttpCallback<RedPaketBean> callback) {
        UserApi.receiveRedPacket("2", time, "", callback);
    }

    // 接收红龙红包
    public void receiveRedDragonPack(String time, HttpCallback<RedPaketBean> callback) {
        UserApi.receiveRedPacket("3", time, "", callback);
    }

    // 合成顶级喵奖励
    public void mergeTopCat(HttpCallback<TopCatMergeBean> callback) {
        UserApi.mergeTopCat(callback);
    }

    // 合成爱心猫
    public void mergeLove(String level, String amount, HttpCallback<LoveCatMergeBean> callback) {
        UserApi.mergeLoveCat(level, amount, callback);
    }

    // 合成祝福猫
    public void mergeLucky(String wishConfigId, String wishText, String recipientPhone, String levelRedCatId, String isHelpMerge, HttpCallback<LuckCatMergeBean> callback) {
        // All five values are passed unchanged and in the same order to UserApi.mergeLuckyCat.
        UserApi.mergeLuckyCat(wishConfigId, wishText, recipientPhone, levelRedCatId, isHelpMerge, callback);
    }

    // 游戏信息上报
    public void gameInfoReport(String gameInfo, HttpCallback<GameInfoResult> callback) {
        UserApi.uploadGameInfo(gameInfo, callback);
    }

    // 获取定时上报信息
    public String getGameInfo() {
        // Reads the locally saved game info from UserPrefs; no request is made.
        return UserPrefs.getGameInfo();
    }

    // 跳转福利页面
    public void jumpCatBenefit() {
        Activity activity = getActivity();
        // Before any activity is available nothing is opened. The page URL comes from ApiConfig,
        // so it follows the environment chosen in init.
        if (activity != null) {
            activity.startActivity(new Intent(activity, BrowserActivity.class)
                    .putExtra("extra_url", ApiConfig.benefitCatUrl)
                    .putExtra("needTitle", true));
        }
    }

    public float getDayIncome() {
        if (GameState.getInstance().getInComeInfo() != null) {
            return GameState.getInstance().getInComeInfo().getDayIncome();
        } else {
            // When no income info has been loaded, this falls back to the stored "GAME_DAY_INCOME"
            // float, or 0 if that was never saved.
            return UserPrefs.getPrefs().getFloat("GAME_DAY_INCOME", 0f);
        }
    }

    public int getTotalDayIncome() {
        if (GameState.getInstance().getInComeInfo() != null) {
            // The (int) cast drops any fraction, so a total of 12.9 returns 12.
            return (int) GameState.getInstance().getInComeInfo().getTotalDayIncome();
        } else {
            return 0;
        }
    }

    // 平均单天收益（元）
    public float getAverageIncome() {
        if (GameState.getInstance().getInComeInfo() != null) {
            return GameState.getInstance().getInComeInfo().getAverageIncome();
        } else {
            return 0;
        }
    }

    // 累计获得红包喵数量（只）
    public int getTotalRedCat() {
        if (GameState.getInstance().getInComeInfo() != null) {
            return GameState.getInstance().getInComeInfo().getTotalRedCat();
        } else {
            return 0;
        }
    }

    // 今日领取红包喵数量（只）
    public int getTodayRedCat() {
        if (GameState.getInstance().getInComeInfo() != null) {
            return GameState.getInstance().getInComeInfo().getTodayRedCat();
        } else {
            return 0;
        }
    }

    // 可用红包喵数量（只）
    public int getTotalCanUseCat() {
        if (GameState.getInstance().getInComeInfo() != null) {
            return GameState.getInstance().getInComeInfo().getTotalCanUseCat();
        } else {
            return 0;
        }
    }

    public String getTodayIncome() {
        return GameState.getInstance().getTodayIncome();
    }

    public String getTotalIncome() {
        return GameState.getInstance().getTotalIncome();
    }

    // 钱包余额
    public String getWalletBalance() {
        return GameState.getInstance().getWalletBalance();
    }

    // 单日最大观看视频次数
    public int getAdLimitCount() {
        return GameState.getInstance().getLimitCount();
    }

    // 今日可观看次数
    public int getAdAvailableCount() {
        // Example: a limit of 10 and a current count of 3 gives 7. The result goes negative if the
        // current count ever exceeds the limit.
        return GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount();
    }

    // 视频间隔时间
    public int getVideoInterval() {
        return GameState.getInstance().getVideoInterval();
    }

    public int getReceivedRedPacketLevel() {
        return GameState.getInstance().getReceivePacketLevel();
    }

    public void updateReceivedRedPacketLevel(int level) {
        // Updates the level only in GameState; no request is sent to the server.
        GameState.getInstance().setReceivePacketLevel(level);
    }

    public boolean limitRedCatActivityIsStart() {
        // mActivityManager is created empty in this class. A missing LimitRedCatActivity reads as
        // not started, and the two methods below then return 0.
        AppActivityManager.LimitRedCatActivity activity = mActivityManager.getLimitRedCatActivity();
        return activity == null ? false : activity.activityStart;
    }

    public double limitRedCatActivityAmount() {
        AppActivityManager.LimitRedCatActivity activity = mActivityManager.getLimitRedCatActivity();
        return activity == null ? 0 : activity.activityAmount;
    }

    public double limitRedCatActivityTime() {
        AppActivityManager.LimitRedCatActivity activity = mActivityManager.getLimitRedCatActivity();
        return activity == null ? 0 : activity.activityLimitTime;
    }

    public String getSDKVersion() {
        // The version string is hard-coded and does not follow any build setting.
        return "1.1.3";
    }
}
