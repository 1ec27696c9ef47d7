/*
 * Builds the in-app browser from intent extras. initViews wires the back button to onBackPressed.
 * initData sets the title bar's visibility and text and adds a BaseBrowserFragment for the URL
 * into layBody. Back presses walk the web history before leaving.
 */
package com.quatatec.rich.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.quatatec.rich.base.BaseActivity;
import com.quatatec.rich.base.BaseBrowserFragment;

import rich.ResourceUtil;

/**
 * The in-app browser: shows extra_url in a BaseBrowserFragment, with the title bar when needTitle
 * is set and the page's title (or the title extra) in it.
 */
public class BrowserActivity extends BaseActivity {
    private BaseBrowserFragment mFragment;

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        setLeftButton(ResourceUtil.getMipmapRes(this, "icon_browser_back"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // needTitle defaults to false, so the title bar is hidden unless the extra asks for it.
        needTitle(intent.getBooleanExtra("needTitle", false));
        String title = intent.getStringExtra("title");
        // An empty or missing title extra sets nothing.
        if (!TextUtils.isEmpty(title)) {
            setCenterTitle(title);
        }
        mFragment = BaseBrowserFragment.newInstance(intent.getStringExtra("extra_url"), intent.getStringExtra("extra_uri"));
        getFragmentManager().beginTransaction().add(ResourceUtil.getId(this, "layBody"), mFragment).commit();
    }

    public void needTitle(boolean needTitle) {
        hideTitle(!needTitle);
    }

    @Override
    public void onBackPressed() {
        // With no fragment or web view yet, or no page history, the default back handling runs.
        WebView webView = mFragment == null ? null : mFragment.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
