/*
 * Each constant builds a new view Animation centred on the view's middle every time play runs, and
 * play does nothing for a null view.
 */
package rich;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * 单次播放的小动画
 */
public enum CatAnimation {
    /**
     * 左右摇摆三次
     */
    SHAKE {
        @Override
        Animation create() {
            RotateAnimation animation = new RotateAnimation(-15f, 15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(150);
            // REVERSE with 3 repeats gives four 150 ms passes, -15°→15°→-15°→15°→-15°, 600 ms in
            // all, after which the view is drawn upright again.
            animation.setRepeatCount(3);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new LinearInterpolator());
            return animation;
        }
    },
    /**
     * 放大再缩回，重复两次
     */
    PULSE {
        @Override
        Animation create() {
            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            // Four 300 ms passes alternating 1.0→1.2→1.0, 1.2 s in all.
            animation.setRepeatCount(3);
            animation.setRepeatMode(Animation.REVERSE);
            return animation;
        }
    };

    abstract Animation create();

    public void play(View view) {
        if (view != null) {
            // A new Animation each call, so views never share one instance.
            view.startAnimation(create());
        }
    }
}
