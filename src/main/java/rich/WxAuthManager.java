/*
 * Sends a WeChat login authorization request through a lazily created shared instance. init must
 * run first, because it is the only place the API object is assigned.
 */
package rich;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quatatec.rich.utils.toast.ToastUtils;

public class WxAuthManager {

    private static WxAuthManager instance;
    private IWXAPI api;
    public static WxAuthManager getInstance(){
        if (instance == null) {
            instance = new WxAuthManager();
        }
        return instance;
    }
    public void init(Context context, String appId) {
        // 初始化 IWXAPI 对象，并注册应用程序ID到微信
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public boolean requestLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo"; // 授权获取用户信息
        req.state = "wechat_sdk_get_微信登录"; // 一般用于第三方应用防止CSRF攻击

        // Returns the SDK's send result; on false, a short toast asks the user to open WeChat and
        // the request is not retried.
        boolean sent = api.sendReq(req);
        if (!sent){
            ToastUtils.showShort("请先打开微信");
        }
        return sent;
    }
}
