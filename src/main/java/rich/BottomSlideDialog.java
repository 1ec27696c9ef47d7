/*
 * A Dialog that, when shown, pins its window to the bottom of the screen at full width and content
 * height with a slide window animation. It also records the view passed to setContentView so that
 * dismiss can animate that view out. The useAnimation field chooses between the two paths: while
 * it is false, show sets up the window and dismiss closes at once.
 */
package rich;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.quatatec.fenghongmao.R;

/***
 * 底部 slide 滑屏动画
 */
public class BottomSlideDialog extends Dialog {

    /**
     * Set by setContentView(View) so dismiss can run the slide-out on it; it stays null if content
     * is set through any other setContentView overload.
     */
    private View contentView;

    private boolean useAnimation = false;

    public BottomSlideDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void show() {
        // The window setup runs on each show call before super.show(), so the gravity, size and
        // animation are in place when the window appears.
        if (!useAnimation){
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.picker_view_slide_anim);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (useAnimation){
            Animation outAnim = AnimationUtils.loadAnimation(getContext(), R.anim.pickerview_slide_out_bottom);
            View contentView = getContentView();
            if (contentView != null){
                contentView.startAnimation(outAnim);
                // The listener is attached after startAnimation, and the real dismiss happens only
                // in onAnimationEnd, so the dialog stays open while the view slides out.
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting to the view's queue runs the dismiss after the animation
                        // callback returns, not inside it.
                        contentView.post(()->{
                            finishDismiss();
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    private void finishDismiss(){
                        // The qualified super call reaches Dialog.dismiss from the anonymous
                        // listener; a plain dismiss() call would re-enter this override and start
                        // the animation again.
                        BottomSlideDialog.super.dismiss();
                    }
                });
            }
        }else {
            super.dismiss();
        }
    }


}
