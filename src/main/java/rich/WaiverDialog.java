/*
 * Confirmation dialog built on AdRewardDialog. Cancel simply closes it, while the confirm view
 * reports choice 2 to the listener and then closes. A null listener means confirming only
 * dismisses.
 */
package rich;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quatatec.fenghongmao.R;

public class WaiverDialog extends AdRewardDialog {
    OnChoiceListener listener;

    public WaiverDialog(Activity activity, OnChoiceListener listener) {
        super(activity);
        this.listener = listener;
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_waiver, null);
        setContentView(view);
        // Cancel's id comes from com.quatatec.rich.R, while the layout uses the app's R.
        findViewById(com.quatatec.rich.R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The listener runs before dismiss, so it sees the dialog still open.
        findViewById(R.id.tvWaiver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null){
                    listener.onChoice(2);
                }
                dismiss();
            }
        });

    }


}
