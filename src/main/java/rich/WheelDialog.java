/*
 * Prize wheel dialog that allows five spins, counted by GameDataManager's turnplate times. After
 * three spins the hint icon shows, and each later click first loads a reward video whose
 * onRewardEarned callback starts the spin. spinWheel bumps the count, picks a prize tier at random
 * and maps it to an angle. rotateWheel animates to that angle and, when it ends, pays gold for the
 * tier and shows the receive dialog. The spinning flag blocks clicks while the wheel turns.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.adPostion.RewardVideoAd;

import java.util.Random;

public class WheelDialog extends AdRewardDialog {

    private final ImageView wheelView;
    private final ImageView hintIcon;
    private final TextView countHintView;
    private final TextView receiveButton;
    Random random = new Random();
    /**
     * Total degrees for the spin, whole turns included.
     */
    int targetAngle = 0;
    /**
     * Set by spinWheel and read when the animation ends to size the reward.
     */
    int prizeTier = 1;
    boolean spinning;

    public WheelDialog(Activity activity) {
        super(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_turnplate, null));
        wheelView = findViewById(R.id.ivTurnplate_info);
        hintIcon = findViewById(R.id.hintIcon);
        countHintView = findViewById(R.id.tvCountHint);
        receiveButton = findViewById(R.id.tvReceive);
        refreshHint();
        rewardAdId = RewardVideoAd.REWARD_VIDEO_POS_TURNTABLE;
        rewardEnabled = false;
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (spinning) {
                    return;
                }
                // At five or more uses the click does nothing.
                if (GameDataManager.getInstance().getTurnplateTimes() >= 5) {
                    return;
                }
                if (hintIcon != null && hintIcon.getVisibility() == View.VISIBLE) {
                    loadRewardVideo();
                } else {
                    spinWheel();
                }
            }
        });
    }

    @Override
    public void onRewardEarned() {
        spinWheel();
    }


    private void spinWheel() {
        int times = GameDataManager.getInstance().getTurnplateTimes();
        // The use is counted as the spin starts, before any reward is paid.
        GameDataManager.getInstance().setTurnplateTimes(times + 1);
        refreshHint();
        // roll is 0 to 99. Tier 4 covers 0–4 (5%), tier 3 covers 5–19 (15%), tier 2 covers 20–45
        // (26%) and tier 1 covers 46–99 (54%).
        int roll = random.nextInt(100);
        if (roll < 5) {
            prizeTier = 4;
            DebugLog.debug("转盘", "海量金币");
        } else if (roll < 20) {
            prizeTier = 3;
            DebugLog.debug("转盘", "大量金币");
        } else if (roll >= 20 && roll <= 45) {
            prizeTier = 2;
            DebugLog.debug("转盘", "中量金币");
        } else {
            prizeTier = 1;
            DebugLog.debug("转盘", "少量金币");

        }

        // 转3-7
        int rotateTimes = random.nextInt(5) + 3;
        // 抖动
        int jitter = random.nextInt(22) - 11;
        // Base angles 360, 135, 90 and 45 place the wheel on the tier's segment, with jitter from
        // -11 to 10 degrees. Tier 2 with 4 turns and jitter -3 gives 135 - 3 + 1440 = 1572
        // degrees.
        if (prizeTier == 1) {
            setTargetAngle(360 + jitter + rotateTimes * 360);
        } else if (prizeTier == 2) {
            setTargetAngle(135 + jitter + rotateTimes * 360);
        } else if (prizeTier == 3) {
            setTargetAngle(90 + jitter + rotateTimes * 360);
        } else if (prizeTier == 4) {
            setTargetAngle(45 + jitter + rotateTimes * 360);
        }
    }

    /**
     * At 5 uses it shows the done message and greys the button. At 3 or 4 it shows the remaining
     * count and the hint icon that routes the next click through a video. Below 3 it shows only
     * the count.
     */
    private void refreshHint() {
        int times = GameDataManager.getInstance().getTurnplateTimes();
        if (times >= 5) {
            if (countHintView != null) {
                countHintView.setText("今日次数已用完，明日再来哦~");
            }

            if (receiveButton != null) {
                receiveButton.setBackgroundResource(R.mipmap.icon_dialog_btn_bg_un_click);
            }
        } else if (times >= 3) {
            if (countHintView != null) {
                countHintView.setText("剩余次数 X" + (5 - times));
            }

            if (hintIcon != null) {
                hintIcon.setVisibility(View.VISIBLE);
            }

        } else {
            if (countHintView != null) {
                countHintView.setText("剩余次数 X" + (5 - times));
            }
        }
    }

    public void setTargetAngle(int targetAngle) {
        this.targetAngle = targetAngle;
        rotateWheel();

    }

    public void rotateWheel() {
        if (wheelView == null) return;
        // Each whole turn in the angle adds 600 ms, so 1572 / 360 = 4 gives 2400 ms. Tier 1's
        // extra 360 adds one more turn for the same rotateTimes.
        int rotateTimes = targetAngle / 360;
        RotateAnimation rotateAnimation = new RotateAnimation(
                0,
                targetAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(rotateTimes * 600);// 每圈600毫秒
        // Fill-after keeps the wheel at its final angle. The next spin still starts from 0
        // degrees.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        wheelView.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                spinning = true;
                if (receiveButton != null) {
                    receiveButton.setBackgroundResource(R.mipmap.icon_dialog_btn_bg_un_click);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                spinning = false;
                // The button background is restored only while spins remain, and from the third
                // use on the hint icon is shown as well. At five the greyed background set at
                // start stays.
                int times = GameDataManager.getInstance().getTurnplateTimes();
                if (receiveButton != null && times < 3) {
                    receiveButton.setBackgroundResource(R.mipmap.icon_dialog_btn_bg);
                } else if (receiveButton != null && times < 5){
                    hintIcon.setVisibility(View.VISIBLE);
                    receiveButton.setBackgroundResource(R.mipmap.icon_dialog_btn_bg);
                }
                // 领金币
                try {
                    double gold = CatIncomeCalculator.getRewardByTier(prizeTier);
                    GameDataManager.getInstance().addGold(gold);
                    String formatted = NumberFormatter.formatCompact(gold);
                    new ReceiveCoinDialog(activity,formatted).show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

}
