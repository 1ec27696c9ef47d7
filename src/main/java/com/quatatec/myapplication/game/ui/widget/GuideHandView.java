/*
 * Plays a looping hand-gesture animation by adding one ImageView and swapping its image every 80
 * ms.
 */
package com.quatatec.myapplication.game.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quatatec.myapplication.R;

/** 引导手势 / Guide Hand Gesture */
public class GuideHandView extends FrameLayout {
    public GuideHandView(Context context) {
        super(context);
        startFrames();
    }

    public GuideHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startFrames();
    }

    public GuideHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startFrames();
    }

    private void startFrames() {
        ImageView imageView = new ImageView(getContext());
        // The image view is created in code, so the widget needs no layout resource.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 第一帧 / First Frame
        imageView.setImageResource(R.mipmap.hand_00000);

        // 循环播放手势动画 / Loop Hand Animation
        imageView.postDelayed(new Runnable() {
            // The counter lives in the Runnable, so it persists across ticks.
            int frame;

            @Override
            public void run() {
                frame++;
                // 帧资源 id 按顺序排列 / Frame resource ids are sequential
                int resId = 2131361800 + frame;
                // The frame counter runs from 1 to 11 and resets after frame 11 is computed, so
                // the next tick shows frame 1 again.
                if (frame == 11) {
                    frame = 0;
                }
                // The Runnable reposts itself on this view every 80 ms.
                imageView.setImageResource(resId);
                // 下一帧 / Next Frame
                postDelayed(this, 80);
            }
        }, 80);

    }
}
