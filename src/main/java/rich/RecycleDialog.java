/*
 * Offers to recycle the cat in one slot for gold equal to the upgrade fee of its level. Confirming
 * re-checks that the slot still holds a cat of that level. It then adds the gold, clears the slot,
 * saves game data, tells the listener option 2 and reports the event. Cancelling only dismisses
 * the dialog.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleDialog extends AdRewardDialog {
    OnChoiceListener listener;

    public RecycleDialog(Activity activity, final int carIndex, final int carLevel, final OnChoiceListener choiceListener) {
        super(activity);
        this.listener = choiceListener;
        setContentView(LayoutInflater.from(this.activity).inflate(R.layout.dialog_recycle, null));
        TextView tvCoinCount = findViewById(R.id.tvCoinCount);

        // Computed once from the level passed in, so the shown amount and the paid amount are the
        // same.
        final double income = CatIncomeCalculator.getCatUpgradeFee(carLevel);

        tvCoinCount.setText("+" + NumberFormatter.formatCompact(income));
        findViewById(com.quatatec.rich.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecycleDialog.this.dismiss();
            }
        });
        findViewById(R.id.tvReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot may have been emptied or changed while the dialog was open; in that
                // case nothing is paid, the listener is not called and the dialog just closes.
                if (GameDataManager.getInstance().getCats()[carIndex] == null || GameDataManager.getInstance().getCats()[carIndex].getCarLevel() != carLevel) {
                    RecycleDialog.this.dismiss();
                    return;
                }
                // Gold is added before the slot is cleared, and save runs after both, so the saved
                // data holds both changes.
                GameDataManager.getInstance().addGold(income);
                GameDataManager.getInstance().getCats()[carIndex].clean();
                GameDataManager.getInstance().save();
                if (listener != null) {
                    listener.onChoice(2);
                }
                RecycleDialog.this.dismiss();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("level", carLevel + "");
                    jsonObject.put("money", income + "");
                    jsonObject.put("user_id", XNSDK.getInstance().getUserId());
                } catch (JSONException e) {
                }
                // Sent after dismiss, with the level and money as strings plus the user id.
                XNSDK.getInstance().trickNiuCustom("home_page", "successful_recovery", "回收成功", jsonObject);
            }
        });
    }
}
