/*
 * Pull-to-refresh header, built in code, that shows a frame-animation icon beside a status label
 * and plugs into a RefreshLayout as an IRefreshHeader. The layout drives it through callbacks:
 * onStateChanged sets the prompt text, onStartAnimation starts the icon's frames, and onFinish
 * stops them, shows a success or failure message and returns how long to wait before springing
 * back. The remaining callbacks are left empty.
 */
package com.quatatec.rich.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rich.HeaderSpinnerStyle;
import rich.IRefreshHeader;
import rich.IRefreshKernel;
import rich.LoadingIcons;
import rich.RefreshLayout;
import rich.RefreshStatus;
import rich.ScreenUtil;

public class ClassicsHeader extends LinearLayout implements IRefreshHeader {

    private ImageView arrowImage;
    private TextView titleText;

    public ClassicsHeader(Context context) {
        super(context);

        initView(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public ClassicsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Every constructor funnels here. The children are added in the order icon, 20dp spacer,
     * label, and are centred by this LinearLayout's gravity.
     */
    private void initView(Context context) {

        setGravity(Gravity.CENTER);

        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#333333"));

        arrowImage = new ImageView(context);
        // The cast requires LoadingIcons.getRefreshDownIcon() to name an animation-list drawable;
        // any other drawable type throws ClassCastException during construction.
        AnimationDrawable anim = ( AnimationDrawable) getResources().getDrawable(LoadingIcons.getRefreshDownIcon());
        arrowImage.setImageDrawable(anim);

        addView(arrowImage, ScreenUtil.dpToPx(30), ScreenUtil.dpToPx(30));
        addView(new View(context), ScreenUtil.dpToPx(20), ScreenUtil.dpToPx(20));
        addView(titleText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Keeps the header at least 60dp tall even before the label has any text.
        setMinimumHeight(ScreenUtil.dpToPx(60));
    }

    @Override
    @NonNull
    public View getView() {
        return this;//真实的视图就是自己，不能返回null
    }

    @Override
    public HeaderSpinnerStyle getSpinnerStyle() {
        return HeaderSpinnerStyle.TRANSLATE;//指定为平移，不能null
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        try {
            // Going back to frame 0 leaves a still icon for the next pull; if the drawable is not
            // animated, the catch skips this step.
            AnimationDrawable anim = ( AnimationDrawable) arrowImage.getDrawable();
            anim.stop();
            anim.selectDrawable(0);
        }catch (Exception ignore){ }

        if (success) {
            titleText.setText("刷新完成");//设置显示文本
        } else {
            titleText.setText("刷新失败");
        }
        return 500;//延迟500毫秒之后再弹回
    }
    @Override
    public void onHorizontalDrag(float percent, int offset, int headHeight) {
    }

    @Override
    public void onStartAnimation(RefreshLayout layout, int refreshHeight, int height) {
        // Failures are swallowed, so an icon that is not animated simply stays static.
        try {
            ((AnimationDrawable) arrowImage.getDrawable()).start();
        }catch (Exception e){}
    }

    @Override
    public void onInitialized(IRefreshKernel kernel, int headHeight, int extendHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshStatus oldState, RefreshStatus newState) {
        // None shares the pull prompt, so returning to idle restores it; states that are not
        // listed keep the text already shown, such as the finish message.
        switch (newState) {
            case None:
            case PullDownToRefresh:
                titleText.setText("下拉开始刷新");

                break;
            case ReleaseToRefresh:
                titleText.setText("释放立即刷新");
                break;
            case Refreshing:
                titleText.setText("正在刷新");
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int moveHeight, int refreshHeight, int height) {

    }
}
