/*
 * Hosts the main screen: a content area holding four full-size stacked pages above a 48dp bottom
 * tab bar. Page 0 is the home view passed to setup, pages 1 to 3 are created by createPage, and
 * only the selected page is visible. A tab change flips visibility, forwards resume or pause to
 * pages that implement ActivityLifecycleCallbacks, ends page-view tracking for the old tab and
 * starts it for the new one. An application-wide lifecycle callback registered in setup keeps
 * topActivity current and repeats the forwarding and tracking whenever the host activity's class
 * name matches.
 */
package com.quatatec.rich.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.quatatec.rich.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.WatchAdBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.mainView.BrowserView;
import com.quatatec.rich.ui.mainView.SchoolView;
import com.quatatec.rich.ui.mainView.UserCenterView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import rich.ApiConfig;
import rich.AppContext;
import rich.DebugLog;
import rich.DeviceInfo;
import rich.GameState;
import rich.OnIntResultListener;
import rich.UserApi;

public class MainView extends RelativeLayout {
    /**
     * Simple class name of the host activity, used to recognise its lifecycle events among all of
     * the app's activities.
     */
    String activityName;
    Activity activity;
    /**
     * The last activity seen starting or resuming anywhere in the app; null until the first such
     * event.
     */
    Activity topActivity;
    FrameLayout contentLayout;
    MainBottomTabBar tabBar;
    /**
     * Index i holds the page for tab i, matching its child position in contentLayout.
     */
    View[] pages = new View[4];
    /**
     * The tab last reported as selected; it starts at 0, so home is treated as shown first.
     */
    int currentTab = 0;

    public MainView(Context context) {
        super(context);
    }

    /**
     * Set the first time the last tab opens, so initGameSDK runs at most once per instance.
     */
    boolean gameInited = false;

    /**
     * Each call adds new children and registers another lifecycle callback, and nothing earlier is
     * removed.
     */
    public void setup(Activity activity, View homeView) {

        if (activity != null) {
            this.activity = activity;
            activityName = activity.getClass().getSimpleName();
        }

        // Clearing first makes createPage build fresh pages rather than reuse ones from an earlier
        // call.
        Arrays.fill(pages, null);
        pages[0] = homeView;
        pages[1] = createPage(1);
        pages[2] = createPage(2);
        pages[3] = createPage(3);
        // Only home starts visible, which matches currentTab starting at 0.
        pages[1].setVisibility(INVISIBLE);
        pages[2].setVisibility(INVISIBLE);
        pages[3].setVisibility(INVISIBLE);
        contentLayout = new FrameLayout(activity);
        LayoutParams contentParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin equals the tab bar's 48dp height, so the pages end where the bar
        // begins.
        contentParam.bottomMargin = DeviceInfo.dpToPx(AppContext.getApplication(), 48);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
        contentLayout.addView(homeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(pages[1], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(pages[2], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.addView(pages[3], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentLayout, contentParam);
        tabBar = new MainBottomTabBar(activity);
        LayoutParams tabBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(AppContext.getApplication(), 48));
        tabBarParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(tabBar, tabBarParams);
        tabBar.setOnSelectListener(new OnIntResultListener() {
            @Override
            public void onResult(int selectedTab) {
                // Repeat taps on the current tab stop here, although MainBottomTabBar still
                // refreshes its icons afterwards.
                if (currentTab == selectedTab) return;
                // Only the home tab gets a status bar that is not translucent; every other tab
                // sets it translucent.
                if (selectedTab == 0) {
                    XNSDK.getInstance().setStatusBarTranslucent(activity, false);
                } else {
                    XNSDK.getInstance().setStatusBarTranslucent(activity, true);
                }
                // Child order matches the pages array, so each child index equals its tab index.
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    View page = contentLayout.getChildAt(i);
                    if (i == selectedTab) {
                        page.setVisibility(VISIBLE);
                        if (page instanceof Application.ActivityLifecycleCallbacks) {
                            ((Application.ActivityLifecycleCallbacks) page).onActivityResumed(activity);
                        }
                    } else {
                        page.setVisibility(INVISIBLE);
                        if (page instanceof Application.ActivityLifecycleCallbacks) {
                            ((Application.ActivityLifecycleCallbacks) page).onActivityPaused(activity);
                        }
                    }
                }

                // Runs while currentTab still holds the old tab, so the old page view is closed
                // before the new one is opened below.
                trackPageEnd();
                // Any index above 2 is logged as the mine tab.
                switch (selectedTab){
                    case 0:
                        XNSDK.getInstance().trickNiuClick("home_page","home_click","底部导航栏首页入口点击");
                        XNSDK.getInstance().trickNiuPageStart("home_page","home_page_view_page","首页页面浏览");
                        break;
                    case 1:
                        XNSDK.getInstance().trickNiuClick("group_page","group_click","底部导航栏组团入口点击");
                        XNSDK.getInstance().trickNiuPageStart("group_page","group_page_view_page","组团页面浏览");
                        break;
                    case 2:
                        XNSDK.getInstance().trickNiuClick("college_page","college_click","底部导航栏学院入口点击");
                        XNSDK.getInstance().trickNiuPageStart("college_page","college_page_view_page","学院页面浏览");
                        break;
                    default:

                        XNSDK.getInstance().trickNiuClick("mine_page","mine_click","底部导航栏我的入口点击");
                        XNSDK.getInstance().trickNiuPageStart("mine_page","mine_page_view_page","我的页面浏览");
                        break;
                }
                currentTab = selectedTab;
                if (!gameInited){
                    if (currentTab == 3){
                        gameInited = true;
                        XNSDK.getInstance().initGameSDK();
                    }
                }


                // Selecting home between 20:00 and 20:59 local time refreshes the watch-ad limits;
                // for example, a tap at 20:45 calls loadWatchAdConfig, but one at 21:00 does not.
                if(currentTab == 0){

                    int hour = getHourOfDay(new Date());
                    if(hour == 20){
                        loadWatchAdConfig();
                    }
                }

            }
        });
        registerLifecycleCallbacks(AppContext.getApplication());
    }


    /**
     * Returns the cached page when one exists; for index 0, or any index outside 1 to 3, it
     * returns the array entry unchanged.
     */
    private View createPage(int index) {
        if (pages[index] == null) {
            switch (index) {
                case 1:
                    pages[index] = new BrowserView(activity);
                    break;
                case 2:
                    pages[index] = new SchoolView(activity);
                    break;
                case 3:
                    pages[index] = new UserCenterView(activity);
                    break;
            }
        }
        return pages[index];
    }

    /**
     * Routes through the tab bar, so selecting a tab in code runs the same listener, icon and
     * badge logic as a tap; before setup it does nothing.
     */
    public void selectTab(int index) {
        if (tabBar != null) {
            tabBar.selectTab(index);
        }
    }


    /**
     * 获取按24小时制，指定时间的小时
     */
    public static int getHourOfDay(Date date) {
        // Uses the default time zone; for example, 8:30 pm gives 20.
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        return time.get(Calendar.HOUR_OF_DAY);
    }

    private void loadWatchAdConfig() {
        // Failures are ignored, and a null result leaves GameState unchanged.
        UserApi.watchAd(1, new HttpCallback<WatchAdBean>() {
            @Override
            public void onSuccess(int code, WatchAdBean data) {
                handleWatchAd(code, data);
            }

            public void handleWatchAd(int code, WatchAdBean result) {
                if (result == null) {
                    return;
                }

                GameState.getInstance().setVideoInterval(result.getVideoInterval());
                GameState.getInstance().setLimitCount(result.getLimitCount());
                GameState.getInstance().setCurrentCount(result.getCurrentCount());

            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Starts page-view tracking for the current tab; it is called when the host activity resumes.
     */
    private void trackPageStart() {
        switch (currentTab){
            case 0:
                XNSDK.getInstance().trickNiuPageStart("home_page","home_page_view_page","首页页面浏览");
                break;
            case 1:
                XNSDK.getInstance().trickNiuPageStart("group_page","group_page_view_page","组团页面浏览");
                break;
            case 2:
                XNSDK.getInstance().trickNiuPageStart("college_page","college_page_view_page","学院页面浏览");
                break;
            default:
                XNSDK.getInstance().trickNiuPageStart("mine_page","mine_page_view_page","我的页面浏览");
                break;
        }
    }

    /**
     * Unlike trackPageStart, this logs nothing for indices outside 0 to 3.
     */
    private void trackPageEnd() {
        switch (currentTab){
            case 0:
                XNSDK.getInstance().trickNiuPageEnd("home_page","home_page_view_page","首页页面浏览");
                break;
            case 1:
                XNSDK.getInstance().trickNiuPageEnd("group_page","group_page_view_page","组团页面浏览");
                break;
            case 2:
                XNSDK.getInstance().trickNiuPageEnd("college_page","college_page_view_page","学院页面浏览");
                break;
            case 3:
                XNSDK.getInstance().trickNiuPageEnd("mine_page","mine_page_view_page","我的页面浏览");
                break;
            default:
                break;
        }
    }

    /**
     * The context must be the Application itself; otherwise the cast throws ClassCastException.
     */
    private void registerLifecycleCallbacks(Context context) {
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            // Counts activity starts across the whole app.
            private int startCount = 0;
            private long lastTime = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

                topActivity = activity;
                startCount++;
                DebugLog.debug("MainView","onActivityStarted "+startCount);
                if (startCount == 0) {
                    if (lastTime != 0 && SystemClock.elapsedRealtime() - lastTime > ApiConfig.hotStartIntervalMs) {
                        Intent intent = new Intent("com.quatatec.myapplication.SplashActivity");
                        intent.putExtra("hot", true);
                        if (activity != null) {
                            activity.startActivity(intent);
                        }
                        DebugLog.debug("MainView","onActivityStarted 热启动 "+lastTime+"offsetTime"+(SystemClock.elapsedRealtime()-lastTime));
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == null && activityName != null) return;
                topActivity = activity;
                String name = activity.getClass().getSimpleName();
                // Only the host activity's resume reaches the pages, and every cached page
                // receives it, including hidden ones.
                if (TextUtils.equals(activityName, name)) {
                    for (int i = 0; i < pages.length; i++) {
                        View page = pages[i];
                        if (page != null && page instanceof Application.ActivityLifecycleCallbacks) {
                            ((Application.ActivityLifecycleCallbacks) page).onActivityResumed(activity);
                        }
                    }
                    trackPageStart();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity == null && activityName != null) return;
                String name = activity.getClass().getSimpleName();
                // Mirrors onActivityResumed: every cached page is paused and the current tab's
                // page view is closed.
                if (TextUtils.equals(activityName, name)) {
                    for (int i = 0; i < pages.length; i++) {
                        View page = pages[i];
                        if (page != null && page instanceof Application.ActivityLifecycleCallbacks) {
                            ((Application.ActivityLifecycleCallbacks) page).onActivityPaused(activity);
                        }
                    }
                    trackPageEnd();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {


            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }
}
