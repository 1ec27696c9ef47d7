/*
 * Opens the main screen, replaces WxShareManager's WeChat API with a proxy that records send
 * requests, grants storage permissions, and calls XNSDK.share with a listener that logs each
 * callback into heard. setUp then requires the newest dialog to be a showing InviteDialog. Each
 * test clicks a dialog control through click, which idles afterwards. It then checks the recorded
 * WeChat requests, ShareHelper state, clipboard, toasts, broadcasts or the listener log.
 * wechatTakes sets what the proxy's sendReq returns, so a test can make WeChat refuse a share.
 */
package com.quatatec.rich.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quatatec.fenghongmao.R;
import com.quatatec.myapplication.AppActivity;
import com.quatatec.myapplication.MainScreen;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.listener.IXNSDKShareListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import rich.ApiConfig;
import rich.QrCodeUtil;
import rich.ShareHelper;
import rich.UserInfoCache;
import rich.WxShareManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invite dialog opened by XNSDK.share: QR code, copy, shares to WeChat and QQ, poster saving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class InviteDialogTest {
    private ActivityController<AppActivity> app;
    private Dialog dialog;
    /**
     * Every request handed to sendReq, in call order.
     */
    private final List<SendMessageToWX.Req> wechat = new ArrayList<>();
    /**
     * The value sendReq returns. Setting it to false makes the next WeChat share end in the
     * listener's onFailed.
     */
    private boolean wechatTakes = true;
    /**
     * Listener calls in order, as "success <data>" or "failed <err>". For example, one WeChat
     * share gives [success WX].
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        app = MainScreen.open();
        // WeChat itself is not on the device: its API object records what the SDK call hands it.
        ReflectionHelpers.setField(WxShareManager.getInstance(), "api", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    // Only sendReq is recorded. Every other method answers false when it returns
                    // boolean and null otherwise.
                    if (method.getName().equals("sendReq")) {
                        wechat.add((SendMessageToWX.Req) args[0]);
                        return wechatTakes;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        // Both storage permissions start granted, and withoutStoragePermissionNothingIsShared
        // revokes the write one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XNSDK.getInstance().share(new IXNSDKShareListener() {
            public void onSuccess(String data) {
                heard.add("success " + data);
            }

            public void onFailed(String code, String err) {
                heard.add("failed " + err);
            }
        });
        MainScreen.idle(100);
        // The latest shown dialog must be the invite dialog that share opened during the idle.
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InviteDialog && dialog.isShowing());
    }

    /**
     * Idles after the click so the work the click starts, such as saving the poster and sending
     * the share, has run before the assertions.
     */
    private void click(int id) {
        dialog.findViewById(id).performClick();
        MainScreen.idle(50);
    }

    /**
     * Rebuilds the expected invite link from ApiConfig and UserInfoCache: userId, position=0 and
     * inviteCode, in that order. Both the decoded QR code and the copied text are compared with
     * it.
     */
    private String inviteUrl() {
        String userId = UserInfoCache.getInstance().getUserId();
        return ApiConfig.inviteHtmlUrl + "?userId=" + userId + "&position=0&inviteCode=" + UserInfoCache.getInstance().getInviteCode();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, so the QR code can be read back
    public void showsAQrCodeOfTheInviteUrlAndCopiesIt() throws Exception {
        // The QR image is read back from the ImageView's drawable, which must be a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_invite_qr)).getDrawable()).getBitmap();
        // One ARGB int per pixel. For example, a 300x300 code gives 90,000 entries, which
        // RGBLuminanceSource turns into luminance and HybridBinarizer into black and white for
        // QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(inviteUrl(), new QRCodeReader().decode(image).getText());
        // The code's own settings: UTF-8 text and correction level H; an empty url gives no code.
        qr = QrCodeUtil.createQrCode(false, "邀请你一起养猫", 300, 0);
        int w = qr.getWidth();
        int h = qr.getHeight();
        qr.getPixels(pixels = new int[w * h], 0, w, 0, 0, w, h);
        Result read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        assertEquals("邀请你一起养猫", read.getText());
        assertEquals("H", read.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
        assertNull(QrCodeUtil.createQrCode(true, "", 300, 8));

        // Copying puts a text on the clipboard whose first item contains "【下载地址】", then the invite
        // URL, then a newline, and it toasts "复制成功".
        click(R.id.lay_invite_copy_board);
        ClipboardManager clip = (ClipboardManager) app.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("【下载地址】" + inviteUrl() + "\n"));
        assertEquals("复制成功", MainScreen.toastText());
    }

    @Test
    public void wechatShareHandsTheSavedPosterToWechat() {
        // The poster view is taken before sharing. The image saved for WeChat must have exactly
        // the view's width and height.
        View poster = dialog.findViewById(R.id.lay_invite_content);
        click(R.id.lay_invite_wx);
        assertEquals(1, wechat.size());
        SendMessageToWX.Req req = wechat.get(0);
        // The WeChat button sends to a chat (WXSceneSession), and the circle button sends to the
        // timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // WeChat receives the poster as a file path, so the test decodes the saved file itself.
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(poster.getWidth(), saved.getWidth());
        assertEquals(poster.getHeight(), saved.getHeight());
        assertTrue(req.message.thumbData.length > 0);
        // A successful send reports "WX" to the listener, and the timeline share below reports
        // "WX_ZONE".
        assertEquals("[success WX]", heard.toString());

        click(R.id.lay_invite_wx_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, wechat.get(1).scene);
        // With sendReq now returning false, the third share reports onFailed with "分享失败". The log
        // then reads [success WX, success WX_ZONE, failed 分享失败].
        wechatTakes = false;
        click(R.id.lay_invite_wx);
        assertEquals("[success WX, success WX_ZONE, failed 分享失败]", heard.toString());
    }

    @Test
    public void qqShareHandsThePosterToQq() {
        // The QQ zone share leaves its poster file and zone flag in ShareHelper, reports
        // "QQ_ZONE", and sends nothing to WeChat.
        click(R.id.lay_invite_qq_circle);
        File poster = new File(ShareHelper.getInstance().getLastImagePath());
        assertTrue(poster.exists());
        assertTrue(ShareHelper.getInstance().isLastToZone());
        assertEquals("[success QQ_ZONE]", heard.toString());
        assertTrue(wechat.isEmpty());
    }

    @Test
    public void savesThePosterToTheGallery() {
        // Saving toasts the success string and broadcasts a media-scanner intent. That intent's
        // URI path points at a non-empty file. Saving calls no share listener.
        click(R.id.lay_invite_save_photo);
        assertEquals(app.get().getString(R.string.str_save_photo_success), MainScreen.toastText());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File file = new File(scan.getData().getPath());
        assertTrue(file.exists() && file.length() > 0);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void withoutStoragePermissionNothingIsShared() {
        // With write permission revoked, a share click only toasts a request for the permission:
        // no WeChat request, no listener call. The close button then dismisses the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.lay_invite_wx);
        assertEquals("请打开文件读写权限", MainScreen.toastText());
        assertTrue(wechat.isEmpty());
        assertTrue(heard.isEmpty());
        click(R.id.iv_invite_close);
        assertFalse(dialog.isShowing());
    }
}
