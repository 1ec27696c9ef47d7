/*
 * Offers coins when the player is short of gold, showing a reward amount with a plus sign and the
 * remaining daily videos, with native and reward ad ids set for the base class. The amount follows
 * the same rule as the free chest: the upgrade cost at the required level, capped at 33.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

public class GoldShortageDialog extends AdRewardDialog {

    public GoldShortageDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_gold_shortage, null);
        setContentView(view);
        adUnitId = NativeTemplateAd.GOLD_SHORTAGE;
        rewardAdId = RewardVideoAd.REWARD_VIDEO_POS_GOLD_SHORTAGE;

        TextView tvCountText = findViewById(R.id.tvCoinCount);
        // If computing the amount fails, the coin text keeps its layout default while the dialog
        // still builds.
        try {
            int level = GameDataManager.getInstance().getMaxCarLevel();
            int levelRequirement = CatIncomeCalculator.getLevelRequirement(level);
            if (levelRequirement > 33) {
                levelRequirement = 33;
            }
            double coins = CatIncomeCalculator.getUpgradeCost(levelRequirement);
            tvCountText.setText("+" + NumberFormatter.formatCompact(coins));
        } catch (Exception e) {
        }


        TextView tvHintVideoCount = findViewById(R.id.hintVideoCount);
        tvHintVideoCount.setText("每天晚上20点重置视频次数（剩余" + (GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount() + "次)"));
    }


}
