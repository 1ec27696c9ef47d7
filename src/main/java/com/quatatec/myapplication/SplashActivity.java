/*
 * Shows a splash ad while startup requests run in the background, then leaves for the login screen
 * or the main screen. The ad callbacks, a 10-second timer, the login reply and the update dialog
 * each set a few boolean fields and then call tryJump. tryJump and jumpToMain check those fields
 * together, and navigation happens when the ad is done, the activity can jump, no update dialog is
 * open, the login outcome is known and no forced update is pending. A hot launch skips the startup
 * requests and ends by finishing this activity without starting another.
 */
package com.quatatec.myapplication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.base.BaseActivity;
import com.quatatec.rich.http.bean.LevelPackage;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.UpdateInfoBean;
import com.quatatec.rich.http.bean.WatchAdBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.LoginActivity;
import com.quatatec.rich.update.listener.IUpdateAgent;
import com.quatatec.rich.update.listener.OnUpdateListener;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.statistic.NiuDataAPI;
import com.lorvivia.sdk.MidasAdSdk;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rich.AppContext;
import rich.DebugLog;
import rich.GameDataManager;
import rich.GameState;
import rich.ResourceUtil;
import rich.ShareInstallListener;
import rich.ShareInstallManager;
import rich.UserApi;
import rich.UserInfoCache;
import rich.UserPrefs;

public class SplashActivity extends BaseActivity {

    private ViewGroup adContainer;
    /**
     * Set true by the timeout, ad close, ad show error or an ad click, and set false again when an
     * ad becomes ready to show. tryJump does nothing while it is false.
     */
    boolean adFinished = false;

    /**
     * Starts false, becomes true on onResume or when an ad is ready, and is cleared in onPause.
     * When tryJump finds it false, it sets it true and returns, so the next tryJump call can go
     * through.
     */
    private boolean canJump;

    /**
     * Set once a cold launch has passed the start-activity step, so a repeated jumpToMain does not
     * start the next screen twice.
     */
    boolean finishing = false;
    /**
     * tryJump also clears this when no user is cached or on a hot launch, because no login reply
     * will arrive in those cases.
     */
    boolean loginFailed = true;
    /**
     * Set from the update info. While it is true, jumpToMain returns without leaving the splash
     * screen.
     */
    boolean forceUpdate;
    /**
     * True from showing the update dialog until the user cancels it or picks background download.
     * tryJump waits while it is set.
     */
    boolean showingUpdateDialog;
    /**
     * Read from the "hot" intent extra, which defaults to false.
     */
    private boolean hotLaunch;

    @Override
    public void initViews() {
        adContainer = findViewById(ResourceUtil.getId(SplashActivity.this, "ad_container"));
    }

    @Override
    public void initData() {
        DebugLog.debug("TIME_POINT", "SplashActivity" + SystemClock.elapsedRealtime());
        applyEnterAnimation();
        setStatusBarTranslucent();
        setAlpha();
        setTitleBarCover(true);
        // The stored flag makes the IMEI call happen on the first launch that reaches here and not
        // on later ones.
        if (!UserPrefs.isNiudataImeiSet()) {
            UserPrefs.setNiudataImeiSet();
            NiuDataAPI.setIMEI("");
        }
        // A hot launch skips the login, config, shield, install and ad-counter requests. It still
        // loads the splash ad and checks for updates.
        hotLaunch = getIntent().getBooleanExtra("hot", false);
        if (!hotLaunch) {
            initRequests();
        }
        loadSplashAd(hotLaunch);
        UserApi.checkAppUpdate(new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                handleUpdateInfo(code, (UpdateInfoBean) data);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            // Any difference between the two version strings opens the dialog, not only a higher
            // server version. For example, "1.2.0" against "1.1.9" differs and shows it. A null
            // bean or a failed request shows nothing.
            public void handleUpdateInfo(int code, UpdateInfoBean bean) {
                if (null == bean) {
                    return;
                }
                final String currentVersion = XNSDK.getInstance().getSDKVersion();
                final String appVerStr = bean.getAppVersion();
                if (!TextUtils.equals(currentVersion, appVerStr)) {
                    showUpdateDialog(bean);
                }
            }
        });
    }

    private void initRequests() {
        // Login is requested only when the cache already holds a user. Without one, loginFailed is
        // left for tryJump to clear.
        if (UserInfoCache.getInstance().isLoggedIn()) {
            UserApi.login("1", UserPrefs.getOpenId(), UserPrefs.getNickName(),
                    UserPrefs.getAvatarAddress(), new HttpCallback() {
                        @Override
                        public void onSuccess(int code, Object data) {
                            handleLogin(code, (LoginUserInfo) data);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // After the listener is told, the cached user is cleared, so
                            // jumpToMain sees a logged-out state and opens LoginActivity rather
                            // than waiting on loginFailed.
                            if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                                XNSDK.getInstance().getIXNSDKUserListener().onLoginFail(code+"",message);
                            }
                            DebugLog.debug("login", "==onFailure: "+code+" message "+message);
                            ToastUtils.toast("登录失败请重试");
                            clearLoginState();
                            tryJump();
                        }

                        // A null result is handled like a failure. A real user clears loginFailed,
                        // starts the offline ad preload and then lets tryJump decide whether to
                        // leave.
                        public void handleLogin(int code, final LoginUserInfo userInfo) {
                            if (null == userInfo) {
                                if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                                    XNSDK.getInstance().getIXNSDKUserListener().onLoginFail(code+"","用户信息为空");
                                }
                                clearLoginState();
                                tryJump();
                                return;
                            }
                            loginFailed = false;
                            DebugLog.debug("login", "needFinish onSuccess: ");
                            if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                                XNSDK.getInstance().getIXNSDKUserListener().onLoginSuccess(userInfo);
                            }
                            preloadAds();
                            tryJump();
                        }
                    });
        }
        XNSDK.getInstance().geLevelPackageConfig(new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                handleLevelPackage(code, (LevelPackage) data);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            // Copies the server's level configuration into shared game state and AppContext. A
            // null result or a failed request leaves the earlier values as they were.
            public void handleLevelPackage(int code, LevelPackage levelPackage) {
                if (levelPackage == null) {
                    return;
                }
                String levelAmount = levelPackage.getLevelAmount();
                levelPackage.getRedPacketLevel();
                GameState.getInstance().setLevelAmount(levelAmount);
                GameState.getInstance().setH5Domain(levelPackage.getH5Domain());
                AppContext.setClickRate(levelPackage.getClickRate());
                GameState.getInstance().setBubbleLimit(levelPackage.getBubbleTimes());
                GameState.getInstance().setAutoComposeLimit(levelPackage.getAutoComposeTimes());
                GameState.getInstance().setJumpLevelLimit(levelPackage.getJumpLevelCount());
                GameState.getInstance().setJumpLevelRate(levelPackage.getJumpLevelRate());
                GameState.getInstance().setBubbleLimit(levelPackage.getBubbleTimes());
                GameState.getInstance().setClaimedRedPackLevels(levelPackage.getRedPacketLevelList());
                GameState.getInstance().setPartnerAverageAmount(levelPackage.getPartnerAverageAmount());
                GameState.getInstance().setAutoComposeDuration(levelPackage.getAutoComposeDuration());
            }
        });
        UserApi.checkShield(new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                handleShield(code, (Boolean) data);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            public void handleShield(int code, Boolean isShield) {
                // A null result leaves the game centre setting as it was.
                if (isShield != null) {
                    AppContext.setGameCenterShown(!isShield);
                }
            }
        });
        /** 注册监听器 */
        DebugLog.debug("ShareInstall", "start");
        ShareInstallManager.getInstance().register(new ShareInstallListener() {
            @Override
            public void onInstallInfo(String info) {
                DebugLog.debug("ShareInstall", "info = " + info);
                // Missing keys fall back to the optString default instead of throwing. Text that
                // is not JSON throws, and the exception is swallowed, so nothing is saved.
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String userId = jsonObject.optString("userId");
                    String position = jsonObject.optString("position");
                    UserPrefs.saveString("invitationCode", userId);
                    UserPrefs.saveString("invitationPosition", position);
                } catch (Exception e) {
                }
            }
        });
        UserApi.watchAd(1, new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                handleWatchAd(code, (WatchAdBean) data);
            }

            @Override
            public void onFailure(int code, String message) {
            }

            // Copies the video interval and the limit and current watch counts into game state. A
            // null result or a failure leaves them unchanged.
            public void handleWatchAd(int code, WatchAdBean watchAd) {
                if (null == watchAd) {
                    return;
                }
                GameState.getInstance().setVideoInterval(watchAd.getVideoInterval());
                GameState.getInstance().setLimitCount(watchAd.getLimitCount());
                GameState.getInstance().setCurrentCount(watchAd.getCurrentCount());

            }
        });
    }

    /**
     * Preloads the two offline ad positions only when a box timestamp has been stored and more
     * than five minutes have passed since it. For example, a timestamp ten minutes old gives
     * 600000 ms, which is 600 s; that is over 300, so the preload runs. A zero timestamp skips it.
     */
    private void preloadAds() {
        //加载缓存广告
        long elapsed = System.currentTimeMillis() - GameDataManager.getInstance().getTwentyHourBoxTimestamp();
        if (elapsed != 0
                && GameDataManager.getInstance().getTwentyHourBoxTimestamp() != 0
                && (int) (elapsed / 1000) > 5 * 60) {
            List<String> list = new ArrayList<>();
            list.add(NativeTemplateAd.GOLD_OFFLINE);
            list.add(RewardVideoAd.REWARD_VIDEO_POS_OFFLINE);
            MidasAdSdk.getAdsManger().preLoad(this, list);
        }
    }

    public void clearLoginState() {
        UserInfoCache.getInstance().clear();
    }

    /**
     * A force-update value of "1" blocks jumpToMain for the rest of this activity, because no
     * callback here clears forceUpdate. The cancel and background-download callbacks clear the
     * dialog flag and retry the jump.
     */
    private void showUpdateDialog(UpdateInfoBean bean) {
        forceUpdate = TextUtils.equals(bean.getForceUpdate(), "1");
        showingUpdateDialog = true;
        XNSDK.getInstance().update(this, bean.getUpdateUrl(), bean.getForceUpdate(), bean.getUpdateDescription(), bean.getAppVersion(), new OnUpdateListener() {

            @Override
            public void onCancel() {
                showingUpdateDialog = false;
                DebugLog.debug("login", "needFinish update onCancel ");
                tryJump();
            }

            @Override
            public void requestPermission(IUpdateAgent agent) {
                // Kept in a field so the permission result callback can start the update after the
                // user answers the system prompt.
                updateAgent = agent;
                requestUpdatePermissions();
            }

            @Override
            public void backgroundDownLoad() {
                showingUpdateDialog = false;
                DebugLog.debug("login", "needFinish backgroundDownLoad");
                tryJump();
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutRes(AppContext.getApplication(), "activity_splash");
    }

    IUpdateAgent updateAgent;
    /**
     * On API 23 and above, collects whichever of the four permissions are not yet granted. It
     * starts the update at once if none are missing and asks for the missing ones otherwise. Older
     * APIs grant at install time, so the update starts directly. With no stored agent, nothing
     * starts.
     */
    private void requestUpdatePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> missing = new ArrayList<>();
            if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                missing.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (missing.size() == 0) {
                if (updateAgent == null) {
                    return;
                }
                updateAgent.update();
            } else {
                String[] permissions = new String[missing.size()];
                missing.toArray(permissions);
                // The request code is 1, and onRequestPermissionsResult does not check it.
                requestPermissions(permissions, 1);
            }

        } else {
            if (updateAgent == null) {
                return;
            }
            updateAgent.update();
        }
    }

    /**
     * Returns false at the first denied entry. An empty array has no entries to check and so
     * counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for(int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial shows a toast and does not start the update. The dialog flag stays set,
        // so tryJump keeps waiting.
        if (allGranted(grantResults)) {
            if (updateAgent == null) {
                return;
            }
            updateAgent.update();
        } else {
            ToastUtils.toast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
        }
    }
    /**
     * Loads the hot or cold splash ad into adContainer, and the callbacks drive adFinished and
     * canJump. A 10-second timer ends the wait whatever the ad does.
     */
    private void loadSplashAd(boolean hotLaunch) {
        //增加一个顶级超时控制，为了防止因为意外情况，导致首页闪屏一直不消失
        //10秒钟没接受广告时间后出啊，执行跳转
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adFinished = true;
                try {
                    // The timer returns early only when the activity is both finishing and
                    // destroyed.
                    if (isFinishing() && isDestroyed()) {
                        return;
                    }
                    DebugLog.debug("login", "needFinish Handler 10000 ");
                    tryJump();
                } catch (Exception e) {
                }
            }
        }, 10000);
        AbsAdCallBack adCallBack = new AbsAdCallBack() {
            @Override
            public void onReadyToShow(AdInfo adInfo) {
                // An ad that is ready holds off any jump until it closes, fails or the timeout
                // fires, and it marks the activity as able to jump.
                adFinished = false;
                canJump = true;
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }

            @Override
            public void onAdShow(AdInfo adInfo) {
                try {
                    // For the named ad union, each LinearLayout child of the first view inside
                    // adContainer gets a click listener. Layout lookups are wrapped, so an
                    // unexpected view tree does nothing.
                    if (adInfo.mParallelStrategy != null && TextUtils.equals(adInfo.mParallelStrategy.adUnion, "youlianghui")) {
                        if (adContainer.getChildCount() > 0) {
                            ViewGroup vg = (ViewGroup) adContainer.getChildAt(0);
                            if (vg.getChildCount() > 0) {
                                for (int i = 0; i < vg.getChildCount(); i++) {
                                    View childAt = vg.getChildAt(i);
                                    if (childAt instanceof LinearLayout) {
                                        vg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                adFinished = true;
                                                DebugLog.debug("login", "needFinish AD onAdShow onClick ");
                                                // This calls jumpToMain directly, so the canJump and
                                                // update-dialog checks in tryJump are skipped. The
                                                // login and force-update checks still apply.
                                                jumpToMain();
                                            }
                                        });
                                    }
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onAdClose(AdInfo adInfo) {
                adFinished = true;
                DebugLog.debug("login", "needFinish AD onAdClose ");
                tryJump();
            }

            @Override
            public void onShowError(int errorCode, String msg) {
                adFinished = true;
                DebugLog.debug("login", "needFinish AD onShowError ");
                tryJump();
            }
        };
        if (hotLaunch) {
            XNSDK.getInstance().loadMidasSplashAdHot(this, adContainer, adCallBack);
        } else {
            XNSDK.getInstance().loadMidasSplashAdCold(this, adContainer, adCallBack);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back after a pause retries the jump if the activity could jump before. canJump is
        // then set true, so later callbacks can proceed.
        if (canJump) {
            DebugLog.debug("login", "needFinish onResume ");
            tryJump();
        }
        this.canJump = true;
        DebugLog.debug("TAG", "needFinish: onResume mCanJump" + canJump);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going to the background makes the next tryJump return once without navigating, and that
        // call sets canJump back to true.
        this.canJump = false;
        DebugLog.debug("TAG", "needFinish: onPause mCanJump" + canJump);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the splash screen is shown.
    }

    /**
     * This is the shared gate called by the ad callbacks, the timer, onResume, the login reply and
     * the update dialog. It returns quietly while any condition is unmet and relies on a later
     * caller to retry.
     */
    private void tryJump() {

        if (!UserInfoCache.getInstance().isLoggedIn() || hotLaunch) {
            loginFailed = false;
        }
        DebugLog.debug("TAG", "needFinish: mCanJump " + canJump + " mLoginFail " + loginFailed + " mForceUpdate " + forceUpdate + " mShowDialog " + showingUpdateDialog + " mHotLauncher " + hotLaunch + " mFinish " + finishing);
        if (!adFinished) return;
        // Example: after onPause, the first tryJump finds canJump false, sets it true and returns.
        // The next call, from onResume for instance, goes on to the dialog check.
        if(!canJump) {
            canJump = true;
            return;
        }
        if (showingUpdateDialog) {
            return;
        }
        jumpToMain();
    }

    private void jumpToMain() {
        // loginFailed starts true and only a non-null login result clears it, so a logged-in user
        // waits for the login reply. A failed or empty reply clears the login first.
        if (UserInfoCache.getInstance().isLoggedIn() && loginFailed) return;
        if (forceUpdate)return;

        // On a hot launch, no activity is started and this splash is simply finished.
        if (!hotLaunch) {

            if (!finishing) {
                if (!UserInfoCache.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    //跳转到首页
                    startActivity(new Intent(SplashActivity.this, AppActivity.class));
                }
            }
            finishing = true;
        }
        finish();
    }

    @Override
    public void finish() {
        // The exit transition is set right after super.finish, so every finish call path uses the
        // back animation.
        super.finish();
        applyExitAnimation();
    }

    private void applyEnterAnimation() {
        overridePendingTransition(ResourceUtil.getAnimRes(this, "a_to_b_of_in"), ResourceUtil.getAnimRes(this, "a_to_b_of_out"));
    }

    public void applyExitAnimation() {
        overridePendingTransition(ResourceUtil.getAnimRes(this, "a_back_b_of_in"), ResourceUtil.getAnimRes(this, "a_back_b_of_out"));
    }

}
