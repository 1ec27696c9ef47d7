/*
 * Wraps a caller's view in an inflated bottom-sheet container and shows it as a dialog. The
 * useAnimation flag picks one of two modes. When it is false, show() pins the window to the bottom
 * at full width and gives it a window slide animation. When it is true, show() leaves the window
 * as it is, and dismiss() first plays a slide-out animation on the container view. setContentView
 * must run before an animated dismiss, because that is where the container view is created.
 */
package rich;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quatatec.rich.R;

public class BottomSheetDialog extends Dialog {

    /**
     * dismiss() reads this flag when it is called, and show() reads it on every call too.
     */
    private boolean useAnimation = false;

    public BottomSheetDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public void setUseAnimation(boolean useAnimation) {
        this.useAnimation = useAnimation;
    }

    /**
     * Null until setContentView runs; an animated dismiss then falls back to an immediate close.
     */
    private View dialogView;


    @Override
    public void setContentView(View customView) {
        // The inflated base layout becomes the real content and customView is added inside its
        // container, so getDialogView returns the wrapper, not customView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_base_bottom, null);
        LinearLayout llContainer = dialogView.findViewById(R.id.base_dialog_bottom_container);
        llContainer.addView(customView);
        super.setContentView(dialogView);
    }

    public View getDialogView() {
        return dialogView;
    }

    @Override
    public void show() {
        // Window settings are applied only in non-animated mode; with useAnimation set, show()
        // just calls the base show.
        if (!useAnimation) {
            final Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);
            //设置dialog的出入动画
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            //设置dialog的大小
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (useAnimation) {
            final Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pickerview_slide_out_bottom);
            final View view = getDialogView();
            if (view != null) {
                view.startAnimation(outAnim);
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The close is posted to the view's queue, so it runs after the animation
                        // callback returns rather than inside it.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    private void dismissDialog() {
                        // Calls the base Dialog dismiss directly, skipping this class's override
                        // so that the slide-out animation does not start again.
                        BottomSheetDialog.super.dismiss();
                    }
                });
            } else {
                super.dismiss();
            }
        } else {
            super.dismiss();
        }

    }
}
