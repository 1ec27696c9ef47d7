/*
 * Builds a demo home screen from the activity_main layout and sends most of its buttons to calls
 * on the XNSDK singleton. A simple page stack lives in contentContainer, and pageTitles keeps the
 * matching titles. The ad button pushes a view and a title, and the back control pops both. Each
 * time, updatePathText rebuilds the breadcrumb shown in pathView. The other buttons share onClick,
 * which picks a branch by view ID. Each network request takes an anonymous HttpCallback whose
 * onSuccess forwards to a local handleResult helper.
 */
package com.quatatec.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.GameInfoResult;
import com.quatatec.rich.http.bean.LevelPackage;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.http.bean.LoveCatMergeBean;
import com.quatatec.rich.http.bean.LuckCatMergeBean;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.http.bean.TopCatMergeBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.listener.IXNSDKShareListener;
import com.quatatec.rich.listener.IXNSDKUserListener;
import com.quatatec.rich.ui.LoginActivity;
import com.quatatec.rich.update.listener.IUpdateAgent;
import com.quatatec.rich.update.listener.OnUpdateListener;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rich.DebugLog;

/**
 * A FrameLayout that inflates its own content and acts as the shared click handler for the SDK
 * demo buttons.
 */
public class DemoHomeView extends FrameLayout implements View.OnClickListener {

    /**
     * Page stack: the last child is the page on top, and the back handler removes from the end.
     */
    FrameLayout             contentContainer;
    /**
     * Serves both as the breadcrumb text and as the back button, because the back listener is
     * attached to this same view.
     */
    TextView                pathView;
    /**
     * Titles in push order. Every push and pop made in this class changes this list and
     * contentContainer together.
     */
    List<String>            pageTitles = new ArrayList<>();
    private       View     rootView;
    /**
     * The constructor's Context cast to Activity. It is used to start other activities and is
     * passed as the host for the video ad loads.
     */
    private final Activity activity;

    public DemoHomeView(Context context) {
        super(context);
        // Seeds the root title so the breadcrumb always has a first segment before any page is
        // pushed.
        pageTitles.add("首页");
        setBackgroundColor(getResources().getColor(R.color.white));
        // The cast throws ClassCastException if the view is built with a Context that is not an
        // Activity, so callers must pass the hosting Activity.
        activity = (Activity) context;
        // Inflating with this as the root attaches the layout to this FrameLayout and returns this
        // same view, so rootView and this are one object.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_main, this);
        contentContainer = rootView.findViewById(R.id.layout);
        pathView = rootView.findViewById(R.id.btn_back);
        pathView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.debug("TAG", "onClick: " + contentContainer.getChildCount());
                // Pops only while more than one child remains, so the bottom view of the container
                // is never removed. The matching title is dropped in the same step.
                if (contentContainer.getChildCount() > 1) {
                    contentContainer.removeViewAt(contentContainer.getChildCount() - 1);
                    pageTitles.remove(pageTitles.size() - 1);
                }
                // Runs even when nothing was popped; rebuilding the same titles gives the same
                // text.
                updatePathText();
            }
        });
        rootView.findViewById(R.id.loadAD).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes a new ad demo page that fills the container and sits on top of earlier
                // pages.
                contentContainer.addView(new ADViewDemo(getContext()), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pageTitles.add("广告示例");
                updatePathText();
            }
        });
        // The remaining buttons all go to this class's onClick, which tells them apart only by
        // view ID.
        rootView.findViewById(R.id.updateBtn).setOnClickListener(this);
        rootView.findViewById(R.id.loginBtn).setOnClickListener(this);
        rootView.findViewById(R.id.loginOutBtn).setOnClickListener(this);
        rootView.findViewById(R.id.shareBtn).setOnClickListener(this);
        rootView.findViewById(R.id.splashBtn).setOnClickListener(this);
        rootView.findViewById(R.id.rpConfigBtn).setOnClickListener(this);
        rootView.findViewById(R.id.withdrawBtn).setOnClickListener(this);
        rootView.findViewById(R.id.acceptInviteBtn).setOnClickListener(this);
        rootView.findViewById(R.id.compoundBtn).setOnClickListener(this);
        rootView.findViewById(R.id.compound1Btn).setOnClickListener(this);
        rootView.findViewById(R.id.compound2Btn).setOnClickListener(this);
        rootView.findViewById(R.id.packReceive1).setOnClickListener(this);
        rootView.findViewById(R.id.packReceive2).setOnClickListener(this);
        rootView.findViewById(R.id.packReceive3).setOnClickListener(this);
        rootView.findViewById(R.id.packReceiveLove).setOnClickListener(this);
        rootView.findViewById(R.id.packReceiveDragon).setOnClickListener(this);
        rootView.findViewById(R.id.gameInfoReport).setOnClickListener(this);
        rootView.findViewById(R.id.gameInfoGet).setOnClickListener(this);
        rootView.findViewById(R.id.bottomBarHeight).setOnClickListener(this);
        rootView.findViewById(R.id.redConfig).setOnClickListener(this);
        rootView.findViewById(R.id.gameOfflineTime).setOnClickListener(this);
        rootView.findViewById(R.id.gameCurrentTime).setOnClickListener(this);
        rootView.findViewById(R.id.jumpCatBenefit).setOnClickListener(this);
        // Installs a user listener on the SDK singleton. Each callback only writes a debug log, so
        // login and logout events change nothing on this screen.
        XNSDK.getInstance().setSDKUserListener(new IXNSDKUserListener() {
            @Override
            public void onLoginSuccess(LoginUserInfo loginUserInfo) {
                DebugLog.debug("TAG=====", "onLoginSuccess  ");
            }

            @Override
            public void onLoginFail(String code, String msg) {
                DebugLog.debug("TAG=====", "onLoginFail code " + code + " msg " + msg);
            }

            @Override
            public void onLogout() {
                DebugLog.debug("TAG=====", "onLogout  ");
            }

            @Override
            public void onLogoutClick() {
                DebugLog.debug("TAG=====", "onLogoutClick  ");
            }
        });
    }

    /**
     * Clears the text, then appends each title, using the arrow separator once the text is
     * non-empty. For the titles ["首页", "广告示例"], the first pass appends "首页" to the empty text and
     * the second appends " → 广告示例", which gives "首页 → 广告示例".
     */
    private void updatePathText() {
        pathView.setText("");
        for (String pageName : pageTitles) {
            if (TextUtils.isEmpty(pathView.getText())) {
                pathView.append(pageName);
            } else {
                pathView.append(" → " + pageName);
            }
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Compares the clicked ID against each known button in turn. An ID with no matching branch
        // falls through and does nothing.
        if (view.getId() == R.id.updateBtn) {
            //版本更新
            XNSDK.getInstance().queryAppVersion(new OnUpdateListener() {
                @Override
                public void requestPermission(IUpdateAgent agent) {
                    // When the update agent asks for permission, the request is granted at once by
                    // calling update, so no prompt is shown to the user here.
                    agent.update();
                }

                @Override
                public void onCancel() {

                }
            });
        } else if (view.getId() == R.id.loginBtn) {
            //跳转登录界面
            if (XNSDK.getInstance().isLogin()) {
                // The toast is only a notice: the login screen below is started whether or not a
                // user is already logged in.
                ToastUtils.showShort("你已经登录了");
            }
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else if (view.getId() == R.id.loginOutBtn) {
            //退出
            XNSDK.getInstance().loginOut();
            // The success toast follows the loginOut call directly, with no result checked.
            ToastUtils.showShort("退出成功");
        } else if (view.getId() == R.id.shareBtn) {
            // Starts the SDK share flow. Both the success and failure callbacks are empty, so the
            // outcome is not shown.
            XNSDK.getInstance().share(new IXNSDKShareListener() {
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onFailed(String code, String err) {

                }
            });
        } else if (view.getId() == R.id.splashBtn) {
            activity.startActivity(new Intent(activity, SplashActivity.class));
        } else if (view.getId() == R.id.rpConfigBtn) {
            // Requests the level package configuration. A successful result is passed to the
            // handleResult helper declared in the same anonymous callback; failures are ignored.
            XNSDK.getInstance().geLevelPackageConfig(new HttpCallback<LevelPackage>() {

                @Override
                public void onSuccess(int code, LevelPackage levelPackage) {
                    handleResult(code, levelPackage);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                // Local helper reached only through onSuccess. It is the single place where this
                // request's result would be used.
                public void handleResult(int code, LevelPackage levelPackage) {

                }

            });
        } else if (view.getId() == R.id.loadVideoBtn) {
            XNSDK.getInstance().loadMidasRewardVideoAdSpeed(activity, null);
        } else if (view.getId() == R.id.loadVideo2Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdGoldShortage(activity, null);
        } else if (view.getId() == R.id.loadVideo3Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdGoldFreeTreasureChest(activity, null);
        } else if (view.getId() == R.id.loadVideo4Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdTurntable(activity, null);
        } else if (view.getId() == R.id.loadVideo5Btn) {
            XNSDK.getInstance().loadMidasRewardVideoAdOffline(activity, null);
        } else if (view.getId() == R.id.withdrawBtn) {
            // Calls withdraw with fixed literal arguments and the same callback pattern: success
            // goes to handleResult, failure is ignored.
            XNSDK.getInstance().withdraw("22", "13000000000", new HttpCallback<String>() {

                @Override
                public void onSuccess(int code, String data) {
                    handleResult(code, data);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, String data) {

                }

            });
        } else if (view.getId() == R.id.acceptInviteBtn) {
            // Accepts an invitation using a fixed literal code; the response string goes to
            // handleResult.
            XNSDK.getInstance().acceptInvitation("22", new HttpCallback<String>() {

                @Override
                public void onSuccess(int code, String data) {
                    handleResult(code, data);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, String data) {

                }

            });
        } else if (view.getId() == R.id.compoundBtn) {
            // The top-cat merge takes no input apart from its callback; the merge bean on success
            // goes to handleResult.
            XNSDK.getInstance().mergeTopCat(new HttpCallback<TopCatMergeBean>() {
                @Override
                public void onSuccess(int code, TopCatMergeBean catMergeBean) {
                    handleResult(code, catMergeBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, TopCatMergeBean catMergeBean) {

                }

            });
        } else if (view.getId() == R.id.compound1Btn) {
            // Sends two identical fixed identifier strings to the love merge request.
            XNSDK.getInstance().mergeLove("3a040fda5b7a1394894f42095c459d3e", "3a040fda5b7a1394894f42095c459d3e",
                    new HttpCallback<LoveCatMergeBean>() {

                        @Override
                        public void onSuccess(int code, LoveCatMergeBean loveCatMergeBean) {
                            handleResult(code, loveCatMergeBean);
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }

                        public void handleResult(int code, LoveCatMergeBean loveCatMergeBean) {

                        }

                    });
        } else if (view.getId() == R.id.compound2Btn) {
            // Sends five fixed identifier strings to the lucky merge request; the last two are the
            // same.
            XNSDK.getInstance().mergeLucky("e25abf6189be41e5127513b929dd6164", "e25abf6189be41e5912313b929d61640"
                    , "e25abf6189be41e59e7513b929d61640", "e25abf6189be41e5dd13b929d61640vd"
                    , "e25abf6189be41e5dd13b929d61640vd", new HttpCallback<LuckCatMergeBean>() {

                        @Override
                        public void onSuccess(int code, LuckCatMergeBean luckCatMergeBean) {
                            handleResult(code, luckCatMergeBean);
                        }

                        @Override
                        public void onFailure(int code, String msg) {

                        }

                        public void handleResult(int code, LuckCatMergeBean luckCatMergeBean) {

                        }

                    });
        } else if (view.getId() == R.id.packReceive1) {
            // The three level-pack buttons make the same receiveLevelPack request and differ only
            // in the string argument passed ("3", "16" or "32").
            XNSDK.getInstance().receiveLevelPack("3", new HttpCallback<RedPaketBean>() {

                @Override
                public void onSuccess(int code, RedPaketBean redPaketBean) {
                    handleResult(code, redPaketBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, RedPaketBean redPaketBean) {

                }

            });
        } else if (view.getId() == R.id.packReceive2) {
            XNSDK.getInstance().receiveLevelPack("16", new HttpCallback<RedPaketBean>() {

                @Override
                public void onSuccess(int code, RedPaketBean redPaketBean) {
                    handleResult(code, redPaketBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, RedPaketBean redPaketBean) {

                }

            });
        } else if (view.getId() == R.id.packReceive3) {
            XNSDK.getInstance().receiveLevelPack("32", new HttpCallback<RedPaketBean>() {

                @Override
                public void onSuccess(int code, RedPaketBean redPaketBean) {
                    handleResult(code, redPaketBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, RedPaketBean redPaketBean) {

                }

            });
        } else if (view.getId() == R.id.packReceiveLove) {
            // Claims a love pack for one fixed identifier, with a red-packet bean delivered on
            // success.
            XNSDK.getInstance().receiveLovePack("8e414111978d4f51b21cfcab889de028", new HttpCallback<RedPaketBean>() {

                @Override
                public void onSuccess(int code, RedPaketBean redPaketBean) {
                    handleResult(code, redPaketBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, RedPaketBean redPaketBean) {

                }

            });
        } else if (view.getId() == R.id.packReceiveDragon) {
            // Claims a red dragon pack for one fixed identifier, with the same callback shape as
            // the level packs.
            XNSDK.getInstance().receiveRedDragonPack("e25abf6189be41e5127513b929d61640", new HttpCallback<RedPaketBean>() {

                @Override
                public void onSuccess(int code, RedPaketBean redPaketBean) {
                    handleResult(code, redPaketBean);
                }

                @Override
                public void onFailure(int code, String msg) {

                }
                public void handleResult(int code, RedPaketBean redPaketBean) {

                }

            });
        } else if (view.getId() == R.id.gameInfoReport) {
            // Reports game info as a JSON object built by string concatenation. It has five
            // string-valued keys, and escaped quotes keep it valid JSON.
            XNSDK.getInstance().gameInfoReport("{\"noviceGuide\":\"1\",\"popRate\":\"100\"," +
                    "\"icon\":\"http://cdn.example" +
                    "/header/1569396063142.jpg\",\"iOSTriggerUrl\":\"www.baidu.com\"," +
                    "\"qqNum\":\"100000000\"}", new HttpCallback<GameInfoResult>() {

                @Override
                public void onSuccess(int code, GameInfoResult gameInfoResult) {
                    handleResult(code, gameInfoResult);
                }

                @Override
                public void onFailure(int code, String msg) {

                }

                public void handleResult(int code, GameInfoResult gameInfoResult) {

                }

            });
        } else if (view.getId() == R.id.gameInfoGet) {
            ((TextView) view).setText(XNSDK.getInstance().getGameInfo());
        } else if (view.getId() == R.id.bottomBarHeight) {
            ((TextView) view).setText(XNSDK.getInstance().getBottomTabBarHeight() + "");
        } else if (view.getId() == R.id.redConfig) {
            ((TextView) view).setText(XNSDK.getInstance().getLevelRedPackConfig() + "");
        } else if (view.getId() == R.id.gameOfflineTime) {
            ((TextView) view).setText(XNSDK.getInstance().getOfflineTime() + "");
        } else if (view.getId() == R.id.gameCurrentTime) {
            ((TextView) view).setText(XNSDK.getInstance().getCurrentTime() + "");
        } else if (view.getId() == R.id.jumpCatBenefit) {
            // Calls jumpCatBenefit with no callback, so nothing on this screen reacts to its
            // result.
            XNSDK.getInstance().jumpCatBenefit();
        }
    }

}
