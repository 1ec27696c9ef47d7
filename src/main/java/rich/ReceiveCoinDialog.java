/*
 * Confirmation dialog that shows the collected coin text with a leading plus sign and closes from
 * its receive button. An optional listener is told option 1 on every dismiss call, whether it
 * comes from the button or from caller code.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;

/**
 * 领取金币成功弹窗
 */
public class ReceiveCoinDialog extends AdRewardDialog {

    OnChoiceListener listener;

    /**
     * Without a listener, dismissing only closes the dialog.
     */
    public ReceiveCoinDialog(Activity activity, String coinText) {
        super(activity);
        setupView(activity, coinText);
    }

    public ReceiveCoinDialog(Activity activity, String coinText, OnChoiceListener listener) {
        super(activity);
        this.listener = listener;
        setupView(activity, coinText);
    }

    private void setupView(Activity activity, String coinText) {
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_receive_coin_success, null));

        TextView tvCoinCount = findViewById(R.id.tvCoinCount);
        // coinText is shown as given, so "12" appears as "+12".
        tvCoinCount.setText("+" + coinText);

        findViewById(R.id.tvReceive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiveCoinDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the base dismiss, once per dismiss call.
        if (listener != null) {
            listener.onChoice(1);
        }
    }
}
