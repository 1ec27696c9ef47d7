/*
 * Bottom navigation bar of four tabs, inflated from the main_bottom_tab_bar layout, with a red-dot
 * badge for the last tab. Each child of the bottom_indicator container is one tab, whose first
 * child is an icon and second a label. A click maps the child's position to a tab index and goes
 * through selectTab, which notifies the listener first and then swaps the icons and the label
 * selection state. Selected and unselected icon ids are resolved by name once in the constructor,
 * and the badge's visibility depends on the game-centre flag and a stored preference.
 */
package com.quatatec.rich.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rich.AppContext;
import rich.OnIntResultListener;
import rich.ResourceUtil;
import rich.UserPrefs;

/**
 * 主页的底部导航栏。
 */
public class MainBottomTabBar extends FrameLayout {
    /**
     * Receives the chosen index before the icons change; it is null until setOnSelectListener is
     * called.
     */
    OnIntResultListener selectListener;
    private final int tab1SelectedIcon;
    private final int tab2SelectedIcon;
    private final int tab3SelectedIcon;
    private final int tab4SelectedIcon;
    private final int tab1UnselectedIcon;
    private final int tab2UnselectedIcon;
    private final int tab3UnselectedIcon;
    private final int tab4UnselectedIcon;
    private final LinearLayout indicatorLayout;
    private View rootView;
    private View mineMsgView;

    public MainBottomTabBar(@NonNull Context context) {
        super(context);
        // Inflating with this as root attaches the layout directly, and the call returns the root,
        // so rootView is this bar itself.
        rootView = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutRes(context, "main_bottom_tab_bar"), this);
        indicatorLayout = rootView.findViewById(ResourceUtil.getId(context, "bottom_indicator"));
        mineMsgView = rootView.findViewById(ResourceUtil.getId(context, "mineMsg"));
        tab1SelectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab1_select");
        tab2SelectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab2_select");
        tab3SelectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab3_select");
        tab4SelectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab4_select");
        tab1UnselectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab1_un_select");
        tab2UnselectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab2_un_select");
        tab3UnselectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab3_un_select");
        tab4UnselectedIcon = ResourceUtil.getMipmapRes(context, "icon_tab4_un_select");
        // The mine red dot is always hidden unless the game centre is shown. When it is shown, the dot
        // is hidden once "mine_game_msg" has been stored as "1".
        if (AppContext.isGameCenterShown())  {
            if (TextUtils.equals("1",UserPrefs.getString("mine_game_msg"))){
                mineMsgView.setVisibility(GONE);
            }
        }else{
            mineMsgView.setVisibility(GONE);
        }
    }

    public void setOnSelectListener(OnIntResultListener selectListener) {
        this.selectListener = selectListener;
        // Click handlers are attached only here, so tabs stay inert until a listener is set, and
        // children added later get none.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the view's current position; for example, a click on the third child
                    // gives index 2.
                    int selectedTab = indicatorLayout.indexOfChild(view);
                    selectTab(selectedTab);
                }
            });
        }
    }

    /**
     * The listener runs before the icons update. Icons refresh even when the listener ignores a
     * repeat selection. Selecting index 3 hides the dot for good and persists that when the game
     * centre is shown.
     */
    public void selectTab(int index) {
        if (selectListener != null) {
            selectListener.onResult(index);
        }
        updateTabIcons(index);
        if (index == 3){
            if (AppContext.isGameCenterShown()) {
                UserPrefs.saveString("mine_game_msg","1");
            }
            mineMsgView.setVisibility(GONE);
        }
    }

    private void updateTabIcons(int selectedTab) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // Each tab must be a ViewGroup with the icon at position 0 and the label at position
            // 1; any other structure throws ClassCastException.
            ViewGroup group = (ViewGroup) indicatorLayout.getChildAt(i);
            ImageView icon = (ImageView) group.getChildAt(0);
            TextView textView = (TextView) group.getChildAt(1);
            // Exactly one tab is marked selected; an index outside 0 to childCount-1 leaves every
            // tab unselected.
            if (selectedTab == i) {
                textView.setSelected(true);
                icon.setImageResource(getSelectedIconRes(i));
            } else {
                textView.setSelected(false);
                icon.setImageResource(getUnselectedIconRes(i));
            }
        }
    }

    private int getSelectedIconRes(int i) {
        // Any index other than 1, 2 or 3, including 0 and negative values, falls back to the first
        // tab's icon.
        switch (i) {
            default:
                return tab1SelectedIcon;
            case 1:
                return tab2SelectedIcon;
            case 2:
                return tab3SelectedIcon;
            case 3:
                return tab4SelectedIcon;
        }
    }

    /**
     * Uses the same index mapping as getSelectedIconRes, for the inactive icons.
     */
    private int getUnselectedIconRes(int i) {
        switch (i) {
            default:
                return tab1UnselectedIcon;
            case 1:
                return tab2UnselectedIcon;
            case 2:
                return tab3UnselectedIcon;
            case 3:
                return tab4UnselectedIcon;
        }
    }
}
