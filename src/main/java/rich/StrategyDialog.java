/*
 * Reward-ad dialog that only inflates and shows the strategy guide layout, with no behaviour of
 * its own.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quatatec.fenghongmao.R;

public class StrategyDialog extends AdRewardDialog {


    public StrategyDialog(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_wanfagonglue, null);
        setContentView(view);
    }
}
