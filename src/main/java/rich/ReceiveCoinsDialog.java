/*
 * A countdown reward dialog that credits special income for the top cat level as soon as it is
 * built, and shows that amount. The receive button closes it only once the base class has set
 * closeEnabled, and the button's background changes when the countdown ends.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.adPostion.NativeTemplateAd;

public class ReceiveCoinsDialog extends AdRewardDialog {

    private final TextView receiveButton;

    public ReceiveCoinsDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_count_down, null);
        setContentView(view);
        adUnitId = NativeTemplateAd.COUNT_DOWN;
        int level = GameDataManager.getInstance().getMaxCarLevel();
        double specialIncome = CatIncomeCalculator.getSpecialIncome(level);
        // Gold is added in the constructor, before show, so building this dialog grants the coins
        // even if it is never displayed.
        GameDataManager.getInstance().addGold(specialIncome);

        TextView tvCountText = findViewById(R.id.tvCoinCount);
        tvCountText.setText(NumberFormatter.formatCompact(specialIncome));
        receiveButton = findViewById(R.id.tvReceive);
        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeEnabled) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected void onCountdownEnd() {
        if (receiveButton != null) {
            receiveButton.setBackgroundResource(R.mipmap.icon_dialog_btn_bg);
        }
    }
}
