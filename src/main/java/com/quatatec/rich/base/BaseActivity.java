/*
 * Base activity that locks the screen to portrait and installs a shared frame with a title bar and
 * a body container. onCreate then inflates the subclass layout into the body and calls initViews
 * before initData, so both hooks can rely on the frame views existing. Views and layouts are
 * looked up by resource name through ResourceUtil. MobclickAgent is notified on every resume and
 * pause, and the remaining public and protected methods adjust the title bar and the status bar
 * through StatusBarCompat.
 */
package com.quatatec.rich.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quatatec.rich.base.statusbarcompat.StatusBarCompat;

import rich.ResourceUtil;

public abstract class BaseActivity extends Activity {
    private BaseActivity mContext;
    private FrameLayout mTitleBar;
    private FrameLayout mLayBody;
    private ImageView mBtnLeft;
    private TextView mTvLeftTitle;
    private TextView mTvCenterTitle;
    private LayoutInflater mInflater;
    /**
     * Subclasses return their body layout here; a value of 0 or below skips inflation and leaves
     * the body empty.
     */
    protected abstract int getLayoutResId();
    protected abstract void initViews();
    protected abstract void initData();
    private RelativeLayout mLayRoot;
    private LinearLayout mLayRightBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Calls the Activity version directly so a subclass override of setContentView is
        // bypassed. The frame must be in place before initBaseView looks up its views, or every
        // lookup returns null.
        super.setContentView(ResourceUtil.getLayoutRes(this, "activity_compat_status_bar"));
        initBaseView();
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so the analytics session opens and closes with the
        // activity's foreground time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initBaseView() {
        mContext = this;
        mInflater = getLayoutInflater();
        mLayRoot = findViewById(ResourceUtil.getId(this, "layRoot"));
        mLayBody = findViewById(ResourceUtil.getId(this, "layBody"));
        mTitleBar = findViewById(ResourceUtil.getId(this, "titleBar"));
        mTvCenterTitle = findViewById(ResourceUtil.getId(this, "tvCenterTitle"));
        mTvLeftTitle = findViewById(ResourceUtil.getId(this, "tvLeftTitle"));
        mBtnLeft = findViewById(ResourceUtil.getId(this, "btnLeft"));
        mLayRightBtn = findViewById(ResourceUtil.getId(this, "layRightBtn"));
        // Runs last because the private setContentView needs both mInflater and mLayBody to be
        // assigned already.
        setContentView();
    }

    /**
     * Inflates with attachToRoot false and then adds the view, so the child's root layout params
     * are resolved against the body container. Any exception, for example from a bad layout id, is
     * swallowed, which leaves the body empty without raising an error.
     */
    private void setContentView() {
        try {
            int layoutResId = getLayoutResId();
            if (layoutResId > 0) {
                View childView = mInflater.inflate(layoutResId, mLayBody, false);
                mLayBody.addView(childView);
            }
        } catch (Exception e) {
        }
    }

    public TextView setCenterTitle(String title) {
        mTvCenterTitle.setText(title);
        return mTvCenterTitle;
    }

    /**
     * The color is a color resource id resolved through getColor, not an ARGB value.
     */
    public TextView setCenterTitle(String title, int color) {
        mTvCenterTitle.setText(title);
        mTvCenterTitle.setTextColor(getResources().getColor(color));
        return mTvCenterTitle;
    }

    public void hideLeftButton() {
        mBtnLeft.setVisibility(View.GONE);
    }

    /**
     * The wrapper forwards each click to the given listener, so a null listener only fails when
     * the button is tapped.
     */
    public ImageView setLeftButton(int resId, final View.OnClickListener onClickListener) {
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setImageResource(resId);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
        return mBtnLeft;
    }

    public void setTitleBarBackground(int resId) {
        mTitleBar.setBackgroundResource(resId);
    }

    /**
     * Alpha 0 hides the title bar visually but keeps its space in the layout, unlike
     * hideTitle(true), which uses GONE.
     */
    public void setAlpha() {
        mTitleBar.setAlpha(0f);
    }

    public void hideTitle(boolean isHide) {
        mTitleBar.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    @SuppressLint("NewApi")
    public void setTitleBarCover(boolean isFullScreen) {
        if (isFullScreen) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayBody.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, 0);
            mLayBody.setLayoutParams(params);
        }
    }

    protected void setStatusBarColor(int color) {
        // The third flag is passed as true only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, color, true);
        } else {
            StatusBarCompat.setStatusBarColor(this, color, false);
        }
    }

    /**
     * @description 状态栏沉浸
     */
    protected void setStatusBarTranslucent() {
        setStatusBarTranslucent(true);
    }

    /**
     * @param transparent
     * @description 状态栏沉浸，并把标题栏加高一个状态栏的高度
     */
    protected void setStatusBarTranslucent(boolean transparent) {
        // The second argument is always true; the caller's flag only controls the third. Each call
        // adds one more status-bar height. For example, with a title bar 48 px tall and a 24 px
        // status bar, the bar becomes 72 px with 24 px of top padding, so its content keeps 48 px
        // below the status bar.
        StatusBarCompat.translucentStatusBarForImage(this, true, transparent);
        int statusBarHeight = StatusBarCompat.getStatusBarHeight(BaseActivity.this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
        params.height += statusBarHeight;
        mTitleBar.setPadding(0, statusBarHeight, 0, 0);
        mTitleBar.setLayoutParams(params);
    }
}
