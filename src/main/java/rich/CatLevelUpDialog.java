/*
 * A level-up dialog for a cat that shows the new level, the cat's name and icon, how many levels
 * remain to 38, the average income and the remaining video count, and offers a reward video.
 * Earning the reward asks the server for a red packet tied to the level. On success it opens a
 * red-packet dialog and closes this one. At level 38 the reward ad id is cleared and the hint
 * becomes a plain acknowledgement.
 */
package rich;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.rich.adPostion.RewardVideoAd;

public class CatLevelUpDialog extends AdRewardDialog {

    /**
     * Kept for onRewardEarned, which sends it as text in the red-packet request.
     */
    int level;

    public CatLevelUpDialog(Activity context, int level, int type) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_flaunt, null);
        setContentView(view);
        this.level = level;
        // This is the default reward ad for the dialog; it is overwritten with null below when the
        // level is 38.
        rewardAdId = RewardVideoAd.REWARD_VIDEO_UPGRADE_RV;

        // An exception anywhere in this block skips the rest of the text setup. The dialog is
        // still built, and the reward-dialog flag below is still set.
        try {
            ImageView ivMaxCatImage = findViewById(R.id.ivMaxCatImage);
            ImageView ivHintIcon = findViewById(R.id.hintIcon);
            TextView tvHintText = findViewById(R.id.hintText);
            TextView tvLevelUp = findViewById(R.id.tvHint1);
            TextView tvHint = findViewById(R.id.tvLevelHint);
            TextView tvIncomeCount = findViewById(R.id.tvInCome);
            TextView tvHintVideoCount = findViewById(R.id.hintVideoCount);
            TextView tvMaxCatName = findViewById(R.id.tvCatName);

            //猫名称
            tvMaxCatName.setText(CatResources.getCatName(level, type));

            tvLevelUp.setText("恭喜升级成功 Lv." + level);

            //升级提示文字显示
            if (level == 38) {
                rewardAdId = null;
                tvHint.setText("个人努力100%必得分红猫");
                tvHintText.setText("知道了");
                ivHintIcon.setVisibility(View.GONE);
            } else {
                // Any level other than 38 shows 38 minus the level; for example, level 30 gives 8
                // levels to go.
                tvHint.setText("距离分红猫还有" + (38 - level) +"级");
            }

            //平均收益
            tvIncomeCount.setText("" + XNSDK.getInstance().getAverageIncome());

            //猫的图标
            ivMaxCatImage.setImageResource(CatResources.getCatIcon(level, type));

            // The subtraction runs before the string join because + and - associate left to right,
            // so a limit of 10 and a count of 3 give 7 remaining.
            tvHintVideoCount.setText("每天晚上20点重置视频次数（剩余" + (GameState.getInstance().getLimitCount() - GameState.getInstance().getCurrentCount() + "次)"));
        } catch (Exception e) {
        }


        // The reward-dialog flag is true only while this dialog is open; the dismiss listener
        // clears it.
        GameDataManager.getInstance().setRewardDialogOpen(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GameDataManager.getInstance().setRewardDialogOpen(false);
            }
        });

    }


    @Override
    public void onRewardEarned() {

        // The request sends type "6", an empty second argument and the level as text; the raw
        // callback casts its data to RedPaketBean.
        UserApi.receiveRedPacket("6", "", level + "", new HttpCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                handleRedPacket(code, (RedPaketBean) data);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                ToastUtils.toast(errMsg);
            }

            public void handleRedPacket(int code, RedPaketBean bean) {
                // A null bean leaves this dialog open. A non-null one shows the red-packet dialog
                // with type 2 and the received amount, then dismisses this dialog, which also
                // clears the reward-dialog flag through its dismiss listener.
                if (bean != null) {
                    RedPacketSuccessDialog redPacketSuccessDialog = new RedPacketSuccessDialog(activity, 2, bean.getReceiveAmount());
                    redPacketSuccessDialog.show();
                    redPacketSuccessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    CatLevelUpDialog.this.dismiss();
                }
            }
        });
    }
}
