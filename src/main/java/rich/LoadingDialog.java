/*
 * A dialog that plays the progress image's frame animation while something loads.
 */
package rich;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quatatec.fenghongmao.R;

public class LoadingDialog extends AdRewardDialog {

    public LoadingDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_loading, null);
        setContentView(view);
        ImageView progressView = view.findViewById(com.quatatec.rich.R.id.progressView);
        AnimationDrawable animationDrawable = (AnimationDrawable) progressView.getDrawable();
        // The drawable must be an AnimationDrawable or the cast above fails; start is skipped when
        // it is missing or already running.
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }

    }


}
