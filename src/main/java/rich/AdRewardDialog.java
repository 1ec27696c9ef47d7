/*
 * Shows a reward dialog that sizes its window, loads a native template ad into a container on its
 * first pre-draw, and runs a close-button countdown whenever a native ad unit is set. The get
 * button starts a rewarded video, whose callbacks reach the overridable hooks through dialogRef.
 * onRewardEarned credits coins derived from the highest level reached, opens a ReceiveCoinDialog
 * and dismisses this dialog. Views are looked up inside show(), so the content layout must be set
 * before show() is called. closeEnabled is shared by the countdown handler, the close listener and
 * onGetButtonClick, and dismiss() stops any pending countdown.
 */
package rich;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.listener.OnThrottleClickListener;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.lorvivia.sdk.R;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;

public class AdRewardDialog extends Dialog {

    Activity activity;
    /**
     * Gates whether a close or get tap dismisses; show() sets it false while the countdown runs,
     * and the handler sets it back to true at the end.
     */
    boolean closeEnabled = true;
    /**
     * When false, onRewardEarned returns before crediting any coins.
     */
    boolean rewardEnabled = true;
    /**
     * When true, show() gives the window a transparent background and a reduced width, and makes
     * the dialog non-cancelable.
     */
    boolean adaptWindow = true;
    /**
     * Rewarded video unit id; if empty, the get button only dismisses, and only when closeEnabled
     * is true.
     */
    String rewardAdId;
    /**
     * Native template unit id; a non-empty value starts both the ad load and the close countdown
     * in show().
     */
    String adUnitId;
    ImageView closeButton;
    View adGif;

    ViewGroup adContainer;
    private LoadingDialog loadingDialog;
    /**
     * Self reference that the rewarded video callbacks use to reach the hook methods.
     */
    AdRewardDialog dialogRef;
    /**
     * Main-looper handler that drives the countdown; it is null when no countdown was started and
     * after dismiss().
     */
    Handler countdownHandler = null;
    private View getButton;

    public AdRewardDialog(Activity activity) {
        super(activity, android.R.style.Theme_Material_Dialog_NoActionBar);
        this.activity = activity;
        dialogRef = this;
    }

    @Override
    public void show() {
        if (adaptWindow) {
            Window dialogWindow = getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // The dialog takes the full screen width less 64 dp, and its height follows the
            // content.
            params.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 64);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        // These lookups return null when the layout lacks an id; the ad setup and the get-button
        // setup are then skipped.
        adContainer = findViewById(R.id.ad_container);
        closeButton = findViewById(com.quatatec.fenghongmao.R.id.ivClose);
        adGif = findViewById(com.quatatec.fenghongmao.R.id.adGif);
        getButton = findViewById(com.quatatec.fenghongmao.R.id.getButton);

        if (adContainer != null && !TextUtils.isEmpty(adUnitId)) {
            adContainer.setVisibility(View.VISIBLE);
            // The load waits for the first pre-draw, so the container is attached and measured
            // before the SDK fills it.
            adContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (adContainer == null) return false;
                    // The listener removes itself first, so the ad loads only once even if more
                    // draw passes follow.
                    adContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (activity == null || !(activity instanceof Activity))
                        return false;


                    XNSDK.getInstance().loadMidasNativeTemplate(activity, adUnitId, adContainer, new AbsAdCallBack() {
                        @Override
                        public void onShowError(int code, String msg) {
                            // Only error code 500 hides the container and the gif, so an empty ad
                            // frame is not left on screen; other codes change nothing.
                            if (code == 500) {
                                if (adContainer != null)
                                    adContainer.setVisibility(View.GONE);
                                if (adGif != null)
                                    adGif.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAdShow(AdInfo adInfo) {
                            super.onAdShow(adInfo);

                            if (adGif != null)
                                adGif.setVisibility(View.VISIBLE);
                            if (adContainer != null) {
                                // Once an ad is shown, the container gets a white background with
                                // 12 dp rounded corners.
                                adContainer.setBackground(RoundRectFactory.createRoundedDrawable("#ffffffff", ScreenUtils.dp2px(AppContext.getApplication(), 12)));
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onReadyToShow(AdInfo adInfo) {

                        }
                    });

                    return false;
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new OnThrottleClickListener() {
                @Override
                public void onThrottleClick(View v) {
                    // A tap dismisses only after the countdown has finished, but onCloseClick
                    // still runs on every tap, including taps during the countdown.
                    if (closeEnabled) {
                        dismiss();
                    }
                    onCloseClick();
                }
            });
        }

        if (!TextUtils.isEmpty(adUnitId)) {
            // Countdown trace: image 03 is shown at once; message 1 after 1 s shows 02 and sets
            // countdown to 2; message 2 shows 01 at 2 s (countdown 1) and again at 3 s (countdown
            // 0); at 4 s the next message 2 swaps in the close icon, enables closing and calls
            // onCountdownEnd.
            closeButton.setImageResource(com.quatatec.fenghongmao.R.mipmap.icon_count_down_time_03);
            closeButton.setPadding(ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10));
            closeEnabled = false;
            // 关闭按钮倒计时结束前不可关闭
            countdownHandler = new Handler(Looper.getMainLooper()) {
                // This start value is never read, because the first message 1 overwrites it with 2
                // before any comparison.
                int countdown = 3;

                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        countdown = 2;
                        closeButton.setImageResource(com.quatatec.fenghongmao.R.mipmap.icon_count_down_time_02);
                        closeButton.setPadding(ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10));
                        sendEmptyMessageDelayed(2, 1000);
                    } else if (countdown > 0) {
                        closeButton.setImageResource(com.quatatec.fenghongmao.R.mipmap.icon_count_down_time_01);
                        closeButton.setPadding(ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10), ScreenUtils.dp2px(AppContext.getApplication(), 10));
                        --countdown;
                        sendEmptyMessageDelayed(2, 1000);
                    } else if (countdown == 0) {
                        closeEnabled = true;
                        closeButton.setImageResource(com.quatatec.fenghongmao.R.mipmap.icon_game_close_dialog);
                        // The close icon gets 13 dp padding instead of the 10 dp used for the
                        // countdown images.
                        closeButton.setPadding(ScreenUtils.dp2px(AppContext.getApplication(), 13), ScreenUtils.dp2px(AppContext.getApplication(), 13), ScreenUtils.dp2px(AppContext.getApplication(), 13), ScreenUtils.dp2px(AppContext.getApplication(), 13));

                        onCountdownEnd();
                    }
                }
            };

            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }


        if (getButton != null) {
            getButton.setOnClickListener(new OnThrottleClickListener() {
                @Override
                public void onThrottleClick(View v) {
                    onGetButtonClick();
                }
            });
        }

        // The base show() runs last, after sizing, listeners and the countdown are set up.
        super.show();
    }

    /**
     * With a reward unit set, this loads the video; without one, it behaves like a close tap that
     * respects the countdown.
     */
    protected void onGetButtonClick() {
        if (!TextUtils.isEmpty(rewardAdId)) {
            if (activity instanceof Activity) {
                loadRewardVideo();
            }
        } else {
            if (closeEnabled) {
                dismiss();
            }
        }
    }

    protected void onCloseClick() {

    }

    protected void onCountdownEnd() {

    }

    protected void loadRewardVideo() {
        // The loading dialog is created once and reused on later taps; it is dismissed on ready,
        // on ad error and on show error, but not by the completion or reward events.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        XNSDK.getInstance().loadMidasRewardVideo(activity, rewardAdId, new AbsAdCallBack() {
            @Override
            public void onReadyToShow(AdInfo adInfo) {
                if (dialogRef != null) {
                    dialogRef.onRewardReady();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onAdError(AdInfo adInfo, int errorCode, String message) {
                if (dialogRef != null) {
                    dialogRef.onRewardError();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onShowError(int code, String msg) {
                if (dialogRef != null) {
                    dialogRef.showErrorToast(code, msg);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onAdVideoComplete(AdInfo adInfo) {
                if (dialogRef != null) {
                    dialogRef.onVideoFinished();
                }
            }

            @Override
            public void onVideoRewardEvent(AdInfo adInfo) {
                if (dialogRef != null) {
                    dialogRef.onRewardEarned();
                }
            }
        });
    }

    /**
     * Code 500 shows the SDK message; code 20005 shows a fixed "video playback failed" text; any
     * other code shows nothing.
     */
    private void showErrorToast(int code, String msg) {
        if (code == 500) {
            ToastUtils.toast(msg);
        } else if (code == 20005) {
            ToastUtils.toast("视频播放失败");
        }
    }

    @Override
    public void dismiss() {
        if (countdownHandler != null) {
            // Pending countdown messages are dropped so the handler does not touch the close
            // button after the dialog is gone; setting the handler to null makes a second dismiss
            // skip this step.
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        super.dismiss();

    }

    public void onVideoFinished() {

    }

    public void onRewardReady() {

    }

    public void onRewardError() {

    }

    /**
     * Credits gold for watching a video. The reward level comes from the highest level reached and
     * is capped at 33; the coins for that level are added, then shown in compact form in a
     * ReceiveCoinDialog.
     */
    public void onRewardEarned() {
        if (!rewardEnabled) return;

        try {
            int maxLevel = GameDataManager.getInstance().getMaxCarLevel();
            int level = CatIncomeCalculator.getRewardLevel(maxLevel);
            if(level>33){
                level = 33;
            }
            double rewardCoins = CatIncomeCalculator.getRewardCoins(level);

            GameDataManager.getInstance().addGold(rewardCoins);
            String coinText = NumberFormatter.formatCompact(rewardCoins);

            ReceiveCoinDialog receiveCoinDialog = new ReceiveCoinDialog(activity, coinText, new OnChoiceListener() {
                @Override
                public void onChoice(int choice) {
                    if (choice == 1) {
                        // A choice of 1 in the coin dialog dismisses this dialog.
                        AdRewardDialog.this.dismiss();
                    }
                }
            });
            receiveCoinDialog.show();

            // This dialog is dismissed right after the coin dialog opens.
            AdRewardDialog.this.dismiss();


        } catch (Exception e) {
            // Any exception only prints its trace, and it stops the remaining steps, so gold may
            // already have been added when the coin dialog fails to appear.
            e.printStackTrace();
        }
    }
}
