/*
 * Static animation helpers for game views. They mix property animators, which change a view's real
 * translation, scale and alpha, with legacy view Animations, which only change how the view is
 * drawn. Several helpers restore the view in an end listener so it can be reused. startSlide and
 * slideLoop form a chain in which a one-shot slide hands over to an endless loop. clickLocks is
 * per-slot state that clearAnimationAt releases.
 */
package rich;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class GameAnimations {
    /**
     * One flag per slot, indices 0 to 11. An index outside that range throws in clearAnimationAt.
     */
    static boolean[] clickLocks = new boolean[12];

    /**
     * 漂浮动画
     */
    public static void startFloating(View target) {

        // 上下每次40 左右每次是10分屏幕宽度
        float[] x = new float[12];
        float[] y = new float[12];

        // Keyframes are spaced a tenth of the screen width apart, and y alternates -40 for even
        // and +40 for odd indices, so the view bobs while drifting. With a 1080 px width, xinc is
        // 108 and x[5] is 540.
        int xinc = ScreenUtils.getScreenWidth(AppContext.getApplication()) / 10;
        for (int i = 0; i < x.length; i++) {
            x[i] = xinc * i;
            if (i % 2 == 1) {
                y[i] = 40.0f;
            } else {
                y[i] = -40.0f;
            }
        }
        // The first and last points are pushed 100 px past each edge, so every pass starts and
        // ends off screen.
        x[0] = -100.0f;
        x[11] = ScreenUtils.getScreenWidth(AppContext.getApplication()) + 100;
        // The 20 s duration covers 11 segments of about 1.8 s each. The linear interpolator and
        // infinite repeat make the drift continuous, restarting from the off-screen left point.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("translationX", x),
                PropertyValuesHolder.ofFloat("translationY", y)
        ).setDuration(20000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Slides the image once toward the screen width, then calls slideLoop when it ends. Type 1, 2
     * or 3 picks 55, 88 or 76 s, and any other type keeps the default duration.
     */
    public static void startSlide(ImageView imageView, int type) {
        // The y arguments use type 0, which is Animation.ABSOLUTE, with both values 0, so there is
        // no vertical motion.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.ABSOLUTE, ScreenUtils.getScreenWidth(AppContext.getApplication()),
                0, 0.0f, 0, 0.0f);
        if (type == 1) {
            animation.setDuration(55000);//设置动画持续时间
        } else if (type == 2) {
            animation.setDuration(88000);//设置动画持续时间
        } else if (type == 3) {
            animation.setDuration(76000);//设置动画持续时间
        }
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        imageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animationEnd) {
                if (imageView != null) {
                    slideLoop(imageView, type);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Moves translationX endlessly from minus half the screen width to the full width, restarting
     * at the left each cycle. A 1080 px width gives -540 to 1080.
     */
    public static void slideLoop(ImageView image, int type) {
        /**
         * translationX 从 -W/2 平移到 W，一直循环
         */
        ObjectAnimator slide = ObjectAnimator.ofFloat(image, "translationX", -ScreenUtils.getScreenWidth(AppContext.getApplication()) / 2, ScreenUtils.getScreenWidth(AppContext.getApplication()));
        slide.setRepeatMode(ValueAnimator.RESTART);
        slide.setRepeatCount(ValueAnimator.INFINITE);

        // The set's duration overrides the child animator's own, so type 1, 2 or 3 gives a 40, 88
        // or 50 s cycle.
        AnimatorSet set = new AnimatorSet();
        if (type == 1) {
            set.setDuration(40000);
        } else if (type == 2) {
            set.setDuration(88000);
        } else if (type == 3) {
            set.setDuration(50000);
        }

        set.playTogether(slide);
        set.start();
    }

    /**
     * Four keyframes over 500 ms give three segments of about 167 ms each. The view slides from 30
     * to 100 px and is back at 0 by two thirds of the way. In the last third it grows to double
     * size while fading to 10 % alpha.
     */
    public static void fadeOutWithScale(ImageView target) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", 30, 100, 0, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.0f, 1.0f, 2.0f);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.0f, 1.0f, 2.0f);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 1.0f, 1.0f, 0.1f);
        AnimatorSet set = new AnimatorSet();

        set.setDuration(500);
        set.playTogether(translateX, scaleX, scaleY, alpha);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //还原
                if (target != null) {
                    // The view is hidden and then reset to normal scale and alpha, so a later
                    // setVisibility(VISIBLE) shows it unscaled and opaque.
                    target.setVisibility(View.INVISIBLE);
                    target.setScaleX(1.0f);
                    target.setScaleY(1.0f);
                    target.setAlpha(1f);
                }

            }
        });
    }

    /**
     * Uses the same timing and end reset as fadeOutWithScale, but drifts left through -30 and -100
     * px.
     */
    public static void fadeOutLeft(View target) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", -30, -100, 0, 0);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.0f, 1.0f, 2.0f);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.0f, 1.0f, 2.0f);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 1.0f, 1.0f, 0.1f);
        AnimatorSet set = new AnimatorSet();

        set.setDuration(500);
        set.playTogether(translateX, scaleX, scaleY, alpha);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //还原
                if (target != null) {
                    target.setVisibility(View.INVISIBLE);
                    target.setScaleX(1.0f);
                    target.setScaleY(1.0f);
                    target.setAlpha(1f);
                }

            }
        });
    }

    /**
     * Pops the view from 30 % to 110 % about its centre in 300 ms with a bounce. No fill is set,
     * so it snaps back to normal size at the end.
     */
    public static void bounceScale(View target) {
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1.1f, 0.3f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new BounceInterpolator());
        animation.start();
        target.startAnimation(animation);
    }

    /**
     * Rocks the image between -25 and +25 degrees about its centre. A repeat count of 2 in REVERSE
     * mode plays three 300 ms passes, 900 ms in all, and the caller's listener gets the end event.
     */
    public static void shake(ImageView target, int count, SimpleAnimationListener listener) {
        RotateAnimation rotateAnimation = new RotateAnimation(-25f,
                25f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(2);
        rotateAnimation.setRepeatMode(ValueAnimator.REVERSE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        target.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(listener);

    }

    /**
     * Shows the view, lifts its drawing 40 dp upward over 800 ms, and hides it when done. Its
     * layout position itself never moves.
     */
    public static void slideUpFade(View target) {
        target.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0f,
                0f,
                0f,
                -ScreenUtils.dp2px(AppContext.getApplication(), 40));
        animation.setDuration(800);//设置动画持续时间
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        animation.setRepeatMode(TranslateAnimation.RESTART);
        target.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (target != null) {
                    target.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Grows the view to 120 % about its centre over 300 ms, then snaps back because no fill is
     * set.
     */
    public static void pulseScale(View target) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        target.startAnimation(animation);
    }

    public static void clearAnimationAt(View view, int slotId) {
        try {
            // Any exception here is swallowed, so the slot's lock is still released.
            view.clearAnimation();
        } catch (Exception e) {
        }
        clickLocks[slotId] = false;
    }

    /**
     * Draws from starting at back's offset and eases it onto its own place. With from.left 200 and
     * back.left 50, the start x is -150 and it moves to 0 over 300 ms. The end listener zeroes the
     * property translations so no leftover offset remains.
     */
    public static void moveBack(View from, View back) {
        float fromX = from.getLeft();
        float fromY = from.getTop();
        float backX = back.getLeft();
        float backY = back.getTop();
        TranslateAnimation animation = new TranslateAnimation(-fromX + backX, 0,
                -fromY + backY, 0.0f);
        animation.setDuration(300);//设置动画持续时间
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        animation.setRepeatMode(TranslateAnimation.RESTART);
        from.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (from != null) {
                    from.setTranslationX(0);
                    from.setTranslationY(0);
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 平移回到格子位置，并重置拖动状态
     */
    public static void returnToSlot(int slotId, View viewHolder, View image, Rect imageBounds, int particleRectX, int particleRectY) {
        // Offset from the bounds' centre to the given point. With centerX 300 and particleRectX
        // 340 this is 40, so x runs from 1 px to -40 px.
        int anchorCenterX = particleRectX - imageBounds.centerX();
        int anchorCenterY = particleRectY - imageBounds.centerY();
        TranslateAnimation animation = new TranslateAnimation(1f, 0 - anchorCenterX,
                1f, 0 - anchorCenterY);
        animation.setDuration(300);//设置动画持续时间
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        animation.setRepeatMode(TranslateAnimation.RESTART);
        image.startAnimation(animation);
        // The touching flag is cleared as the animation starts, not when it ends. slotId must
        // index into the getCats array.
        GameDataManager.getInstance().getCats()[slotId].touching = false;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (viewHolder != null) {
                    // Relayout is requested only after the animation ends.
                    viewHolder.requestLayout();
                }

            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
