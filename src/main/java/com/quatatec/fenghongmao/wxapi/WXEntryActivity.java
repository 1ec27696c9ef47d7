/*
 * Receives WeChat SDK results that arrive by intent and passes them on to callbacks registered in
 * a static list. onCreate and onNewIntent hand the current intent to the WeChat API object, which
 * calls back onReq or onResp. onResp turns the error code into a cancel, success or failure
 * notice, passes the auth code only for successful login responses, and then closes the activity.
 * The list is shared by every instance and keeps its entries until they are removed, so callers
 * should add a listener before starting auth and remove it afterwards.
 */
package com.quatatec.fenghongmao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import rich.ApiConfig;

//微信的回调页
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String logTag = "MicroMsg.WXEntryActivity";
    private IWXAPI wxApi;

    /**
     * Callbacks must not add or remove listeners while being notified: the loops in onResp walk
     * this ArrayList directly, and a change during the walk can throw
     * ConcurrentModificationException. Adding the same callback twice makes it fire twice.
     */
    private static ArrayList<WxResultCallback> listeners = new ArrayList<>();

    public static void addListener(WxResultCallback listener) {
        listeners.add(listener);
    }

    public static void removeListener(WxResultCallback listener) {
        // Removes only the first equal entry; removing a listener that was never added does
        // nothing.
        listeners.remove(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onNewIntent, which uses wxApi without a null check.
        wxApi = WXAPIFactory.createWXAPI(this, ApiConfig.wechatAppId, false);
        // A failure here is only printed, and the activity stays open, because finish is called
        // only from onReq and onResp.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //请求回调
        if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            for (WxResultCallback call : listeners) {
                call.onWxCancel();
            }

        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // A successful response of any other type notifies nobody, but the activity still
            // finishes below.
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                //登录回调
                SendAuth.Resp authResp = ((SendAuth.Resp) baseResp);
                String code = authResp.code;
                for (WxResultCallback call : listeners) {
                    call.onWxSuccess(code);
                }
            }

        } else {
            //发送失败
            for (WxResultCallback call : listeners) {
                // Reached for every code other than cancel and OK.
                call.onWxFailure();
            }
        }
        // Runs on every branch, so every response closes the activity.
        finish();
    }

    public interface WxResultCallback {

        /**
         * For login this receives the auth code String, typed as Object.
         */
        public void onWxSuccess(Object msg);

        public void onWxFailure();

        public void onWxCancel();
    }
}
