/*
 * Shows the coins earned while offline and pays them out either directly or doubled after a reward
 * video. The amount is fixed once in the constructor from the total income rate and the offline
 * time, capped at one day. Both payout paths add gold through GameDataManager, show a
 * ReceiveCoinDialog and dismiss this dialog. The page view start is reported on creation and the
 * page end from the dismiss listener.
 */
package rich;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.adPostion.NativeTemplateAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线收益弹窗
 */
public class OffLineDialog extends AdRewardDialog {

    /**
     * Computed once; both payout paths use it, and the video path doubles it.
     */
    private final double coinAmount;
    private final TextView collectButton;

    public OffLineDialog(Activity activity, int offlineSeconds) {
        super(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_off_line, null));
        this.adUnitId = NativeTemplateAd.GOLD_OFFLINE;
        this.rewardAdId = RewardVideoAd.REWARD_VIDEO_POS_OFFLINE;
        TextView tvCoinCount = findViewById(R.id.tvCoinCount);
        collectButton = findViewById(R.id.tvCommon);
        TextView tvHintVideoCount = findViewById(R.id.hintVideoCount);

        // 离线时长最多按一天计算
        int clampedSeconds = Math.min(offlineSeconds, 24 * 60 * 60);
        // Example: a totalIncome of 50 over 7200 offline seconds gives 50 × 0.1 × 7200 = 36000
        // coins. Any time above 86400 seconds counts as 86400.
        double totalIncome = CatIncomeCalculator.getTotalIncome();
        DebugLog.debug("TAG", "OffLineDialog: " + offlineSeconds + " totalIncome " + NumberFormatter.formatCompactShort(totalIncome));
        coinAmount = totalIncome * 0.1 * clampedSeconds;
        tvCoinCount.setText(NumberFormatter.formatCompactShort(coinAmount));
        // The remaining video count is the limit minus the count used so far, read once when the
        // dialog is built.
        tvHintVideoCount.setText("每天晚上20点重置视频次数（剩余"
                + (GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount()) + "次)");
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coins are paid only while closeEnabled is set; otherwise the tap only reports
                // the click.
                if (closeEnabled) {
                    GameDataManager.getInstance().addGold(coinAmount);
                    String coinText = NumberFormatter.formatCompact(coinAmount);
                    ReceiveCoinDialog dialog = new ReceiveCoinDialog(activity, coinText);
                    dialog.show();
                    OffLineDialog.this.dismiss();
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("button_type", "普通领取");
                } catch (JSONException e) {
                }
                XNSDK.getInstance().trickNiuClick("offline_profit_pop", "offline_profit_pop_click", "“离线收益”弹窗点击", jsonObject);
            }
        });

        XNSDK.getInstance().trickNiuPageStart("offline_profit_pop", "offline_profit_pop_view_page", "“离线收益”弹窗浏览");
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                XNSDK.getInstance().trickNiuPageEnd("offline_profit_pop", "offline_profit_pop_view_page", "“离线收益”弹窗浏览");
            }
        });
    }

    @Override
    protected void onCountdownEnd() {
        if (collectButton != null) {
            collectButton.setBackgroundResource(R.mipmap.img_btn_offline_left);
        }
    }

    @Override
    public void onRewardReady() {
        // After the base class handles the ready video, a "doubled collect" click is reported.
        super.onRewardReady();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("button_type", "翻倍领取");
        } catch (JSONException e) {
        }
        XNSDK.getInstance().trickNiuClick("offline_profit_pop", "offline_profit_pop_click", "“离线收益”弹窗点击", jsonObject);
    }

    @Override
    public void onRewardEarned() {
        try {
            // Doubled payout, so 36000 becomes 72000. Any exception is printed, and steps already
            // done are kept.
            double multipliedAmount = coinAmount * 2;
            GameDataManager.getInstance().addGold(multipliedAmount);
            String coinText = NumberFormatter.formatCompact(multipliedAmount);
            ReceiveCoinDialog dialog = new ReceiveCoinDialog(activity, coinText);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    OffLineDialog.this.dismiss();
                }
            });
            OffLineDialog.this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
