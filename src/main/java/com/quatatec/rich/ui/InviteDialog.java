/*
 * Shows the current user's nickname, avatar, invite code and a QR code of their invite link in a
 * bottom sheet. The sheet has one of two modes, fixed at construction. With showShare set, a row
 * of share targets appears: most of them check storage permission, capture the content view as a
 * bitmap, save it, and then either confirm the save or hand the file path to ShareDispatcher,
 * while the copy target puts a promotional text with the invite link on the clipboard. Without it,
 * the share row is hidden and the user ID is shown with a tap-to-copy label.
 */
package com.quatatec.rich.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.utils.toast.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rich.ApiConfig;
import rich.BottomSheetDialog;
import rich.GameState;
import rich.ImageLoader;
import rich.QrCodeUtil;
import rich.ResourceUtil;
import rich.ScreenCapture;
import rich.ScreenUtils;
import rich.ShareChannel;
import rich.ShareDispatcher;
import rich.ShareParams;
import rich.UserInfoCache;

/**
 * @Description: 分享邀请
 */
public class InviteDialog extends BottomSheetDialog implements View.OnClickListener {
    /**
     * This view is captured into the share image, so initView must assign it before any share tap
     * reaches getShareBitmap.
     */
    private View mInviteContent;
    private ImageView mIvAvatar;
    /**
     * True shows the share targets; false shows the user-ID layout with a bottom close text. It
     * never changes after construction.
     */
    private boolean mShowShare;
    /**
     * Kept as an Activity because the permission checks and ShareParams need one rather than the
     * dialog's context.
     */
    private Activity mActivity;
    /**
     * Goes into every invite URL this dialog builds, as the position query parameter.
     */
    private int mPosition;

    /**
     * 弹框显示
     *
     * @param activity
     */
    public static void showDialog(@NonNull Activity activity, boolean showShare, int position) {
        // @NonNull is not enforced at runtime, so a null activity is still checked for here and
        // simply shows nothing.
        if (activity == null) {
            return;
        }
        new InviteDialog(activity, showShare, position).show();
    }

    public InviteDialog(Activity activity, boolean showShare, int position) {
        super(activity);
        mActivity = activity;
        mShowShare = showShare;
        mPosition = position;
        // The layout and all view IDs are looked up by name through ResourceUtil, so the string
        // keys used here must match the resource names in the layout.
        setContentView(LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutRes(getContext(), "invite_dialog"), null));

        // Must follow setContentView, because every findViewById in initView searches the inflated
        // layout.
        initView();

        // One open event is logged per construction, named according to the mode.
        if (mShowShare) {
            XNSDK.getInstance().trickNiuClick("group_page", "invite_icon_click", "邀请按钮点击");
        } else {
            XNSDK.getInstance().trickNiuClick("group_page", "face_to_face_button_click", "面对面按钮点击");
        }
    }

    /**
     * onClick compares the clicked view's ID against these lookups, so each comparison repeats a
     * name lookup.
     */
    private int getViewId(String key) {
        return ResourceUtil.getId(getContext(), key);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // In share mode only the share targets get this dialog as their click listener; tvCopy
        // gets no handler.
        if (mShowShare) {
            findViewById(getViewId("tv_invite_tips")).setVisibility(View.VISIBLE);
            findViewById(getViewId("lay_bottom_share_content")).setVisibility(View.VISIBLE);
            findViewById(getViewId("tv_bottom_close_content")).setVisibility(View.GONE);
            findViewById(getViewId("lay_invite_wx")).setOnClickListener(this);
            findViewById(getViewId("lay_invite_wx_circle")).setOnClickListener(this);
            findViewById(getViewId("lay_invite_qq")).setOnClickListener(this);
            findViewById(getViewId("lay_invite_qq_circle")).setOnClickListener(this);
            findViewById(getViewId("lay_invite_save_photo")).setOnClickListener(this);
            findViewById(getViewId("lay_invite_copy_board")).setOnClickListener(this);
        } else {
            // In face-to-face mode the share row is hidden, the shadow image is pushed down, and
            // the user ID can be copied.
            ImageView imageView = findViewById(getViewId("lay_invite_content_shadow"));

            TextView tvUserId = findViewById(getViewId("tvUserId"));
            tvUserId.setText("我的ID:  " + UserInfoCache.getInstance().getUserId());
            TextView tvCopy = findViewById(getViewId("tvCopy"));

            // The cast requires the shadow image's parent to be a ConstraintLayout. The 43dp
            // margin is written into the existing params object before the dialog is shown.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            params.topMargin = ScreenUtils.dpToPx(getContext(), 43.f);
            findViewById(getViewId("tv_invite_tips")).setVisibility(View.GONE);
            findViewById(getViewId("lay_bottom_share_content")).setVisibility(View.GONE);
            findViewById(getViewId("tv_bottom_close_content")).setVisibility(View.VISIBLE);
            findViewById(getViewId("tv_bottom_close_content")).setOnClickListener(this);

            // Copies only the bare user ID, unlike copyClipboard, which copies the full invite
            // message.
            tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("content", UserInfoCache.getInstance().getUserId()));

                    ToastUtils.showShort("复制成功");
                }
            });
        }

        // Shared by both modes: the close icon, the capture target and the user info views.
        findViewById(getViewId("iv_invite_close")).setOnClickListener(this);
        mInviteContent = findViewById(getViewId("lay_invite_content"));
        mIvAvatar = findViewById(getViewId("iv_invite_avatar"));
        TextView tvNickName = findViewById(getViewId("tv_nick"));
        TextView tvQrCode = findViewById(getViewId("tv_qrCode"));

        //设置用户信息
        String nickName = UserInfoCache.getInstance().getNickName();
        String inviteCode = UserInfoCache.getInstance().getInviteCode();
        // An empty nickname or invite code leaves whatever text the layout already supplies.
        if (!TextUtils.isEmpty(nickName)) {
            tvNickName.setText(nickName);
        }

        if (!TextUtils.isEmpty(inviteCode)) {
            tvQrCode.setText(inviteCode);
        }

        String avatarAddress = UserInfoCache.getInstance().getAvatarAddress();
        if (!TextUtils.isEmpty(avatarAddress)) {
            // The 20dp value, converted to pixels, is the third argument of loadImageScaled.
            int padding = ScreenUtils.dpToPx(getContext(), 20.f);
            ImageLoader.loadImageScaled(mIvAvatar, avatarAddress, padding);
        }

        ImageView ivQr = findViewById(getViewId("iv_invite_qr"));
        // Encodes getInviteUrl(mPosition) with the same arguments as getQrBitmap, so both give the
        // same code for a given position.
        ivQr.setImageBitmap(QrCodeUtil.createQrCode(true, getInviteUrl(mPosition), 100, 0));
    }

    @Override
    public void onClick(View v) {
        // Resource IDs looked up at runtime are not compile-time constants, so the dispatch uses
        // an if-chain instead of a switch.
        int id = v.getId();
        if (id == getViewId("iv_invite_close")) {
            //关闭
            dismiss();
        } else if (id == getViewId("lay_invite_wx")) {
            //微信
            checkFilePermission(ShareChannel.WX);

            // The share starts first, then share_click is logged with a button_type label.
            // JSONObject.put throws only for a null name or a non-finite number, so the empty
            // catch is never reached here.
            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "微信好友");
            } catch (JSONException e) {
            }
            // Every share target logs this same event; only button_type tells them apart.
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("lay_invite_wx_circle")) {
            //朋友圈
            checkFilePermission(ShareChannel.WX_ZONE);

            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "朋友圈");
            } catch (JSONException e) {
            }
            // Same event for the WX_ZONE target, labelled by its button_type.
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("lay_invite_qq")) {
            //QQ
            checkFilePermission(ShareChannel.QQ);

            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "QQ好友");
            } catch (JSONException e) {
            }
            // Same event for the QQ target.
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("lay_invite_qq_circle")) {
            //QQ空间
            checkFilePermission(ShareChannel.QQ_ZONE);

            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "QQ空间");
            } catch (JSONException e) {
            }
            // Same event for the QQ_ZONE target.
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("lay_invite_save_photo")) {
            //保存至相册
            checkFilePermission(ShareChannel.SAVE_IMG);

            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "保存至相册");
            } catch (JSONException e) {
            }
            // Logged after the save attempt, whether or not saving succeeded.
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("lay_invite_copy_board")) {
            //复制到剪切板
            copyClipboard();

            // The copy target skips the permission check and the capture; it only writes text.
            JSONObject object = new JSONObject();
            try {
                object.put("button_type", "复制链接");
            } catch (JSONException e) {
            }
            XNSDK.getInstance().trickNiuClick("group_page", "share_click", "分享按钮点击", object);
        } else if (id == getViewId("tv_bottom_close_content")) {
            dismiss();
        }
    }

    /**
     * On Android M and later, both read and write storage must already be granted. If either is
     * missing, the user only gets a toast and no request is made. Below M, the share proceeds
     * directly.
     */
    private void checkFilePermission(ShareChannel shareChannel) {
        //首先检查文件读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ToastUtils.showShort("请打开文件读写权限");
        } else {
            getShareBitmap(shareChannel);
        }
    }

    /**
     * 截屏并保存图片
     */
    private void getShareBitmap(ShareChannel shareChannel) {
        // Captures mInviteContent as currently laid out, including the QR code and user info set
        // in initView.
        Bitmap shareBitmap = ScreenCapture.captureView(mInviteContent, 0);
        // SAVE_IMG passes false to saveBitmap and every other channel passes true; for example, QQ
        // gives true.
        boolean shared = shareChannel != ShareChannel.SAVE_IMG;
        String shareImagePath = ScreenCapture.saveBitmap(getContext(), shareBitmap, shared);
        // The returned path may be empty; exeShare decides whether anything happens.
        exeShare(shareChannel, shareImagePath);
    }

    /**
     * 执行分享
     */
    private void exeShare(ShareChannel shareChannel, String shareImagePath) {
        // A null or empty path means nothing was saved, so no toast is shown and nothing is
        // shared.
        if (!TextUtils.isEmpty(shareImagePath)) {
            if (shareChannel == ShareChannel.SAVE_IMG) {
                ToastUtils.showShort(ResourceUtil.getString(getContext(), "str_save_photo_success"));
            } else {
                int icon = ResourceUtil.getMipmapRes(getContext(), "logo");
                // Shares the saved image path with empty text fields and the logo as the icon.
                ShareParams params = new ShareParams(mActivity, "", "", "", "", icon, true, shareImagePath, false, true);
                ShareDispatcher.dispatch(params, shareChannel);
            }
        }
    }

    /**
     * 获取二维码图片
     */
    public static Bitmap getQrBitmap(int position) {
        // Static, so other screens can render the same QR code without building the dialog.
        return QrCodeUtil.createQrCode(true, getInviteUrl(position), 100, 0);
    }

    /**
     * 获取分享链接
     */
    public static String getInviteUrl(int position) {
        // The cached domain from GameState wins; ApiConfig.inviteHtmlUrl is used only when it is
        // null or empty.
        String h5Domain = GameState.getInstance().getH5Domain();
        if (TextUtils.isEmpty(h5Domain)) {
            //缓存中没有域名
            h5Domain = ApiConfig.inviteHtmlUrl;
        }

        String userId = UserInfoCache.getInstance().getUserId();
        String inviteCode = UserInfoCache.getInstance().getInviteCode();
        // Builds one of three URL shapes, joined without URL encoding. With userId 42, position 3
        // and code AB the result is domain?userId=42&position=3&inviteCode=AB. Without a code it
        // is domain?userId=42&position=3. Without a userId it is domain?position=3, and any invite
        // code is dropped.
        if (!TextUtils.isEmpty(userId)) {
            if (TextUtils.isEmpty(inviteCode)) {
                return h5Domain + "?userId=" + userId + "&position=" + position;
            } else {
                return h5Domain + "?userId=" + userId + "&position=" + position + "&inviteCode=" + inviteCode;
            }
        } else {
            return h5Domain + "?position=" + position;
        }
    }

    /**
     * 复制剪切板
     */
    private void copyClipboard() {
        // Builds a multi-line promotional message whose only dynamic part is the invite URL on the
        // download-address line.
        StringBuilder sb = new StringBuilder();
        sb.append("在吗？").append("\n");
        sb.append("\n");
        sb.append("[红包]我养了一只猫，太好玩了。").append("\n");
        sb.append("[红包]它每天都给我赚红包，真钱打款秒到账那种").append("\n");
        sb.append("[红包] 领到分红猫每天有300-500元固定分红收入").append("\n");
        sb.append("[红包]你也快来领养一只吧").append("\n");
        sb.append("[红包]【下载地址】").append(getInviteUrl(mPosition)).append("\n");
        sb.append("[红包]【或者】复制链接浏览器打开");

        // Any exception while getting the clipboard or setting the clip shows the failure toast
        // instead of propagating.
        try {
            //获取剪贴板管理器
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建普通字符型ClipData
            ClipData clipData = ClipData.newPlainText("Label", sb);
            // 将ClipData内容放到系统剪贴板里。
            clipboard.setPrimaryClip(clipData);
            ToastUtils.showShort(ResourceUtil.getString(getContext(), "str_copy_success"));
        } catch (Exception e) {
            ToastUtils.showShort(ResourceUtil.getString(getContext(), "str_copy_failure"));
        }
    }
}
