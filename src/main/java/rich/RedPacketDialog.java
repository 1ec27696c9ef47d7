/*
 * Red packet prompt shared by four kinds chosen by type: 1 is the level packet, 2 the bubble
 * packet, and 3 and 4 are packets requested from the server. The type decides the texts and image,
 * what the open button does, how closing works and which page events are reported. Results reach
 * the listener as option 2 for a claim and option 1 for a type 2 close. Only type 1 sets the
 * reward-dialog-open flag, but the dismiss listener clears it for every type.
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

public class RedPacketDialog extends AdRewardDialog {
    OnChoiceListener listener;
    /**
     * Kept for onCloseClick, which runs after construction.
     */
    int type;

    public RedPacketDialog(final Activity activity, final int redPackValue, int type, OnChoiceListener choiceListener) {
        super(activity);
        this.listener = choiceListener;
        // Only bubble packets change the reward video slot; other types keep the base class value.
        if (type == 2) {
            this.rewardAdId = RewardVideoAd.REWARD_VIDEO_BUBBLE;
        }
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_level_red_package_get, null));
        this.type = type;
        // Types 3 and 4 close through WaiverDialog, so their close button does not dismiss them.
        closeEnabled = type != 3 && type != 4;
        ImageView ivHongbao = findViewById(R.id.ivHongbao);
        ImageView ivOpen = findViewById(R.id.ivOpen);
        TextView tvTitle1 = findViewById(R.id.tvTitle1);
        TextView tvTitle2 = findViewById(R.id.tvTitle2);
        if (type == 1) {
            tvTitle1.setText("恭喜发财，大吉大利");
            tvTitle2.setText("合成" + redPackValue + "级猫获得");
            ivHongbao.setImageResource(R.mipmap.img_game_red_package_gb);
            XNSDK.getInstance().trickNiuPageStart("level_red_envelopes_pop",
                    "level_red_envelopes_pop_view_page", "“等级红包弹窗”浏览");
            GameDataManager.getInstance().setRewardDialogOpen(true);
        } else if (type == 2) {
            tvTitle1.setText("点击领取气泡红包");
            tvTitle2.setText("最高5元，可立即提现");
            ivHongbao.setImageResource(R.mipmap.icon_game_top_lq_qp_hb);
            XNSDK.getInstance().trickNiuPageStart("bubble_red_envelopes_pop",
                    "bubble_red_envelopes_pop_view_page", "气泡红包弹窗浏览");
        } else if (type == 3) {
            tvTitle1.setText("520元爱情红包");
            tvTitle2.setText("请领取");
            ivHongbao.setImageResource(R.mipmap.img_game_red_package_gb);
        } else if (type == 4) {
            tvTitle1.setText("红包猫红包");
            tvTitle2.setText("5-50元随机");
            ivHongbao.setImageResource(R.mipmap.img_game_red_package_gb);
        }
        ivOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 hands off to the base class's onGetButtonClick. Types 3 and 4 request
                // from the server with type codes "2" and "3". Any other type, including 1,
                // reports option 2 at once and closes.
                if (type == 2) {
                    RedPacketDialog.this.onGetButtonClick();
                } else if (type == 3) {
                    requestRedPacket("2", 0);
                } else if (type == 4) {
                    requestRedPacket("3", 0);
                } else {
                    if (listener != null) {
                        listener.onChoice(2);
                    }
                    RedPacketDialog.this.dismiss();
                }
            }
        });
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cleared for every type, although only type 1 sets it.
                GameDataManager.getInstance().setRewardDialogOpen(false);
                if (type == 1) {
                    XNSDK.getInstance().trickNiuPageEnd("level_red_envelopes_pop",
                            "level_red_envelopes_pop_view_page", "“等级红包弹窗”浏览");
                } else if (type == 2) {
                    XNSDK.getInstance().trickNiuPageEnd("bubble_red_envelopes_pop",
                            "bubble_red_envelopes_pop_view_page", "气泡红包弹窗浏览");
                }
            }
        });
    }

    @Override
    public void onRewardEarned() {
        if (listener != null) {
            listener.onChoice(2);
        }
        RedPacketDialog.this.dismiss();
    }

    @Override
    protected void onCloseClick() {
        // The base close handling is not called here. Type 2 only reports option 1, types 3 and 4
        // ask for confirmation through WaiverDialog, and type 1 takes no action in this method.
        if (type == 2) {
            if (listener != null) {
                listener.onChoice(1);
            }
        } else if (type == 3 || type == 4) {
            new WaiverDialog(activity, new OnChoiceListener() {
                @Override
                public void onChoice(int option) {
                    // Option 2 from WaiverDialog closes the red packet through the inherited
                    // dialogRef.
                    if (option == 2 && dialogRef != null) {
                        dialogRef.dismiss();
                    }
                }
            }).show();
        }
    }

    private void requestRedPacket(String type, int amount) {
        // An amount of 0 is sent as an empty string and any other amount as its decimal text; the
        // second argument is always empty.
        UserApi.receiveRedPacket(type, "", amount == 0 ? "" : amount + "", new HttpCallback() {

            @Override
            public void onSuccess(int code, Object data) {
                onRedPacketReceived(code, (RedPaketBean) data);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.toast(msg);
            }

            private void onRedPacketReceived(int code, RedPaketBean result) {
                // A null result leaves the dialog open and does not tell the listener; failures
                // only toast the message.
                if (result != null) {
                    RedPacketSuccessDialog dialog = new RedPacketSuccessDialog(activity, 2, result.getReceiveAmount());
                    dialog.show();
                    if (listener != null) {
                        listener.onChoice(2);
                    }
                    RedPacketDialog.this.dismiss();
                }
            }
        });
    }
}
