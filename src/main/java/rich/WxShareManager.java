/*
 * Builds WeChat share requests for web pages, single images and emoji, and sends them through one
 * shared API object that init must create first. Each share picks an image source and turns it
 * into thumbnail bytes, either JPEG stepped down toward a size cap or a PNG 150 pixels wide. It
 * wraps those bytes with a media object in a message and sends it with a timestamp transaction and
 * a scene. When the image source is a URL, the bitmap loads asynchronously through Glide and the
 * request is sent from the load callback, so the method returns true before anything is sent. The
 * thumbnail helpers recycle the bitmap they are given.
 */
package rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 分享到微信帮助类
 */
public class WxShareManager {

    /**
     * Created on the first getInstance call and kept afterwards; init fills in its api field.
     */
    private static WxShareManager instance;

    private IWXAPI api;

    public static WxShareManager getInstance() {
        if (instance == null) {
            instance = new WxShareManager();
        }
        return instance;
    }

    /**
     * Must be called before any share method, since they all call api.sendReq without a null
     * check.
     */
    public void init(Context context, String appId) {
        // 初始化 IWXAPI 对象，并注册应用程序ID到微信
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }


    /**
     * 分享网页
     *
     * @param title   标题 微信
     * @param content 内容 微信
     * @param targetUrl
     * @param wxFlag  SendMessageToWX.Req.WXSceneTimeline:微信朋友圈 SendMessageToWX.Req.WXSceneSession：微信好友
     * @param linkImg 图片路径
     */
    public boolean shareWebpage(Context ctx, String title, String content, String targetUrl, int wxFlag,
                             String linkImg, int defaultResId) {
        // With a thumbnail URL, the image loads asynchronously and the request is sent later from
        // the load callback. Otherwise the defaultResId resource is decoded and sent right away.
        if (!TextUtils.isEmpty(linkImg)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            sendMediaWithThumb(ctx, webpage, title, linkImg, content, wxFlag);
            // True here only means the image load was started; the result of the later sendReq is
            // discarded.
            return true;
        }else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            Bitmap shareBitmap = loadResourceBitmap(ctx, defaultResId);
            // Returns the SDK send result. If the resource cannot be decoded, the bitmap is null
            // and the message goes out without a thumbnail.
            return sendMessage(webpage, title, shareBitmap, content, wxFlag);
        }
    }


    /**
     * 根据资源文件加载Bitmap
     *
     * @param context
     * @param resId
     * @return
     */
    private Bitmap loadResourceBitmap(Context context, int resId) {
        // Returns null if the resource cannot be decoded as an image.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 根据网络图片分享
     *
     * @param ctx
     * @param mediaObject
     * @param title
     * @param thumbUrl
     * @param description
     * @param wxFlag
     */
    private void sendMediaWithThumb(Context ctx,
                                    WXMediaMessage.IMediaObject mediaObject,
                                    String title, String thumbUrl,
                                    String description, int wxFlag) {

        // The message is built only once the bitmap arrives; if the load fails, nothing is sent.
        Glide.with(AppContext.getApplication())
                .asBitmap()
                .load(thumbUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        onBitmapReady(resource, transition);
                    }

                    public void onBitmapReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition){
                        // Only images larger than 100 on both sides are shrunk, and always to
                        // exactly 100 by 100, ignoring aspect ratio: 400x300 becomes 100x100,
                        // while 400x80 is kept as is.
                        if (bitmap.getHeight() > 100 && bitmap.getWidth() > 100){
                            bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                        }
                        WXMediaMessage msg = new WXMediaMessage(mediaObject);
                        if (title != null){
                            msg.title = title;
                        }
                        if (description != null){
                            msg.description = description;
                        }
                        // shareEmoji is not the caller here; shareWebpage only calls this with a
                        // non-empty URL, so this branch is taken on each of those calls.
                        if (thumbUrl != null){
                            msg.thumbData = bitmapToThumbBytes(bitmap);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds serves as the transaction id, so two
                        // requests in the same millisecond share one id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = msg;
                        req.scene = wxFlag;
                        api.sendReq(req);
                    }
                });
    }

    private boolean sendMessage(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumb, String description, int wxFlag) {
        WXMediaMessage message = new WXMediaMessage(mediaObject);
        if (title != null) {
            message.title = title;
        }
        if (description != null) {
            message.description = description;
        }
        // bitmapToThumbBytes recycles thumb, so the caller cannot use it afterwards.
        if (thumb != null) {
            message.thumbData = bitmapToThumbBytes(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = wxFlag;
        return api.sendReq(req);
    }

    /***
     * 压缩bitmap2byte[]，大小不超过60k
     *
     * @param bitmap
     * @return
     */
    private static byte[] bitmapToThumbBytes(Bitmap bitmap) {
        // The 60 is in kilobytes, checked with integer division by 1024.
        return compressToBytes(bitmap, 60);
    }

    private static byte[] compressToBytes(Bitmap bitmap, int desiredSize) {
        //把位图转换为字节数组
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int quality = 100;
            // The first pass is at full quality; the loop below starts again from quality 100 only
            // if that output is too large.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // 逐步降低质量，直到不超过 desiredSize KB
            while (out.toByteArray().length / 1024 > desiredSize) {
                out.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (quality == 1) {
                    break;
                }
                // The qualities tried are 100, 90, and so on down to 10, then 1, after which the
                // loop ends even if the output is still over the limit.
                quality -= 10;
                if (quality <= 0) {
                    quality = 1;
                }
            }
            // 压缩好后写入缓存中
            byte[] result = out.toByteArray();
            // The input bitmap is recycled once encoding succeeds, so callers must be done with it
            // before calling.
            bitmap.recycle();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when encoding throws; the caller then sets a null thumbnail.
        return null;
    }

    /**
     * 分享单张图片，可以分享网络图片
     * @param ctx
     * @param localPath
     * @param url
     * @param wxFlag
     */
    public boolean shareImage(Context ctx, String localPath, String url, int defaultResId, int wxFlag) {
        // Source priority is localPath, then url, then the defaultResId resource.
        if (!TextUtils.isEmpty(localPath)) {
            // The check is case-sensitive. A path ending in lower-case gif goes to shareEmoji,
            // which always sends to the friend chat scene and ignores wxFlag.
            if (localPath.endsWith("gif")) {
                return shareEmoji(localPath);
            }
            //分享本地图片
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            WXMediaMessage msg = new WXMediaMessage();
            // If the file cannot be decoded, the message is still sent, but with no media object
            // or thumbnail.
            if(null != bitmap){
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = localPath;
                msg.mediaObject = imgObj;
                int width = bitmap.getWidth();
                // The thumbnail is 150 pixels wide with its height in proportion: a 600x400 photo
                // gives 400/600*150 = 100, so 150x100.
                float scaledHeightF = (float) bitmap.getHeight() / (float) width * 150.0f;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150,
                        (int) scaledHeightF, true);
                bitmap.recycle();
                // Passing true makes bitmapToPngBytes recycle thumbBmp after encoding.
                msg.thumbData = bitmapToPngBytes(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = wxFlag;
            return api.sendReq(req);
        }else if (!TextUtils.isEmpty(url)){
            //分享网络图片
            Glide.with(AppContext.getApplication())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // The image object is built from the bitmap before bitmapToThumbBytes
                            // recycles it, so this order must be kept.
                            WXImageObject imgObj  = new WXImageObject(bitmap);
                            WXMediaMessage msg = new WXMediaMessage(imgObj);
                            msg.thumbData = bitmapToThumbBytes(bitmap);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            req.scene = wxFlag;
                            api.sendReq(req);
                        }
                    });
            // Returns true before the download finishes; a failed load sends nothing.
            return true;
        }else {
            //分享本地资源图片
            Bitmap bitmap = loadResourceBitmap(ctx, defaultResId);
            // Same ordering rule: imgObj is built before the thumbnail step recycles the bitmap.
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage(imgObj);
            if (bitmap != null) {
                msg.thumbData = bitmapToThumbBytes(bitmap);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = wxFlag;
            return api.sendReq(req);
        }
    }

    /**
     * 分享表情 支持gif
     */
    public boolean shareEmoji(String url) {
        if (!TextUtils.isEmpty(url)) {
            WXEmojiObject emoji;
            // Only paths ending in gif or GIF are passed by path; any other file is decoded,
            // scaled to 540 wide and compressed to about 150 KB.
            if (url.endsWith("gif") || url.endsWith("GIF")) {
                emoji = new WXEmojiObject(url);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                if (bitmap == null) {
                    return false;
                }
                emoji = new WXEmojiObject(scaleToBytes(bitmap, 540));
            }
            WXMediaMessage msg = new WXMediaMessage(emoji);
            // The file is decoded a second time because scaleToBytes recycled the first bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                int width = bitmap.getWidth();
                float scaledHeightF = (float) bitmap.getHeight() / (float) width * 150.0f;
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150,
                        (int) scaledHeightF, true);
                bitmap.recycle();
                msg.thumbData = bitmapToPngBytes(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The scene is fixed to the friend chat, whatever scene the caller of shareImage asked
            // for.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            return api.sendReq(req);
        }
        return false;
    }

    private byte[] scaleToBytes(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        // Width becomes maxSize and height follows the aspect ratio; for example, 1080x720 with
        // 540 gives 540x360.
        float scaledHeightF = (float) bitmap.getHeight() / (float) width * maxSize;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxSize,
                (int) scaledHeightF, true);
        // Recycles the input, so a caller that needs the image again must decode it again.
        bitmap.recycle();
        // Allows about 150 KB, a looser cap than the 60 KB used for thumbnails.
        return compressToBytes(scaledBitmap, 150);
    }

    /**
     * 把bitmap转成PNG格式的byte[]
     *
     * @param bmpOri                   源bitmap
     * @param isNeedReleaseOriginalBmp 是否需要释放掉原始的bitmap
     * @return PNG格式的byte[]
     */
    public static byte[] bitmapToPngBytes(Bitmap bmpOri, boolean isNeedReleaseOriginalBmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the output size is not bounded here.
        bmpOri.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (isNeedReleaseOriginalBmp) {
            bmpOri.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
