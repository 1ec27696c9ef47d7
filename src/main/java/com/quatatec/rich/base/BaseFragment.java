/*
 * Base fragment that, in onCreate, caches the host activity and the screen metrics in public
 * fields for subclasses to use. It also finds child views by resource id name through
 * ResourceUtil.
 */
package com.quatatec.rich.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import rich.ResourceUtil;

/**
 * The public no-argument constructor is what the platform uses to recreate fragments; the
 * annotation only silences the lint check.
 */
@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    public Activity mActivity;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public float fontScale;
    public DisplayMetrics dm;

    public BaseFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are filled only here, so they stay null or zero until onCreate has run.
        mActivity = this.getActivity();
        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取到的是px,如果需要dp，需要除以DMetrics.density
        // scaledDensity is density times the user's font scale; for example, a density of 2.0 with
        // a 1.15 font scale gives 2.3.
        fontScale = dm.scaledDensity;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 当前设备的屏幕密度因子，与160dpi的比值
        density = dm.density;
    }


    /**
     * The generic return is unchecked, so asking for the wrong view type throws ClassCastException
     * at the caller's assignment.
     */
    public <T extends View> T getViewById(View parentView, String id) {
        return ResourceUtil.findView(this.getActivity(), parentView, id);
    }




}
