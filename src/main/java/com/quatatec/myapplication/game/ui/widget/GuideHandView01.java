package com.quatatec.myapplication.game.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatatec.myapplication.R;

/** 引导手势01 / Guide Hand Gesture 01 */
public class GuideHandView01 extends FrameLayout {
    public GuideHandView01(Context context) {
        super(context);
        startFrames();
    }

    public GuideHandView01(Context context, AttributeSet attrs) {
        super(context, attrs);
        startFrames();
    }

    public GuideHandView01(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startFrames();
    }

    /**
     * Runs from every constructor, so the hand animates as soon as the view exists.
     */
    private void startFrames() {
        ImageView imageView = new ImageView(getContext());
        addView(imageView, new LayoutParams(-2, -2));
        // 第一帧 / First Frame
        imageView.setImageResource(R.mipmap.hand_00000);

        // 循环播放手势动画 / Loop Hand Animation
        imageView.postDelayed(new Runnable() {
            int frame;

            @Override
            public void run() {
                // Every 80 ms it steps through the ids one to eleven above the base value, then
                // wraps back to one. The first image appears only before the loop.
                frame++;
                // 帧资源 id 按顺序排列 / Frame resource ids are sequential
                int resId = 2131361800 + frame;
                if (frame == 11) {
                    frame = 0;
                }
                imageView.setImageResource(resId);
                // 下一帧 / Next Frame
                postDelayed(this, 80);
            }
        }, 80);

    }
}
