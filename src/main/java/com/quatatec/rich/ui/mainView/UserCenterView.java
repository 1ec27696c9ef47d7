/*
 * Builds the "mine" page: it inflates a layout looked up by name, fills it with cached user data,
 * and wires its rows to browser pages, activities and dialogs. The constructor runs initView,
 * which finds the views, attaches listeners and sends the first account request, and then
 * initData, which fills in name, ID, avatar and average income. The resume callback refreshes the
 * same data and also loads team progress. The progress bar's pixel width comes from the width of
 * the full track, which is captured on the first pre-draw and kept in progressWidth.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.rich.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.TeamProgress;
import com.quatatec.rich.http.bean.UserAccountBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.GameActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.ui.UserContactSettingActivity;
import com.quatatec.rich.ui.UserSettingActivity;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.rich.widget.radius.RadiusImageView;
import com.quatatec.rich.widget.radius.RadiusTextView;

import java.text.DecimalFormat;

import rich.ApiConfig;
import rich.AppContext;
import rich.DebugLog;
import rich.DeviceInfo;
import rich.GameState;
import rich.HttpClient;
import rich.ResourceUtil;
import rich.UpdateChecker;
import rich.UserApi;
import rich.UserInfoCache;
import rich.UserPrefs;

/**
 * Works as a plain view that also takes activity lifecycle callbacks; only the resumed callback
 * does anything.
 */
public class UserCenterView extends FrameLayout implements Application.ActivityLifecycleCallbacks {

    private RadiusImageView mImagePortrait;
    private TextView mTextQrCode;
    private TextView mTextUserName;
    private View mLayoutCardWallet;
    private TextView mTextBill;
    private RadiusTextView mTextWithdraw;
    private TextView mTextMoneyTotalProfit;
    private TextView mTextMoneyTodayProfit;
    private TextView mTextCurrentMoney;
    private View mLayoutContact;
    private ConstraintLayout mLayoutUpdate;
    private ConstraintLayout mLayoutContractService;
    private ConstraintLayout mLayoutSetting;
    private View mLayoutGame;
    private View ivGameMsg;
    private View layoutGameMoney;
    /*
     * 广告占位
     */
    private ViewGroup mAdContainer;
    /**
     * 团队进度
     */
    private View tvTotalProgress, layoutHelpValue;
    private TextView tvProgress, tvProgressCurrentDay, tvUserId;
    private double currProgress;
    /**
     * Width in pixels of the full progress track. It is 0 until the first pre-draw and is never
     * changed after that.
     */
    private int progressWidth;
    private View vProgress;
    private TextView tvDayMoney;

    /**
     * Prints today's progress with at least one integer digit and exactly three decimals, for
     * example 0.5 becomes "0.500" and 12.3456 becomes "12.346".
     */
    DecimalFormat mProgressFormat = new DecimalFormat("#0.000");
    /**
     * Root returned by inflating with this view as parent, so the lookups in initView search this
     * view's own subtree.
     */
    View mRootView;

    public UserCenterView(@NonNull Context context) {
        super(context);
        // The layout id is resolved from its resource name at runtime instead of through a
        // generated R constant.
        final int mineLayout = ResourceUtil.getLayoutRes(AppContext.getApplication(), "fragment_mine");
        mRootView = LayoutInflater.from(getContext()).inflate(mineLayout, this);
        // Calls the no-argument setup method, not the lifecycle callback of the same name.
        onActivityCreated();
    }

    /**
     * Order matters: initView must assign the view fields before initData writes text into them.
     */
    public void onActivityCreated() {
        initView();
        initData();
    }

    /**
     * Reads from the in-memory caches and sends no request, so the resume callback can call it
     * again cheaply.
     */
    private void initData() {
        mTextUserName.setText(UserInfoCache.getInstance().getNickName());
        tvUserId.setText("ID: " + UserInfoCache.getInstance().getUserId());
        // Uses the application context so the image load is not tied to one activity; the logo
        // shows until the avatar loads, and the logo also stays when the address is null.
        Glide.with(AppContext.getApplication())
                .load(UserInfoCache.getInstance().getAvatarAddress())
                .placeholder(R.mipmap.logo)
                .into(mImagePortrait);

        String averageAmount = GameState.getInstance().getPartnerAverageAmount();
        // An empty or null average amount clears the label, so stale text from an earlier pass
        // does not remain.
        if (!TextUtils.isEmpty(averageAmount)) {
            tvDayMoney.setText("平均日入" + averageAmount + "元");
        } else {
            tvDayMoney.setText("");
        }
    }

    /**
     * Each view is looked up by resource name through ResourceUtil; a missing name gives null, and
     * later calls on that field then throw.
     */
    private void initView() {

        mImagePortrait = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "image_portrait"));
        mTextQrCode = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_qr_code"));
        mTextUserName = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_user_name"));
        mLayoutCardWallet = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_card_wallet"));
        mTextBill = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_bill"));
        mTextCurrentMoney = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_current_money"));
        mTextWithdraw = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_withdraw"));
        mTextMoneyTotalProfit = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_money_total_profit"));
        mTextMoneyTodayProfit = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_money_today_profit"));
        mLayoutContact = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_contact"));
        mLayoutUpdate = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_update"));
        mLayoutContractService = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_contract_service"));
        mLayoutSetting = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_setting"));
        mLayoutGame = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_game"));
        ivGameMsg = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "iv_game_msg"));
        layoutGameMoney = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_game_money"));
        mAdContainer = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "ad_container"));

        tvTotalProgress = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvTotalProgress"));
        tvProgress = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvProgress"));
        tvUserId = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "userId"));
        vProgress = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "vProgress"));
        layoutHelpValue = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_helpValue"));
        tvProgressCurrentDay = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvProgressCurrentDay"));

        tvDayMoney = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvDayMoney"));
        ImageView ivBannerIcon = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "ivBannerIcon"));
        TextView tvVersion = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvVersion"));
        TextView tvCopy = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "tvCopy"));
        // Copies the bare user ID to the clipboard, without the "ID: " prefix that the label
        // shows.
        tvCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("content", UserInfoCache.getInstance().getUserId()));
                ToastUtils.showShort("复制成功");
            }
        });
        tvVersion.setText("v" + DeviceInfo.getAppVersion(getContext()));

        // Listens only until the first pre-draw, because by then layout has given the track its
        // real width.
        tvTotalProgress.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // If the field has been nulled, the callback lets drawing continue without
                // recording a width.
                if (tvTotalProgress == null) {
                    return true;
                }
                // The listener is removed before the width is read, so this runs only once per
                // view.
                tvTotalProgress.getViewTreeObserver().removeOnPreDrawListener(this);
                DebugLog.debug("TAG", "onPreDraw: " + getWidth() + " == " + getHeight());
                progressWidth = tvTotalProgress.getWidth();
                return true;
            }
        });

        // Sets the first visibility from the switch here; hideGameCenter sets it again on every
        // resume.
        mLayoutGame.setVisibility(AppContext.isGameCenterShown() ? VISIBLE : GONE);
        initListener();
        // The first account fetch starts here, and onActivityResumed repeats it.
        requestAccountData();
        Glide.with(AppContext.getApplication())
                .asBitmap()
                .load(R.mipmap.icon_gift_banner)
                .placeholder(R.mipmap.icon_gift_banner)
                .into(ivBannerIcon);
    }

    /**
     * 根据开关显示或隐藏游戏中心和广告位，已点击过游戏中心时隐藏小红点
     */

    private void hideGameCenter() {

        // When the switch is on, the red dot is hidden only after the game center has been tapped
        // once (the pref is "1"). The game entry and the ad slot are shown.
        if (AppContext.isGameCenterShown()) {
            if (TextUtils.equals("1", UserPrefs.getString("mine_game_msg_click"))) {
                if (ivGameMsg != null) {
                    ivGameMsg.setVisibility(GONE);
                }
            }
            if (mLayoutGame != null) {
                mLayoutGame.setVisibility(VISIBLE);
            }
            if (mAdContainer != null) {
                mAdContainer.setVisibility(VISIBLE);
                // The listener is set again on every resume, and each new one replaces the last.
                mAdContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BrowserActivity.class).
                                putExtra("extra_url", ApiConfig.interactiveAdUrl).putExtra("needTitle", true);
                        getContext().startActivity(intent);
                        XNSDK.getInstance().trickNiuClick("mine_page", "ad_interaction_click", "“互动广告”按钮点击");
                    }
                });
            }
        } else {
            if (mLayoutGame != null) {
                mLayoutGame.setVisibility(GONE);
            }
            if (ivGameMsg != null) {
                ivGameMsg.setVisibility(GONE);
            }
            if (mAdContainer != null) {
                // INVISIBLE hides the ad slot but keeps its space in the layout, while the game
                // entry above is removed with GONE.
                mAdContainer.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * 向服务端请求用户的账户信息
     */
    private void requestAccountData() {
        // The request is sent to the gateway path with an empty body. The result only fills the
        // three money labels.
        HttpClient.getInstance().postToGateway("/account/info", "", new HttpCallback<UserAccountBean>() {
            @Override
            public void onSuccess(int code, UserAccountBean accountBean) {
                // A null bean leaves the labels as they were, and so does any failure, because
                // onFailure does nothing.
                if (accountBean != null) {
                    if (mTextCurrentMoney != null) {
                        mTextCurrentMoney.setText(accountBean.getWalletBalance());
                    }
                    if (mTextMoneyTotalProfit != null) {
                        mTextMoneyTotalProfit.setText(accountBean.getTotalIncome());
                    }
                    if (mTextMoneyTodayProfit != null) {
                        mTextMoneyTodayProfit.setText(accountBean.getTodayIncome());
                    }
                }
            }

            // A failure is dropped silently, so the labels keep whatever they last showed.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Any of these view fields being null here would throw, because initView does not check them.
     */
    private void initListener() {
        // Some pages open with a title bar (true) and some without (false), as chosen in each call
        // below.
        layoutHelpValue.setOnClickListener(view -> {
            turnToH5Activity(ApiConfig.shareCatUrl, true);
            XNSDK.getInstance().trickNiuClick("mine_page", "personal help_bonus_cat_click", "“个人助力得分红猫”点击");
        });
        layoutGameMoney.setOnClickListener(view -> {
            turnToH5Activity(ApiConfig.gamePartnerUrl, false);
            XNSDK.getInstance().trickNiuClick("mine_page", "partner_click", "“游赚合伙人”按钮点击");
        });
        mTextBill.setOnClickListener(view -> turnToH5Activity(ApiConfig.billListUrl, true));
        mTextWithdraw.setOnClickListener(view -> turnToH5Activity(ApiConfig.withdrawUrl, false));

        mLayoutGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), GameActivity.class));
                XNSDK.getInstance().trickNiuClick("mine_page", "game_center_click", "“游戏中心”按钮点击");
                // Saves the click so that hideGameCenter keeps the red dot hidden on later
                // resumes.
                UserPrefs.saveString("mine_game_msg_click", "1");
                if (ivGameMsg != null) {
                    ivGameMsg.setVisibility(GONE);
                }
            }
        });
        // 检查更新
        mLayoutUpdate.setOnClickListener(view -> UpdateChecker.checkUpdate((Activity) getContext(), new UpdateChecker.UpdateCallback() {
            @Override
            public void update(boolean hasUpdate) {
                // A toast appears only when there is no update; showing the update itself is left
                // to UpdateChecker.
                if (!hasUpdate) {
                    ToastUtils.showShort("已经是最新版本");
                }
            }
        }));
        // 问题反馈
        mLayoutContractService.setOnClickListener(view -> showFeedBackDialog());
        // 联系方式
        mLayoutContact.setOnClickListener(view -> {
            // Checks that the context is present before starting the contact settings screen.
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), UserContactSettingActivity.class);
                getContext().startActivity(intent);
            }
        });
        // 设置界面
        mLayoutSetting.setOnClickListener(view -> {
            if (getContext() != null) {
                Intent intent = new Intent(getContext(), UserSettingActivity.class);
                getContext().startActivity(intent);
            }
        });
        // Casts the context to Activity, so this view must be created with an Activity context or
        // the click throws ClassCastException.
        mTextQrCode.setOnClickListener(view -> InviteDialog.showDialog((Activity) getContext(), false, 3));
    }

    /**
     * Builds a new dialog on each call. Its copy button puts the official account string on the
     * clipboard and closes the dialog.
     */
    public void showFeedBackDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.BaseDialogTheme);
        // Inflated with a null parent because the dialog supplies the window the content is set
        // into.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feed_back_wx, null);
        view.findViewById(R.id.copy_tv).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("content", AppContext.getApplication().getString(R.string.str_official_wechat)));
            ToastUtils.showShort("复制成功");
            // Dismisses the dialog only while it is still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Every in-app web page opens through this method, which passes the URL and the title-bar flag
     * as extras to BrowserActivity.
     */
    public void turnToH5Activity(String url, boolean showTitleBar) {
        getContext().startActivity(new Intent(getContext(), BrowserActivity.class).
                putExtra("extra_url", url).
                putExtra("needTitle", showTitleBar));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    /**
     * Re-reads the cached profile, fetches the account again, applies the game-center switch and
     * loads team progress each time the resumed event is received.
     */
    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        initData();
        requestAccountData();
        hideGameCenter();
        getTeamProgress();
    }

    /**
     * Sets the bar width and the two labels together, and only when the response and both labels
     * are present.
     */
    private void getTeamProgress() {
        UserApi.getTeamProgress(new HttpCallback<TeamProgress>() {
            @Override
            public void onSuccess(int code, TeamProgress teamProgress) {
                if (teamProgress != null && tvProgress != null && tvProgressCurrentDay != null) {
                    // The server value is a percentage, so it is scaled to a fraction; for example
                    // 45 becomes 0.45.
                    double progress = teamProgress.getProgress() * 0.01;
                    ViewGroup.LayoutParams layoutParams = vProgress.getLayoutParams();
                    // The bar width is that fraction of the track; with progressWidth 600 and
                    // progress 0.45 the bar is (int) 270.0 = 270 pixels.
                    layoutParams.width = (int) (progressWidth * progress);
                    vProgress.setLayoutParams(layoutParams);

                    // The label prints the raw percentage as given, for example 45.0 gives
                    // "45.0%". Only today's gain goes through mProgressFormat.
                    tvProgress.setText(teamProgress.getProgress() + "%");
                    tvProgressCurrentDay.setText("今日+" + mProgressFormat.format(teamProgress.getProgressCurrentDay()) + "%");
                }
            }

            // A failure leaves the bar and labels unchanged.
            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
