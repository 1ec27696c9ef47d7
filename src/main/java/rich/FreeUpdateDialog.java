/*
 * A full-screen, non-cancelable dialog that offers to raise a cat one level for free in exchange
 * for a reward video. It shows the current cat, the next-level cat and the coins saved. It tracks
 * a page-view start when built, and a close click plus a page end when dismissed. When the reward
 * is earned, the given cat's level rises by one in place, the listener gets choice 2 and the
 * dialog closes. Each show loads a banner into the base class's ad container.
 */
package rich;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.game.gamedata.CatInfoBean;
import com.quatatec.rich.XNSDK;
import com.lorvivia.sdk.ad.entity.AdInfo;
import com.lorvivia.sdk.ad.listener.AbsAdCallBack;
import com.quatatec.rich.adPostion.BannerAd;
import com.quatatec.rich.adPostion.RewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeUpdateDialog extends AdRewardDialog {

    /**
     * The cat shown and upgraded. The constructor reads its level, so it must be non-null there,
     * and onRewardEarned edits this same object.
     */
    CatInfoBean catInfo;
    OnChoiceListener listener;

    public FreeUpdateDialog(Activity context, CatInfoBean catInfo, OnChoiceListener listener) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_free_update, null);
        setContentView(view);
        this.catInfo = catInfo;
        this.listener = listener;
        int level = catInfo.getCarLevel();
        adaptWindow = false;
        rewardAdId = RewardVideoAd.REWARD_VIDEO_JUMP_LEVEL_RV;

        Window dialogWindow = getWindow();
        // A transparent background lets the full-screen layout draw without the default dialog
        // frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);

        // Neither the back key nor an outside tap closes it, so it closes only through a dismiss
        // call.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        // At levels 5 and below or 37 and above, dismiss() is called and the preview views keep
        // their layout defaults. The tracking and the reward-dialog flag below still run.
        if (level <= 5 || level >= 37) {
            dismiss();

        } else {
            try {
                ImageView ivMaxCatImage = findViewById(R.id.ivMaxCatImage);
                TextView tvCatName = findViewById(R.id.tvCatName);
                ImageView ivFreeCatImage = findViewById(R.id.ivFreeCatImage);
                TextView tvFreeCatName = findViewById(R.id.tvFreeCatName);
                TextView tvFreeCount = findViewById(R.id.tvFreeCount);

                ivMaxCatImage.setImageResource(CatResources.getCatIcon(level, 0));
                tvCatName.setText("Lv." + level + " " + CatResources.getCatName(level, 0));

                // The next-level preview uses level + 1 with the same type 0 used for the current
                // cat.
                ivFreeCatImage.setImageResource(CatResources.getCatIcon(level + 1, 0));
                tvFreeCatName.setText("Lv." + (level + 1) + " " + CatResources.getCatName(level + 1, 0));

                // The coins saved are 32 times the upgrade cost four levels below; for example, a
                // level-10 cat shows getUpgradeCost(6) * 32.
                double upgradeCost = CatIncomeCalculator.getUpgradeCost(level - 4);

                tvFreeCount.setText("节省" + NumberFormatter.formatCompact(upgradeCost * 32) + "金币");
            } catch (Exception e) {

            }
        }

        // This page-view start pairs with the page end in the dismiss listener, which also clears
        // the reward-dialog flag.
        XNSDK.getInstance().trickNiuPageStart("skip_synthesis_pop", "skip_synthesis_pop_view_page", "跳级合成弹窗浏览");
        GameDataManager.getInstance().setRewardDialogOpen(true);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("button_type", "关闭");
                } catch (JSONException e) {
                }
                XNSDK.getInstance().trickNiuClick("skip_synthesis_pop", "skip_synthesis_pop_click", "“跳级合成弹窗”按钮点击", jsonObject);
                XNSDK.getInstance().trickNiuPageEnd("skip_synthesis_pop", "skip_synthesis_pop_view_page", "跳级合成弹窗浏览");
                GameDataManager.getInstance().setRewardDialogOpen(false);
            }
        });


    }


    @Override
    public void onRewardEarned() {
        if (catInfo != null) {
            // The level is raised on the passed object only; nothing in this method saves game
            // data.
            catInfo.setCarLevel(catInfo.getCarLevel() + 1);
            if (listener != null) {
                listener.onChoice(2);
            }
            dismiss();
        }
    }

    @Override
    public void onRewardReady() {
        // The base handling runs first, then a watch-video click is recorded under the same event
        // names the dismiss listener uses for close.
        super.onRewardReady();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("button_type", "观看视频");
        } catch (JSONException e) {
        }
        XNSDK.getInstance().trickNiuClick("skip_synthesis_pop", "skip_synthesis_pop_click", "“跳级合成弹窗”按钮点击", jsonObject);
    }

    @Override
    public void show() {
        // Each call to show requests a new banner, after the window is shown.
        super.show();
        XNSDK.getInstance().loadMidasBannerAd(activity,BannerAd.BANNER_JUMP_LEVEL,adContainer,new AbsAdCallBack(){
            @Override
            public void onReadyToShow(AdInfo adInfo) {
                super.onReadyToShow(adInfo);

            }
        });

    }
}
