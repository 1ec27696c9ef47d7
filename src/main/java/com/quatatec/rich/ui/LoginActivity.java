/*
 * Gates sign-in behind a terms checkbox and runtime permissions, then runs a chained login.
 * WxAuthManager starts authorization, and the listener registered with WXEntryActivity receives a
 * code. The code is exchanged for a token, then for user info, then for a server login through
 * UserApi. A loading overlay is shown when the request launches and hidden on cancel, on each
 * failure, and on any server response. Success saves contact numbers, refreshes config, notifies
 * XNSDK's user listener, opens the main screen and finishes.
 */
package com.quatatec.rich.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quatatec.fenghongmao.wxapi.WXEntryActivity;
import com.quatatec.rich.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.base.BaseActivity;
import com.quatatec.rich.http.bean.LoginUserInfo;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.rich.utils.wx.WxTokenInfo;
import com.quatatec.rich.utils.wx.WxUserInfo;
import com.quatatec.statistic.NiuDataAPI;

import java.util.ArrayList;
import java.util.List;

import rich.ApiConfig;
import rich.AppContext;
import rich.DeviceInfo;
import rich.PackageChecker;
import rich.ResourceUtil;
import rich.UserApi;
import rich.UserPrefs;
import rich.WxAuthManager;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    /**
     * Starts checked; the accept row toggles it, and login() requires it.
     */
    private boolean mAccept = true;
    /**
     * The two checkbox icon resources are resolved by name in initViews.
     */
    private int mIconCheck;
    private int mIconUnCheck;
    private ViewGroup mProgressView;
    /**
     * Stored so the user-info callback can pass the openid from the token response on to
     * serverLogin.
     */
    private String mWxOpenId;
    /**
     * Only the login button sets this. The startup permission check also ends in login(), and this
     * flag stops that call from starting authorization on its own.
     */
    boolean mClickLogin;
    /**
     * login() casts this view's drawable to AnimationDrawable.
     */
    private ImageView mLoadingIv;

    @Override
    public int getLayoutResId() {
        return ResourceUtil.getLayoutRes(AppContext.getApplication(), "activity_login");
    }

    @Override
    public void initData() {

    }


    @Override
    public void initViews() {
        setStatusBarTranslucent();
        setTitleBarBackground(ResourceUtil.getColorRes(this, "transparent"));
        setTitleBarCover(true);
        mIconCheck = ResourceUtil.getMipmapRes(this, "icon_check");
        mIconUnCheck = ResourceUtil.getMipmapRes(this, "icon_un_check");
        // All IDs are resolved by name through ResourceUtil, so these keys must match the id names
        // in the layout.
        int ivCheckId = ResourceUtil.getId(AppContext.getApplication(), "ivCheck");
        int llLoginId = ResourceUtil.getId(AppContext.getApplication(), "llLogin");
        int llAcceptId = ResourceUtil.getId(AppContext.getApplication(), "llAccept");
        int tvServerProtocolId = ResourceUtil.getId(AppContext.getApplication(), "tvServerProtocol");
        int tvPrivateProtocolId = ResourceUtil.getId(AppContext.getApplication(), "tvPrivateProtocol");
        int llProgressId = ResourceUtil.getId(AppContext.getApplication(), "ll_progress");
        int progressViewId = ResourceUtil.getId(AppContext.getApplication(), "progressView");
        mProgressView = findViewById(llProgressId);
        mLoadingIv = findViewById(progressViewId);

        ImageView ivCheck = findViewById(ivCheckId);
        findViewById(llLoginId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickLogin = true;
                // Request code 1 marks a tap and 2 marks the startup check.
                // onRequestPermissionsResult treats both codes the same way.
                checkAndRequestPermission(1);
            }
        });

        findViewById(llAcceptId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccept = !mAccept;
                // The icon always mirrors mAccept after each toggle.
                ivCheck.setImageResource(mAccept ? mIconCheck : mIconUnCheck);
            }
        });

        findViewById(tvServerProtocolId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both protocol links open BrowserActivity with a URL from ApiConfig and needTitle
                // set to true.
                Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                intent.putExtra("extra_url", ApiConfig.serviceProtocolUrl);
                intent.putExtra("needTitle", true);
                startActivity(intent);
            }
        });

        findViewById(tvPrivateProtocolId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, BrowserActivity.class);
                intent.putExtra("extra_url", ApiConfig.privacyProtocolUrl);
                intent.putExtra("needTitle", true);
                startActivity(intent);
            }
        });

        //接收微信登录
        WXEntryActivity.addListener(mWxListener);
        // The listener is registered before any login can start, and onDestroy removes it. This
        // startup check asks for missing permissions early. If all are granted, login() returns at
        // once because mClickLogin is still false.
        checkAndRequestPermission(2);
    }


    /**
     * Empty and without a call to super, so pressing back does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 权限管理
     *
     * @param requestCode 权限请求码
     */
    private void checkAndRequestPermission(int requestCode) {
        // Below M, permissions are granted at install time, so login proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionArray = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // Only the missing permissions are requested; if none are missing, login runs
            // synchronously.
            if (permissionArray.size() == 0) {
                login();
            } else {
                String[] permissions = new String[permissionArray.size()];
                permissionArray.toArray(permissions);
                // The result arrives in onRequestPermissionsResult.
                requestPermissions(permissions, requestCode);
            }
        } else {
            login();
        }
    }

    /**
     * An empty grantResults array, which the platform delivers when a request is interrupted,
     * counts as all granted because the loop finds no denial.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasAllPermissionsGranted(grantResults)) {
            //统计sdk设置IEMI
            if (!UserPrefs.isNiudataImei02Set()) {
                // The flag is set before the IMEI is passed to NiuDataAPI; this block runs only
                // while the flag is unset.
                UserPrefs.setNiudataImei02Set();
                NiuDataAPI.setIMEI(DeviceInfo.getImei(this));
            }
            // Called after the request for either code; it still does nothing unless the user has
            // tapped login.
            login();
        } else {
            // On any denial, opens this app's system settings page and shows a toast; login does
            // not proceed.
            toSelfSetting(this);
            ToastUtils.toast("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。");
        }
    }

    /**
     * Static, and it adds FLAG_ACTIVITY_NEW_TASK so it can be started from a non-Activity context.
     */
    public static void toSelfSetting(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 up, the details-settings action is used with a package: URI; the other branch
        // covers API 8 and below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    public void login() {
        // Returns unless the user has tapped login; see mClickLogin.
        if (!mClickLogin) return;

        if (mAccept) {
            // Blocks only when both installation checks report false.
            if (!PackageChecker.isWxInstalled(AppContext.getApplication()) && !PackageChecker.isWxAppInstalled(AppContext.getApplication())) {
                ToastUtils.showShort("未安装微信");
            } else {
                // The overlay appears only when requestLogin returns true; otherwise nothing
                // visible happens.
                if (WxAuthManager.getInstance().requestLogin()) {
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                        // Starts the loading animation only if it exists and is not already
                        // running, so repeated taps do not restart it.
                        AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
                        if (animationDrawable != null && !animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShort("请先同意《服务协议》和《隐私条款》");
        }
    }

    /**
     * The entry point of the chain: code, then token, then user info, then server login.
     */
    private WXEntryActivity.WxResultCallback mWxListener = new WXEntryActivity.WxResultCallback() {
        @Override
        public void onWxSuccess(Object code) {
            // A null code is handled as a failure.
            if (code != null) {
                //请求微信的验证
                getWxTokenInfo(code.toString());
            } else {
                onWxFailure();
            }
        }

        @Override
        public void onWxCancel() {
            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }


            // Cancel hides the overlay and shows a toast, but does not notify XNSDK's user
            // listener.
            ToastUtils.showShort(ResourceUtil.getString(LoginActivity.this, "str_login_cancel"));
        }

        @Override
        public void onWxFailure() {
            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }

            ToastUtils.showShort(ResourceUtil.getString(LoginActivity.this, "str_login_failure"));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks into a destroyed activity and releases this anonymous
        // listener, which holds a reference to the activity.
        WXEntryActivity.removeListener(mWxListener);
    }

    private void getWxTokenInfo(String code) {
        UserApi.getWxToken(code, new HttpCallback<WxTokenInfo>() {
            @Override
            public void onSuccess(int code, WxTokenInfo wxTokenInfo) {
                // The overlay stays visible on success because the chain continues.
                getWxUserInfo(wxTokenInfo);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                ToastUtils.showShort(ResourceUtil.getString(LoginActivity.this, "str_login_failure"));

                if (mProgressView != null) {
                    mProgressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getWxUserInfo(WxTokenInfo info) {
        // Saved before the request so serverLogin uses the token response's openid rather than
        // anything from the user-info response.
        mWxOpenId = info.getOpenid();

        UserApi.getWxUserInfo(info.getOpenid(), info.getAccess_token(),
                new HttpCallback<WxUserInfo>() {
                    @Override
                    public void onSuccess(int code, WxUserInfo wxUserInfo) {
                        // Only the nickname and avatar URL are taken from the user info.
                        serverLogin(mWxOpenId, wxUserInfo.getNickName(), wxUserInfo.getHeadimgurl());
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        ToastUtils.showShort(ResourceUtil.getString(LoginActivity.this, "str_login_failure"));

                        if (mProgressView != null) {
                            mProgressView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void serverLogin(String wxOpenId, String nickName, String headImgUrl) {
        UserApi.login("1", wxOpenId, nickName, headImgUrl, new HttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(int code, LoginUserInfo userInfo) {
                // The overlay is hidden on any server response, before the null check.
                if (mProgressView != null) {
                    mProgressView.setVisibility(View.GONE);
                }

                // A successful response with no body is reported to the listener as a failure,
                // with the response code and a fixed message; the screen stays open.
                if (userInfo == null) {
                    if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                        XNSDK.getInstance().getIXNSDKUserListener().onLoginFail(code + "", "用户信息为空");
                    }
                } else {
                    // The values are stored through string concatenation, so a null value is saved
                    // as the text "null".
                    UserPrefs.saveString("qqNumber", userInfo.getQqNum() + "");
                    UserPrefs.saveString("wxNumber", userInfo.getWechatNum() + "");

                    //用户登录后，请求全局配置接口
                    XNSDK.getInstance().getTotalConfig();

                    if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                        XNSDK.getInstance().getIXNSDKUserListener().onLoginSuccess(userInfo);
                    }

                    // The target is resolved by an implicit action string, and finish takes the
                    // login screen off the back stack.
                    Intent intent = new Intent("com.quatatec.myapplication.AppActivity");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (mProgressView != null) {
                    mProgressView.setVisibility(View.GONE);
                }

                // The server's own error message is shown, then forwarded with the code as a
                // string.
                ToastUtils.showShort(errorMsg);
                if (XNSDK.getInstance().getIXNSDKUserListener() != null) {
                    XNSDK.getInstance().getIXNSDKUserListener().onLoginFail(code + "", errorMsg);
                }
            }
        });
    }

    /**
     * Fits the signature of a layout onClick handler. It skips authorization: the entered openid
     * is saved under TESTOPEN and sent straight to serverLogin with a fixed nickname and avatar
     * URL.
     */
    public void testLogin(View view) {
        final Dialog dialog = new Dialog(this, R.style.BaseDialogTheme);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_test_login, null);
        final EditText editText = rootView.findViewById(R.id.etOpenId);
        // Login is sent before the dialog closes, and the dialog is dismissed only if it is still
        // showing.
        rootView.findViewById(R.id.ly_action_btn_container).setOnClickListener(v -> {
            String openId = editText.getText().toString();
            UserPrefs.saveString("TESTOPEN", openId);
            serverLogin(openId, "test", ApiConfig.serverUrl + "/img/test-avatar.png");

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(rootView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
