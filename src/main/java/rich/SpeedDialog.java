/*
 * Speed-up offer that shows the remaining daily video count. Once the reward video pays out, it
 * closes itself and reports option 2. Its ad slots come from the speed-window constants, and
 * rewardEnabled is turned off in the constructor.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

public class SpeedDialog extends AdRewardDialog {
    OnChoiceListener listener;

    public SpeedDialog(Activity activity, OnChoiceListener choiceListener) {
        super(activity);
        this.listener = choiceListener;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_speed, null));
        this.adUnitId = NativeTemplateAd.SPEED_WINDOW;
        this.rewardAdId = RewardVideoAd.REWARD_VIDEO_POS_SPEED;
        this.rewardEnabled = false;
        TextView tvHintVideoCount = findViewById(R.id.hintVideoCount);
        // The remaining count is the limit minus the count used, read once at construction.
        tvHintVideoCount.setText("每天晚上20点重置视频次数（剩余"
                + (GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount()) + "次)");
    }

    @Override
    public void onRewardEarned() {
        // With no listener, the dialog stays open after the reward; with one, it dismisses first
        // and then reports option 2.
        if (listener != null) {
            SpeedDialog.this.dismiss();
            listener.onChoice(2);
        }
    }
}
