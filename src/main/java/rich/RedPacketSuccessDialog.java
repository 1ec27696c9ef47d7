/*
 * Fixed-size, non-cancelable dialog that shows the amount just received, the levels left until 38
 * and the SDK's average income. adaptWindow is turned off before the window is sized to the screen
 * width minus 64dp and the full screen height. Failures while setting the texts are swallowed,
 * which leaves the layout's own texts.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;

/**
 * 领取红包成功弹窗
 */
public class RedPacketSuccessDialog extends AdRewardDialog {
    public RedPacketSuccessDialog(Activity activity, int type, double receiveAmount) {
        super(activity);
        this.adaptWindow = false;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_red_package_success, null));
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Example: on a 1080px wide screen where 64dp is 192px, the width is 888px.
        attributes.width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 64.0F);
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(false);
        // With both cancel paths off, the back key and outside taps do not close the dialog.
        setCancelable(false);
        try {
            int currentLevel = GameDataManager.getInstance().getMaxCarLevel();
            TextView tvLevelHint = findViewById(R.id.tvLevelHint);
            TextView tvCoin = findViewById(R.id.tvCoin);
            TextView tvInCome = findViewById(R.id.tvInCome);
            // receiveAmount uses Java's double text, so 0.3 shows as "0.3" and 1 as "1.0".
            tvCoin.setText(receiveAmount + "");
            // With a max level of 30, this reads 8 levels.
            tvLevelHint.setText("距离分红猫还有" + (38 - currentLevel) + "级");
            tvInCome.setText(XNSDK.getInstance().getAverageIncome() + "");
        } catch (Exception e) {
        }
    }
}
