/*
 * Draws one slot of the cat grid: a cat icon with its level number when the bound CatInfoBean has
 * a level above zero, otherwise a pulsing bubble that opens a red-packet dialog. bind() decides
 * which of the two layouts is visible and consumes the bean's one-shot newCat and jumpCat flags;
 * the jumping field blocks rebinds until the shake animation ends. A tap on a cat runs
 * showCoinReward, which plays a press scale and a floating coin label. A bubble click opens a
 * dialog that either clears the slot or requests a red packet; on success the slot is cleared
 * through GameDataManager and saved. The animations are built lazily on first use and then reused.
 */
package com.quatatec.myapplication.game.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.myapplication.R;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rich.GameAnimations;
import rich.AppContext;
import rich.CatIncomeCalculator;
import rich.CatResources;
import rich.DebugLog;
import rich.GameDataManager;
import rich.NumberFormatter;
import rich.OnChoiceListener;
import rich.RedPacketDialog;
import rich.RedPacketSuccessDialog;
import rich.ScreenUtils;
import rich.SimpleAnimationListener;
import rich.UserApi;

/**
 * 猫咪视图控件 / Cat widget
 * 具体猫种类由 {@link CatResources} 控制 / Cat type controlled by {@link CatResources}
 * 具体业务逻辑由 CatInfoBean 控制 / Business logic controlled by CatInfoBean
 */
public class CatWidget extends FrameLayout {
    /**
     * 是否正在缩放/Is currently scaling animation
     */
    boolean scaling = false;
    /**
     * 金币飘起动画 / Coin float animator
     */
    ObjectAnimator bubbleAnimator;
    /**
     * 位置索引 / Position index
     */
    int position;
    /**
     * 根视图 / Root view
     */
    private View contentView;
    /**
     * 猫咪容器 / Cat container
     */
    private ViewGroup catLayout;
    /**
     * Shown only when the slot has no cat; bind keeps it and catLayout mutually exclusive.
     */
    private ViewGroup bubbleLayout;
    private ImageView catIcon;
    private TextView numberText;
    private View coinLayout;
    private TextView coinCountText;
    private ImageView bubbleImage;

    /**
     * 猫咪数据 / Cat data
     */
    CatInfoBean catInfo;
    /**
     * 上次点击时间 / Last click timestamp
     */
    long lastClickTime;
    /**
     * 跳动状态 / Jumping state
     */
    boolean jumping;
    /**
     * 按压动画 / Press animation
     */
    Animation pressAnimation;
    /**
     * 脉冲动画 / Pulse animation
     */
    Animation pulseAnimation;

    /**
     * 随机数生成器 / Random generator
     */
    Random random = new Random();

    /**
     * 当前Activity / Current activity
     */
    Activity activity;

    /**
     * 构造函数 / Constructor
     *
     * @param activity 关联的Activity / Associated activity
     */
    public CatWidget(final Activity activity) {
        // The Activity is kept as the owner of the red-packet dialogs opened later.
        super(activity);
        this.activity = activity;
        initViews(activity);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to the widget, so contentView is the
        // widget itself and the lookups below search its children.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_cat, this);
        catLayout = contentView.findViewById(R.id.catLayout);
        bubbleLayout = contentView.findViewById(R.id.bubbleLayout);
        catIcon = contentView.findViewById(R.id.catIcon);
        numberText = contentView.findViewById(R.id.tvNumber);
        coinLayout = contentView.findViewById(R.id.llCoinLayout);
        coinCountText = contentView.findViewById(R.id.tvCoinCount);
        bubbleImage = contentView.findViewById(R.id.bubbleImage);
    }

    /**
     * 绑定猫咪数据 / Bind cat data
     *
     * @param catInfo  猫咪数据 / Cat data
     * @param position 位置索引 / Position index
     */
    public void bind(final CatInfoBean catInfo, int position) {
        // Stored before any early return, so cleanCat and showCoinReward act on the latest slot
        // even when rendering is skipped.
        this.catInfo = catInfo;
        this.position = position;

        if (catInfo.getCarLevel() > 0) {
            // While shaking, the animation listener sets the final icon, so this return also skips
            // the visibility changes and the setVisibility call at the end of bind.
            if (jumping) {
                // 如果在跳动就暂不设置等级图标，等动画结束后再设置 / Don't set icon while jumping
                return;
            }

            // 有猫 / Cat present
            catLayout.setVisibility(VISIBLE);
            bubbleLayout.setVisibility(GONE);
            catIcon.setImageResource(CatResources.getCatIcon(catInfo.getCarLevel(), catInfo.getTopCarType()));
            numberText.setText(String.valueOf(catInfo.getCarLevel()));

            // A touched cat is dimmed to half alpha, and the newCat and jumpCat flags stay set
            // until a later bind without touching.
            if (catInfo.touching) {
                // 手指触摸猫咪 / Touch cat
                catIcon.setAlpha(0.5f);
            } else {
                catIcon.setAlpha(1f);

                // The flag is cleared before animating, so a repeated bind does not replay the
                // pop.
                if (catInfo.newCat) {
                    // 猫咪刚生产, 执行弹出动画 / New cat animation
                    catInfo.newCat = false;
                    GameAnimations.bounceScale(catIcon);
                }

                if (catInfo.jumpCat) {
                    catInfo.jumpCat = false;
                    jumping = true;

                    // 猫咪在跳动 / Cat jumping
                    catIcon.setImageResource(CatResources.getCatIcon(catInfo.getCarLevel() - 1, catInfo.getTopCarType()));

                    GameAnimations.shake(catIcon, catInfo.getCarLevel(), new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The listener reads the bean captured when the shake started, not
                            // whatever is bound afterwards.
                            jumping = false;

                            // 动画结束后需要设置图标 / Set icon after animation ends
                            catIcon.setImageResource(CatResources.getCatIcon(catInfo.getCarLevel(), catInfo.getTopCarType()));
                        }
                    });
                }
            }

            // 停止猫气泡的移动 / Stop bubble animation
            GameAnimations.clearAnimationAt(bubbleImage, position);
        } else {
            // 没有猫 / No cat present
            catLayout.setVisibility(GONE);

            bubbleLayout.setVisibility(VISIBLE);
            // For an empty slot the level is zero or below, so CatResources.getCatIcon picks the
            // bubble artwork.
            bubbleImage.setImageResource(CatResources.getCatIcon(catInfo.getCarLevel(), catInfo.getTopCarType()));

            requestLayout();
            // startPulse avoids restarting a pulse that is already running, so repeated binds keep
            // one smooth animation.
            startPulse(bubbleImage, position);
        }

        // Reached on both branches unless the jumping check returned early.
        setVisibility(VISIBLE);
    }

    /**
     * 显示动画金币 / Display floating coin animation
     */
    public void showCoinReward() {
        // Called before any bind, there is no data to reward.
        if (catInfo == null) {
            return;
        }
        // Only levels 1 to 37 give a coin popup; for example, level 10 shows "+" and the compact
        // form of CatIncomeCalculator.getBaseIncome(10).
        if (catInfo.getCarLevel() > 0 && catInfo.getCarLevel() < 38) {
            // 显示金额 / Display amount
            coinCountText.setText("+" + NumberFormatter.formatCompactShort(CatIncomeCalculator.getBaseIncome(catInfo.getCarLevel())));

            // 点击猫咪时缩放动画 / Scale animation when tapped
            playScaleAnimation(catIcon);
            // 飘起金币 / Float up coins
            floatUpAndHide(coinLayout);
        }
    }

    /**
     * 点击猫咪时的缩放动画 / Scale animation when tapped
     *
     * @param view 目标视图 / Target view
     */
    public void playScaleAnimation(View view) {
        // Built once and reused for every tap: it scales from 1.0 to 1.2 around the view's centre
        // over 300 ms.
        if (pressAnimation == null) {
            pressAnimation = new ScaleAnimation(
                    1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            pressAnimation.setRepeatMode(Animation.REVERSE);
            pressAnimation.setDuration(300);
            pressAnimation.setInterpolator(new DecelerateInterpolator());
        }
        view.startAnimation(pressAnimation);
    }

    /**
     * 飘起后隐藏 / Float up and hide animation
     *
     * @param view 目标视图 / Target view
     */
    public void floatUpAndHide(final View view) {
        view.setVisibility(VISIBLE);
        if (bubbleAnimator == null) {
            // The animator is tied to the view passed on the first call, and later calls reuse it
            // whatever view they pass. Its target is 40 dp upward, converted to pixels.
            bubbleAnimator = ObjectAnimator.ofFloat(view, "translationY", -ScreenUtils.dpToPx(AppContext.getApplication(), 40f));
            bubbleAnimator.setDuration(800);
            bubbleAnimator.setRepeatCount(0);
            bubbleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the coin label again once the float finishes.
                    if (view != null)
                        view.setVisibility(INVISIBLE);
                }
            });
        }
        // A tap during the 800 ms float does not restart it; only the amount text is refreshed.
        if (bubbleAnimator != null && !bubbleAnimator.isRunning()) {
            bubbleAnimator.start();
        }
    }

    /**
     * 气泡红包点击 / Bubble red packet click
     */
    public void onBubbleClick(int position) {
        // A one-second debounce on the monotonic clock: a click at 5000 ms is accepted, one at
        // 5600 ms is ignored, and one at 6100 ms is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            XNSDK.getInstance().trickNiuClick("home_page", "bubble_red_envelopes_click", "“气泡红包”按钮点击");
            DebugLog.debug("TAG", "爆炸: ");
            RedPacketDialog redPacketDialog = new RedPacketDialog(activity, 0, 2, new OnChoiceListener() {
                @Override
                public void onChoice(int action) {
                    // Action 1 clears the slot without any request, action 2 asks the server for a
                    // red packet, and any other action does nothing.
                    if (action == 1) {
                        cleanCat();
                    } else if (action == 2) {
                        requestRedPacket();
                    }
                }
            });
            redPacketDialog.show();
        }
    }

    private void requestRedPacket() {
        UserApi.receiveRedPacket("5", "", "", new HttpCallback() {
            @Override
            public void onSuccess(int code, Object bean) {
                // The response bean is cast to RedPaketBean before handling.
                handleReceive(code, (RedPaketBean) bean);
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure only the server message is shown, and the bubble stays in the slot.
                ToastUtils.toast(message);
            }

            public void handleReceive(int code, RedPaketBean bean) {
                // A null bean leaves the slot untouched and shows no dialog.
                if (bean != null) {
                    RedPacketSuccessDialog redPacketSuccessDialog = new RedPacketSuccessDialog(activity, 2, bean.getReceiveAmount());
                    redPacketSuccessDialog.show();
                    // The slot is cleared only after a successful receive, and it happens right
                    // after the success dialog opens.
                    cleanCat();
                    JSONObject jsonObject = new JSONObject();
                    // JSONObject.put declares a checked JSONException, so the tracking event is
                    // sent even if the amount cannot be added.
                    try {
                        jsonObject.put("money", bean.getReceiveAmount());
                    } catch (JSONException e) {
                        // 忽略埋点参数错误 / Ignore tracking parameter errors
                    }
                    XNSDK.getInstance().trickNiuClick("bubble_red_envelopes_pop", "bubble_red_envelopes_pop_click", "“气泡红包弹窗”按钮点击", jsonObject);
                }
            }
        });
    }

    /**
     * 开始脉冲动画 / Start pulse animation
     *
     * @param view     目标视图 / Target view
     * @param position 位置索引 / Position index
     */
    public void startPulse(View view, int position) {
        if (pulseAnimation == null) {
            // Width stays at 1.0 and height goes from 1.0 to 1.2, reversing every second without
            // end, so the bubble stretches vertically and back.
            pulseAnimation = new ScaleAnimation(
                    1.0f, 1.0f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            pulseAnimation.setDuration(1000);
            pulseAnimation.setInterpolator(new LinearInterpolator());
            pulseAnimation.setFillAfter(false);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
            pulseAnimation.setRepeatMode(Animation.REVERSE); // 平滑扩大缩小过程 / Smooth scaling effect
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // scaling tracks whether the shared pulse animation is currently running.
                    scaling = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scaling = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // While a pulse runs, it is restarted only if this view has lost its animation, so every
        // bind does not reset the pulse.
        if (!scaling) {
            view.startAnimation(pulseAnimation);
        } else {
            if (view.getAnimation() == null) {
                view.startAnimation(pulseAnimation);
            }
        }
    }

    /**
     * 清除猫数据 / Clear cat data
     */
    private void cleanCat() {
        // position indexes the GameDataManager cat array, and a null entry makes the call do
        // nothing.
        if (GameDataManager.getInstance().getCats()[position] != null) {
            // The data is cleaned first, then the bubble animation is stopped, the parent is
            // relaid out and the state is saved, so the stored state matches the cleared slot.
            GameDataManager.getInstance().getCats()[position].clean();
            GameAnimations.clearAnimationAt(bubbleImage, position);

            // The parent is null when the widget is detached.
            if (getParent() != null) {
                getParent().requestLayout();
            }

            GameDataManager.getInstance().save();
        }
    }

}
