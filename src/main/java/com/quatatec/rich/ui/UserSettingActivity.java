/*
 * Shows the current user's nickname and avatar from UserInfoCache, opens the service and privacy
 * pages in BrowserActivity, and handles logout. initViews binds the views and wires the click
 * listeners, and initData fills the name and avatar. Confirming the logout dialog calls the
 * optional SDK user listener, then sends a logout request to the gateway. When that request
 * succeeds, the listener is notified again, and the screen is replaced by LoginActivity before the
 * cached user data is cleared.
 */
package com.quatatec.rich.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.base.BaseActivity;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.widget.radius.RadiusImageView;

import rich.ApiConfig;
import rich.AppContext;
import rich.HttpClient;
import rich.ResourceUtil;
import rich.UserInfoCache;

public class UserSettingActivity extends BaseActivity {

    private RadiusImageView mImagePortrait;
    private TextView mTextUserName;
    private ConstraintLayout mLayoutService;
    private ConstraintLayout mLayoutPrivacy;
    private ImageView mButtonLogout;
    private ImageView mButtonBack;


    @Override
    public void initViews() {
        setStatusBarTranslucent();
        setTitleBarBackground(ResourceUtil.getColorRes(this, "transparent"));
        setTitleBarCover(true);
        // Views are looked up by resource name through ResourceUtil rather than by compiled ids.
        mImagePortrait = findViewById(ResourceUtil.getId(AppContext.getApplication(), "image_portrait"));
        mTextUserName = findViewById(ResourceUtil.getId(AppContext.getApplication(), "text_user_name"));
        mLayoutService = findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_card_service"));
        mLayoutPrivacy = findViewById(ResourceUtil.getId(AppContext.getApplication(), "layout_card_privacy"));
        mButtonLogout = findViewById(ResourceUtil.getId(AppContext.getApplication(), "button_logout"));
        mButtonBack = findViewById(ResourceUtil.getId(AppContext.getApplication(), "icon_back"));
        initListener();
    }

    private void initListener() {

        mLayoutService.setOnClickListener(view -> {
            turnToH5Activity(ApiConfig.serviceProtocolUrl);
        });

        mLayoutPrivacy.setOnClickListener(view -> {
            turnToH5Activity(ApiConfig.privacyProtocolUrl);
        });

        mButtonLogout.setOnClickListener(view -> {
            showLogoutDialog();
        });
        mButtonBack.setOnClickListener(view -> finish());
    }


    @Override
    public void initData() {
        mTextUserName.setText(UserInfoCache.getInstance().getNickName());
        // The logo mipmap is shown while the avatar loads.
        Glide.with(AppContext.getApplication())
                .load(UserInfoCache.getInstance().getAvatarAddress())
                .placeholder(ResourceUtil.getMipmapRes(this, "logo"))
                .into(mImagePortrait);
    }

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutRes(AppContext.getApplication(), "activity_user_setting");
    }

    /**
     * Passes the URL under the key "extra_url", together with "needTitle" set to true.
     */
    public void turnToH5Activity(String url) {
        startActivity(new Intent(this, BrowserActivity.class)
                .putExtra("extra_url", url)
                .putExtra("needTitle", true)
        );
    }

    public void showLogoutDialog() {
        // A new dialog is built on each call and can be closed with the back key or by touching
        // outside it.
        Dialog dialog = new Dialog(this, ResourceUtil.getStyleRes(this, "BaseDialogTheme"));
        View view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutRes(this, "dialog_logout"), null);
        view.findViewById(ResourceUtil.getId(this, "button_cancel")).setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        view.findViewById(ResourceUtil.getId(this, "button_confirm")).setOnClickListener(v -> {
            // The SDK user listener is optional, so the logout click is reported only when one is
            // registered.
            if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                XNSDK.getInstance().getIXNSDKUserListener().onLogoutClick();
            }
            // The dialog is handed to the request so that the success callback can dismiss it; it
            // stays open while the request is in flight.
            requestLogout(dialog);
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void requestLogout(Dialog dialog) {
        // Sends a GET to the gateway logout path with an empty second argument and no response
        // body type.
        HttpClient.getInstance().getFromGateway("/user/walking-user/logout", "", new HttpCallback<Void>() {

            @Override
            public void onSuccess(int code, Void result) {
                // Runs even if the dialog was cancelled or dismissed by an outside touch before the
                // response, since the server session has ended either way.
                if (dialog != null) {
                    if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                        XNSDK.getInstance().getIXNSDKUserListener().onLogout();
                    }
                    dialog.dismiss();
                    // The activity finishes and LoginActivity starts before the user cache is
                    // cleared, so the cache is still populated at the moment the login screen is
                    // launched.
                    finish();
                    Intent intent = new Intent(UserSettingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    UserInfoCache.getInstance().clear();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

        });
    }
}
