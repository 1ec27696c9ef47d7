package com.quatatec.rich.listener;

import com.quatatec.rich.http.bean.LoginUserInfo;

/**
 * Hears the login and logout events of the SDK's screens.
 */
public interface IXNSDKUserListener {

    void onLoginSuccess(LoginUserInfo loginUserInfo);

    void onLoginFail(String code, String msg);

    void onLogout();

    void onLogoutClick();
}
