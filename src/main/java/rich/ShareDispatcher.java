/*
 * Picks the share route from the channel and the params' flags, calls the matching WeChat or QQ
 * helper, and reports its boolean result to the SDK's share listener.
 */
package rich;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.listener.IXNSDKShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Hands a share to WeChat or QQ and reports the result to the listener given to XNSDK.share.
 */
public class ShareDispatcher {

    public static void dispatch(ShareParams params, ShareChannel channel) {
        boolean sent;
        switch (channel) {
            case WX:
            case WX_ZONE:
                // Both WeChat channels share one code path and differ only in the scene: friend
                // chat for WX, moments for WX_ZONE.
                int scene = channel == ShareChannel.WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                // The emoji flag wins over isImage. An emoji share uses only imagePath and ignores
                // the scene.
                if (params.isEmoji) {
                    sent = WxShareManager.getInstance().shareEmoji(params.imagePath);
                } else if (params.isImage) {
                    sent = WxShareManager.getInstance().shareImage(params.activity, params.imagePath, params.imageUrl, params.iconRes, scene);
                } else {
                    sent = WxShareManager.getInstance().shareWebpage(params.activity, params.title, params.content, params.targetUrl, scene, params.imageUrl, params.iconRes);
                }
                break;
            case QQ:
            case QQ_ZONE:
                // QQ shares always send the image at imagePath; title, content and URLs are not
                // used. The last argument selects the zone.
                sent = ShareHelper.getInstance().shareImage(params.activity, params.imagePath, channel == ShareChannel.QQ_ZONE);
                break;
            default:
                // An unhandled channel, such as SAVE_IMG, returns without notifying the listener.
                return;
        }
        IXNSDKShareListener listener = XNSDK.getInstance().getIXNSDKShareListener();
        // The listener is told only when needCallback is set and one is registered. A false result
        // becomes onFailed with code "-1".
        if (params.needCallback && listener != null) {
            if (sent) {
                listener.onSuccess(channel.name());
            } else {
                listener.onFailed("-1", "分享失败");
            }
        }
    }
}
