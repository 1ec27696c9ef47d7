/*
 * A free treasure-chest dialog that shows a coin amount and the remaining daily videos, with
 * native and reward-video ad ids set for the base class. The coin amount is the upgrade cost at
 * the level required for the player's highest cat level, capped at 33.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

public class FreeBoxDialog extends AdRewardDialog {

    public FreeBoxDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_free_box, null);
        setContentView(view);
        adUnitId = NativeTemplateAd.FREE_BOX;
        rewardAdId = RewardVideoAd.REWARD_VIDEO_POS_FREE_TREASURE_CHEST;

        int level = GameDataManager.getInstance().getMaxCarLevel();
        int levelRequirement = CatIncomeCalculator.getLevelRequirement(level);
        // The cap limits the offered amount to the upgrade cost of level 33, however high the
        // player's top cat is.
        if (levelRequirement > 33) {
            levelRequirement = 33;
        }
        double coins = CatIncomeCalculator.getUpgradeCost(levelRequirement);
        TextView tvCountText = findViewById(R.id.tvCoinCount);
        tvCountText.setText(NumberFormatter.formatCompact(coins));

        TextView tvHintVideoCount = findViewById(R.id.hintVideoCount);
        tvHintVideoCount.setText("每天晚上20点重置视频次数（剩余" + (GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount() + "次)"));
    }


}
