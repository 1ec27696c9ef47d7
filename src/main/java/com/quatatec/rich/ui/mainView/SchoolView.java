/*
 * Shows a screen with a RecyclerView of header config and paged circle items under a top bar that
 * fades in as the list scrolls. Two requests feed it, requestHeadData for the header entries and
 * requestListData for pages of 20, started by pull-to-refresh, by load-more and by
 * onActivityResumed while the adapter holds at most one item. pageIndex is the shared paging
 * cursor: refresh resets it to 0, each non-empty response advances it, and the first page replaces
 * the adapter's blogs while later pages are appended.
 */
package com.quatatec.rich.ui.mainView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatec.rich.http.bean.AcademyConfig;
import com.quatatec.rich.http.bean.CircleBean;
import com.quatatec.rich.listener.HttpCallback;

import java.util.List;

import rich.AcademyAdapter;
import rich.AppContext;
import rich.DeviceInfo;
import rich.OnLoadMoreListener;
import rich.OnRefreshListener;
import rich.RefreshLayout;
import rich.ResourceUtil;
import rich.UserApi;
import rich.UserPrefs;

public class SchoolView extends FrameLayout implements Application.ActivityLifecycleCallbacks {

    /**
     * Zero-based page to request next; only a non-empty response advances it, so an empty or
     * failed page is asked for again on the next load-more.
     */
    int pageIndex = 0;
    int PAGE_SIZE = 20;
    View mRootView;
    private final Activity mActivity;
    View viewTopBar;
    /**
     * Last alpha applied to the top bar, kept so setAlpha is skipped when the value has not
     * changed.
     */
    private float mTitleViewAlpha = 0;
    /**
     * A computed alpha at or above this threshold snaps to fully opaque.
     */
    private static float MINI_BLACK_OFFSET = 0.5f;
    private boolean mStatusBarNight = false;
    private AcademyAdapter mAdapter;
    public SchoolView(@NonNull Context context) {
        super(context);
        // Layout and ids are resolved by name against the application context.
        int resource = ResourceUtil.getLayoutRes(AppContext.getApplication(), "fragment_school");
        mActivity = (Activity) context;
        mRootView = LayoutInflater.from(getContext()).inflate(resource, this);
        onActivityCreated();
    }

    /**
     * Public setup, separate from the lifecycle callback of the same name. It grows the top bar by
     * the status-bar height through both top padding and layout height, so the bar covers the
     * status bar while its content sits below it: height 48 with a status bar of 24 becomes 72
     * with 24 padding. The cast requires the bar's layout params to be FrameLayout.LayoutParams.
     */
    public void onActivityCreated() {
        viewTopBar = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "view_top_bar"));
        viewTopBar.setPadding(0,DeviceInfo.getStatusBarHeight(mActivity),0,0);
        FrameLayout.LayoutParams layoutParams = (LayoutParams) viewTopBar.getLayoutParams();
        layoutParams.height = layoutParams.height + DeviceInfo.getStatusBarHeight(mActivity);
        viewTopBar.setLayoutParams(layoutParams);
        RefreshLayout refreshLayout = mRootView.findViewById(ResourceUtil.getId(AppContext.getApplication(), "refreshLayout"));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The indicator is finished with a 2000 argument before the requests start, not
                // from their callbacks.
                refreshlayout.finishRefresh(2000);
                // Resetting to 0 makes the next non-empty list response count as page 1, which
                // replaces the adapter's blogs instead of appending.
                pageIndex = 0;
                requestHeadData();
                requestListData();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the page at the current pageIndex, which is the same page again if the
                // last response was empty.
                requestListData();
                refreshlayout.finishLoadMore(2000);
            }
        });

        int listId = ResourceUtil.getId(AppContext.getApplication(), "schoolList");
        RecyclerView schoolList = mRootView.findViewById(listId);
        schoolList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AcademyAdapter();
        schoolList.setAdapter(mAdapter);
        schoolList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Estimates total scroll distance as if every item had the first visible item's
                // height: position 2, height 300, top -50 gives 2*300+50 = 650.
                int position = layoutManager.findFirstVisibleItemPosition();
                View firstVisibleChildView = layoutManager.findViewByPosition(position);
                // With an empty list the first position is NO_POSITION and no view is found, so
                // the bar is left unchanged.
                if (firstVisibleChildView != null) {
                    int itemHeight = firstVisibleChildView.getHeight();//条目的高度

                    int offset = (position) * itemHeight - firstVisibleChildView.getTop();
                    showToolBarView(offset);
                }
            }
        });
    }

    private void requestHeadData() {
        UserApi.queryAcademyConfig(new HttpCallback<List<AcademyConfig>>() {
            @Override
            public void onSuccess(int code, List<AcademyConfig> data) {
                // A null result leaves the current header data in place; failures are ignored.
                if (data == null) {
                    return;
                }
                mAdapter.setData(mActivity, data);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void requestListData() {
        // User id, page index and page size are sent as strings.
        UserApi.queryCircleList(UserPrefs.getUserId(), "" + pageIndex, "" + PAGE_SIZE, new HttpCallback<List<CircleBean>>() {
            @Override
            public void onSuccess(int code, List<CircleBean> data) {
                // A null or empty page leaves both pageIndex and the adapter untouched.
                if (data != null && data.size() > 0) {
                    pageIndex++;
                    // After the increment, pageIndex 1 means page 0 just arrived, so the list is
                    // replaced; any later page is appended.
                    if (mAdapter == null || pageIndex != 1) {
                        mAdapter.appendBlogs(data);
                    } else {
                        mAdapter.setBlogs(data);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Spreads the offset over 400 px and snaps to 1 at 0.5: offset 100 gives 0.25, while offset
     * 200 gives 0.5 and so 1.0, making the bar fully opaque from 200 px on.
     */
    private void showToolBarView(float offset) {
        float alpha = Math.abs(offset) / 400;
        if (alpha >= MINI_BLACK_OFFSET){
            alpha = 1.0f;
        }
        if (alpha != mTitleViewAlpha) {
            viewTopBar.setAlpha(alpha);
            mTitleViewAlpha = alpha;
        }
        // mStatusBarNight follows whether the bar is fully opaque and changes only when that state
        // flips.
        boolean opaque = alpha >= 1.0f;
        // 状态栏是否改变
        if (opaque != mStatusBarNight) {
            mStatusBarNight = opaque;
        }
    }

    /**
     * Only onActivityResumed has a body; the other callbacks are empty.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Serves as both first load and retry: each resume with at most one adapter item requests
        // header and list again without resetting pageIndex, and once more items arrive resumes
        // stop requesting.
        if (mAdapter != null && mAdapter.getItemCount() <= 1) {
            requestHeadData();
            requestListData();
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
