/*
 * Builds a native ad view from RecyclerAdData, choosing a layout by getAdPatternType(). It fills
 * the layout's title, description, action label, logo and media, then measures the view to record
 * its size on the AdInfo. Pattern types 1, 2, 12 and 13 use the text-on-top layout: type 2 binds a
 * video into the media frame and the others load one to three images. Type 11 uses the side-text
 * layout with a small image. Media and image heights come from the available width and the aspect
 * ratio the ad data reports, and the dp size written to info is what MSProxy.showAd later lays the
 * view out with.
 */
package com.lorvivia.sdk.ad.ms.utils;

import android.app.Application;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdMediaListener;
import com.qq.e.comm.util.ResourceUtil;
import com.lorvivia.sdk.ad.entity.AdInfo;

import rich.ImageLoader;

import unnamed.AppUtils;
import unnamed.LogUtils;

public class MsViewHelper {
    /**
     * Returns null when an early step fails or the pattern type has no layout. When filling fails
     * after inflation, it returns the partly filled, unmeasured view and leaves info's size
     * unchanged.
     */
    public static View inflateView(AdInfo info, RecyclerAdData adData) {
        View nativeView = null;
        int screenWidth;
        try {
            screenWidth = AppUtils.getScreenWidth();
            // The ad's own width and height supply only the aspect ratio. When either is not
            // positive, every sizing step below is skipped and the layout's XML sizes stay.
            int returnWidth = adData.getWidth();
            int returnHeight = adData.getHeight();
            LogUtils.log("title : " + adData.getTitle() + "desc:" + adData.getDesc() + "content : "
                    + adData.getContent() + "action_text" + adData.getActionText() + "icon_title : "
                    + adData.getIconTitle() + "from_logo : " + adData.getFromLogo()
                    + "from : " + adData.getFrom() + "app_name : " + adData.getAppName() + "package_name : " + adData.getPackageName());

            Application context = AppUtils.getContext();
            // Any type other than these four and 11 leaves nativeView null. The measure call below
            // then throws, the exception is swallowed, and null is returned.
            if (adData.getAdPatternType() == 13 || adData.getAdPatternType() == 12 || adData.getAdPatternType() == 1 || adData.getAdPatternType() == 2) {
                //标题下方 全图 三图 一图 视频
                nativeView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ms_native_top_text_style"), null);
                // 加载 from 的 logo 图片
                try {
                    // The source logo loads only when its URL is non-empty. Otherwise the view
                    // keeps whatever the layout gives it.
                    ImageView logoImageView = nativeView.findViewById(ResourceUtil.getId(context, "logo_iv"));
                    if (!TextUtils.isEmpty(adData.getFromLogo()))
                        ImageLoader.with(context).load(adData.getFromLogo()).into(logoImageView);
                    LinearLayout containerLayout = nativeView.findViewById(ResourceUtil.getId(context, "native_ad_container"));
                    // The container's horizontal padding is subtracted from the screen width so
                    // full-width media fits inside it.
                    int padding = containerLayout.getPaddingLeft() + containerLayout.getPaddingRight();
                    FrameLayout mediaLayout = nativeView.findViewById(ResourceUtil.getId(context, "media_view_layout"));
                    RelativeLayout imageLayout = nativeView.findViewById(ResourceUtil.getId(context, "image_layout"));
                    TextView titleTextView = nativeView.findViewById(ResourceUtil.getId(context, "ad_title_tv"));
                    TextView descTextView = nativeView.findViewById(ResourceUtil.getId(context, "ad_desc_tv"));
                    ImageView imageView1 = nativeView.findViewById(ResourceUtil.getId(context, "img_1"));
                    ImageView imageView2 = nativeView.findViewById(ResourceUtil.getId(context, "img_2"));
                    ImageView imageView3 = nativeView.findViewById(ResourceUtil.getId(context, "img_3"));
                    // The action label uses the ad's action text if present. Otherwise it uses one
                    // of two fixed labels, chosen by whether getInteractionType() is 1.
                    TextView operateTextView = nativeView.findViewById(ResourceUtil.getId(context, "operate_tv"));
                    //运营按钮
                    if (!TextUtils.isEmpty(adData.getActionText()))
                        operateTextView.setText(adData.getActionText());
                    else if (adData.getInteractionType() == 1) operateTextView.setText("点击下载");
                    else operateTextView.setText("查看详情");
                    String[] imageUrls = adData.getImgUrls();
                    String title = adData.getTitle();
                    // The description falls back in order: desc, then content, then app name. If
                    // all three are empty, the text view is hidden below.
                    String content = "";
                    if (!TextUtils.isEmpty(adData.getDesc())) content = adData.getDesc();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(adData.getContent()))
                        content = adData.getContent();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(adData.getAppName()))
                        content = adData.getAppName();

                    // Views with empty text are hidden so blank rows take no space.
                    titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                    descTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                    //标题
                    titleTextView.setText(title);
                    //描述、摘要标题
                    descTextView.setText(content);

                    LogUtils.log("padding : " + padding + "returnWidth : " + returnWidth + "returnHeight : " + returnHeight);

                    if (adData.getAdPatternType() == 2) {
                        mediaLayout.setVisibility(View.VISIBLE);
                        imageLayout.setVisibility(View.GONE);
                        if (returnWidth > 0 && returnHeight > 0) {
                            // Worked example: with screenWidth 1080, padding 48 and a 1280x720 ad,
                            // the media frame is 1032px wide and 1032*720/1280 = 580px high.
                            // Multiplying before dividing keeps integer precision.
                            int mediaWidth = screenWidth - padding;
                            LinearLayout.LayoutParams mediaParams = new LinearLayout.LayoutParams(mediaWidth, mediaWidth * returnHeight / returnWidth);
                            mediaParams.topMargin = AppUtils.dp2px(12.0F);
                            mediaLayout.setLayoutParams(mediaParams);
                        }

                        // The listener only logs playback events. The video itself is placed
                        // inside mediaLayout by bindMediaView.
                        adData.bindMediaView(mediaLayout, new RecyclerAdMediaListener() {

                            @Override
                            public void onVideoLoaded() {
                                //视频加载完成
                                LogUtils.log("onVideoLoaded: 视频加载完成");
                            }

                            @Override
                            public void onVideoStart() {
                                //视频开始播放
                                LogUtils.log("onVideoStart: 视频开始播放");
                            }

                            @Override
                            public void onVideoPause() {
                                //视频暂停
                                LogUtils.log("onVideoPause: 视频暂停");
                            }

                            @Override
                            public void onVideoCompleted() {
                                //视频播放完成
                                LogUtils.log("onVideoError: 视频播放完成");
                            }

                            @Override
                            public void onVideoError() {
                                //视频出错
                                LogUtils.log("onVideoError: 视频出错");
                            }
                        });

                    } else {
                        mediaLayout.setVisibility(View.GONE);
                        imageLayout.setVisibility(View.VISIBLE);
                        // With a null or empty URL list, the image area stays visible but nothing
                        // is loaded into it.
                        if (imageUrls != null && imageUrls.length > 0) {
                            // Types 12 and 1 always show a single image from the first URL,
                            // whatever the list length. Other types are decided by the URL count.
                            if (adData.getAdPatternType() == 12 || adData.getAdPatternType() == 1) {
                                //单图
                                imageView1.setVisibility(View.VISIBLE);
                                imageView2.setVisibility(View.GONE);
                                imageView3.setVisibility(View.GONE);
                                if (returnWidth > 0 && returnHeight > 0) {
                                    int imageWidth = screenWidth - padding;
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                    imageView1.setLayoutParams(params);
                                }
                                ImageLoader.with(context).load(imageUrls[0]).into(imageView1);
                            } else if (imageUrls.length == 1) {
                                //单图
                                imageView1.setVisibility(View.VISIBLE);
                                imageView2.setVisibility(View.GONE);
                                imageView3.setVisibility(View.GONE);
                                if (returnWidth > 0 && returnHeight > 0) {
                                    int imageWidth = screenWidth - padding;
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                    imageView1.setLayoutParams(params);
                                }
                                ImageLoader.with(context).load(imageUrls[0]).into(imageView1);
                            } else {
                                // Two images share the width minus an 8dp gap, with half of the
                                // gap as each inner margin. With screenWidth 1080, padding 48 and
                                // a 24px gap, each image is (1080-48-24)/2 = 504px wide.
                                if (imageUrls.length == 2 && !TextUtils.isEmpty(imageUrls[0]) && !TextUtils.isEmpty(imageUrls[1])) {
                                    //双图
                                    if (returnWidth > 0 && returnHeight > 0) {
                                        int margin = AppUtils.dp2px(8.0F);
                                        int imageWidth = (screenWidth - padding - margin) / 2;
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                        imageView1.setVisibility(View.VISIBLE);
                                        imageView2.setVisibility(View.VISIBLE);
                                        imageView3.setVisibility(View.GONE);
                                        params.rightMargin = margin / 2;
                                        imageView1.setLayoutParams(params);
                                        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                        secondParams.leftMargin = margin / 2;
                                        imageView2.setLayoutParams(secondParams);
                                    }
                                }

                                // With the same numbers, three images are (1080-48-24)/3 = 336px
                                // wide. Only the middle view gets margins, 12px on each side, so
                                // the row totals 1032px.
                                if (imageUrls.length > 2 && !TextUtils.isEmpty(imageUrls[0])
                                        && !TextUtils.isEmpty(imageUrls[1]) && !TextUtils.isEmpty(imageUrls[2])) {
                                    //三图
                                    if (returnWidth > 0 && returnHeight > 0) {
                                        int margin = AppUtils.dp2px(8.0F);
                                        int imageWidth = (screenWidth - padding - margin) / 3;
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                        imageView1.setVisibility(View.VISIBLE);
                                        imageView2.setVisibility(View.VISIBLE);
                                        imageView3.setVisibility(View.VISIBLE);
                                        imageView1.setLayoutParams(params);
                                        imageView3.setLayoutParams(params);
                                        LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(imageWidth, imageWidth * returnHeight / returnWidth);
                                        middleParams.leftMargin = margin / 2;
                                        middleParams.rightMargin = margin / 2;
                                        imageView2.setLayoutParams(middleParams);
                                    }
                                }
                                // These loads run whether or not the sizing above happened, and
                                // they make each view with a non-empty URL visible. So images
                                // still appear at their XML sizes when the ad reports no
                                // dimensions.
                                if (imageUrls.length > 0 && !TextUtils.isEmpty(imageUrls[0])) {
                                    imageView1.setVisibility(View.VISIBLE);
                                    ImageLoader.with(context).load(imageUrls[0]).into(imageView1);
                                }
                                if (imageUrls.length > 1 && !TextUtils.isEmpty(imageUrls[1])) {
                                    imageView2.setVisibility(View.VISIBLE);
                                    ImageLoader.with(context).load(imageUrls[1]).into(imageView2);
                                }
                                if (imageUrls.length > 2 && !TextUtils.isEmpty(imageUrls[2])) {
                                    imageView3.setVisibility(View.VISIBLE);
                                    ImageLoader.with(context).load(imageUrls[2]).into(imageView3);
                                }
                            }

                        }
                    }

                } catch (Exception ignored) {
                    // A failure while filling returns the inflated view as it is and skips the
                    // measure step.
                    return nativeView;
                }
            } else if (adData.getAdPatternType() == 11) {
                //左图 右文字
                nativeView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ms_native_right_text_style"), null);
                try {
                    ImageView logoImageView = nativeView.findViewById(ResourceUtil.getId(context, "logo_iv"));
                    if (!TextUtils.isEmpty(adData.getFromLogo()))
                        ImageLoader.with(context).load(adData.getFromLogo()).into(logoImageView);
                    ImageView smallImageView = nativeView.findViewById(ResourceUtil.getId(context, "small_img"));
                    TextView titleTextView = nativeView.findViewById(ResourceUtil.getId(context, "ad_title_tv"));
                    TextView descTextView = nativeView.findViewById(ResourceUtil.getId(context, "ad_desc_tv"));
                    TextView operateTextView = nativeView.findViewById(ResourceUtil.getId(context, "operate_tv"));

                    if (!TextUtils.isEmpty(adData.getActionText()))
                        operateTextView.setText(adData.getActionText());
                    else if (adData.getInteractionType() == 1) operateTextView.setText("点击下载");
                    else operateTextView.setText("查看详情");

                    String title = adData.getTitle();
                    String content = "";
                    if (!TextUtils.isEmpty(adData.getDesc())) content = adData.getDesc();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(adData.getContent()))
                        content = adData.getContent();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(adData.getAppName()))
                        content = adData.getAppName();
                    titleTextView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                    descTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                    //标题
                    titleTextView.setText(title);
                    //描述、摘要标题
                    descTextView.setText(content);


                    //小图标
                    String url = !TextUtils.isEmpty(adData.getIconUrl()) ? adData.getIconUrl() :
                            (adData.getImgUrls() != null && adData.getImgUrls().length > 0) ? adData.getImgUrls()[0] : null;
                    // The small image prefers the icon URL and falls back to the first image URL.
                    // With neither, it is left unloaded at its layout size.
                    if (!TextUtils.isEmpty(url)) {
                        if (returnWidth > 0 && returnHeight > 0) {
                            // The width is fixed at 120dp, and the height follows the ad's ratio.
                            // For example, 360px wide with a 1280x720 ad gives 360*720/1280 =
                            // 202px.
                            int smallImageWidth = AppUtils.dp2px(120.0F);
                            RelativeLayout.LayoutParams smallImageParams = new RelativeLayout.LayoutParams(
                                    smallImageWidth, returnHeight * smallImageWidth / returnWidth);
                            smallImageView.setLayoutParams(smallImageParams);
                        }

                        ImageLoader.with(context).load(url).into(smallImageView);
                    }
                } catch (Exception ignored) {
                    return nativeView;
                }
            }
        } catch (Exception ignored) {
            // Reached when reading the screen width or ad data, or inflating the layout, fails
            // before any view is usable.
            return null;
        }

        try {
            // The width is exact to the screen so wrapping text settles its final height.
            // Integer.MAX_VALUE >> 1 is the largest size a MeasureSpec's size bits can hold,
            // letting the view take whatever height it needs.
            nativeView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));

            // Only non-zero measurements overwrite info's dp size, so a view that measures to zero
            // keeps the caller's earlier values.
            if (nativeView.getMeasuredWidth() != 0) {
                info.mViewWidth = AppUtils.px2dp(nativeView.getMeasuredWidth());
            }
            if (nativeView.getMeasuredHeight() != 0) {
                info.mViewHeight = AppUtils.px2dp(nativeView.getMeasuredHeight());
            }
            LogUtils.log("111111111111111111111111111111111111" + "measureHeight : " + nativeView.getMeasuredHeight());
        } catch (Exception ignored) {

        }

        return nativeView;
    }
}
