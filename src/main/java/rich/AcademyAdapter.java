/*
 * Feeds a RecyclerView whose first row is a header of up to four tappable icon tabs built from
 * AcademyConfig entries, and whose later rows each show one CircleBean post. setData supplies the
 * Activity and the configs, setBlogs replaces the post list and appendBlogs extends it, and each
 * of these calls notifyDataSetChanged. getItemViewType picks one of three layouts by position,
 * createItemViewHolder inflates that layout by resource name, and bindItemViewHolder fills either
 * the header or a post, so row n (n ≥ 1) shows post n-1. Tapping copy puts the post text on the
 * clipboard with the invite tag replaced by the URL from InviteDialog.getInviteUrl(2).
 */
package rich;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.AcademyConfig;
import com.quatatec.rich.http.bean.CircleBean;
import com.quatatec.rich.ui.BrowserActivity;
import com.quatatec.rich.ui.InviteDialog;
import com.quatatec.rich.utils.toast.ToastUtils;
import com.quatatec.rich.widget.NineGridImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AcademyAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in createItemViewHolder; they must
     * stay distinct, because any value other than headType or firstTeachType falls through to the
     * regular post layout.
     */
    int headType = 0;
    int firstTeachType = 1;
    int teachType = 2;

    /**
     * Posts shown from row 1 on; the field is never reassigned, so it is never null, and setBlogs
     * and appendBlogs change it in place.
     */
    List<CircleBean> circleBeans = new ArrayList<>();

    /**
     * Plain holder that caches nothing; every view is looked up again on each bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so this cast always succeeds.
        bindItemViewHolder((ItemViewHolder)holder, position);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The layouts are resolved by name at run time through ResourceUtil, so renaming a layout file
     * breaks this without a compile error.
     */
    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId;
        if (headType==viewType){
            layoutId = ResourceUtil.getLayoutRes(AppContext.getApplication(), "item_school_head");
        }else if (firstTeachType==viewType){
            layoutId = ResourceUtil.getLayoutRes(AppContext.getApplication(), "item_school_teach_first");
        }else {
            layoutId = ResourceUtil.getLayoutRes(AppContext.getApplication(), "item_school_teach");
        }
        // Inflating against the parent with attachToRoot false applies the row root's layout
        // params but leaves attaching the row to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * SimpleDateFormat treats the boxed long as milliseconds since the epoch and prints it in the
     * device's default time zone; any formatting failure yields an empty string instead of
     * throwing.
     */
    private String formatTime(long time){
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式
            return df.format(time);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Position 0 is the header, and it is filled only after setData has given non-null configs;
     * until then it stays as inflated or as last bound. Other positions are offset by one into
     * circleBeans, so position 3 binds circleBeans.get(2).
     */
    public void bindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (position==0){
            if (academyConfigs!=null) {
                bindHeaderItems(holder, academyConfigs);
            }
        }else {
            final CircleBean bean = circleBeans.get(position - 1);
            // View ids are resolved by name on every bind, just like the layouts.
            int nineGridImageViewID = ResourceUtil.getId(AppContext.getApplication(), "nine_grid_image_view");
            int tvCopyId = ResourceUtil.getId(AppContext.getApplication(), "tvCopy");
            int ivHeadImgId = ResourceUtil.getId(AppContext.getApplication(), "ivHeadImg");
            int tvNickNameId = ResourceUtil.getId(AppContext.getApplication(), "tvNickName");
            int tvContentId = ResourceUtil.getId(AppContext.getApplication(), "tvContent");
            int timeTvId = ResourceUtil.getId(AppContext.getApplication(), "school_time_tv");
            int downLoadHintId = ResourceUtil.getId(AppContext.getApplication(), "downLoadHint");
            TextView tvCopy = holder.itemView.findViewById(tvCopyId);
            ImageView ivHeadImg = holder.itemView.findViewById(ivHeadImgId);
            TextView tvNickName = holder.itemView.findViewById(tvNickNameId);
            TextView tvContent = holder.itemView.findViewById(tvContentId);
            TextView timeTv = holder.itemView.findViewById(timeTvId);
            TextView downLoadHint = holder.itemView.findViewById(downLoadHintId);
            ImageLoader.loadImage(ivHeadImg, bean.getAvatarUrl());
            tvNickName.setText(bean.getNickName());
            String content = bean.getBlogContent();
            // For non-null text the invite URL is fetched again on each bind and stored in the
            // field that copyBlogContent also reads.
            if (content!=null){
                inviteUrl = InviteDialog.getInviteUrl(2);
                content = content.replaceAll(inviteTagPattern, inviteUrl);
            }
            tvContent.setText(content);
            timeTv.setText(formatTime(bean.getCreateTime()));
            ArrayList<String > blogPic = bean.getBlogPicList();
            // INVISIBLE rather than GONE keeps the hint's space, so rows with and without pictures
            // keep the same layout.
            if (blogPic==null || blogPic.size()==0){
                downLoadHint.setVisibility(View.INVISIBLE);
            }else {
                downLoadHint.setVisibility(View.VISIBLE);
            }

            // The listener captures this row's bean; setting it again on every bind makes a
            // recycled view copy the post it now shows.
            tvCopy.setOnClickListener((v)->{
                copyBlogContent(bean, v);
            });

            NineGridImageView nineGridImageView = holder.itemView.findViewById(nineGridImageViewID);
            // A fresh adapter is set before the data on each bind, and a null or empty blogPic is
            // passed to the grid unchanged.
            nineGridImageView.setAdapter(new NineGridImageAdapter());
            nineGridImageView.setImagesData(blogPic);
        }
    }

    /**
     * Regex for the literal braced invite tag; the braces are escaped because they are regex
     * quantifier characters.
     */
    private static String inviteTagPattern = "\\{邀请链接\\}";
    private String inviteUrl = null;
    /**
     * Copies the raw blog content, not the TextView text, after the same tag replacement used when
     * binding; it fetches the invite URL only if no bind has stored one yet. It then shows a short
     * toast and calls XNSDK's trickNiuClick with the page name, event key and label.
     */
    private void copyBlogContent(CircleBean bean, View v) {
        String clipboardStr = bean.getBlogContent();
        if (clipboardStr!=null){
            if (inviteUrl==null){
                inviteUrl = InviteDialog.getInviteUrl(2);
            }
            clipboardStr = clipboardStr.replaceAll(inviteTagPattern, inviteUrl);
        }
        ClipboardManager clipboard = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("BlogContent", clipboardStr);
        clipboard.setPrimaryClip(clip);
        ToastUtils.showShort("复制成功");
        XNSDK.getInstance().trickNiuClick("college_page", "copy_button_click", "“复制”按钮点击");
    }


    /**
     * Must agree with the split in bindItemViewHolder: position 0 is the header, position 1 is the
     * first post in its own layout, and 2 and up use the regular post layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position==0){
            return headType;
        }else if (position==1){
            return firstTeachType;
        }else {
            return teachType;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header, so with no posts the count is 1 and the header
        // still shows.
        return circleBeans!=null?circleBeans.size()+1:1;
    }

    /**
     * The Activity is kept to start BrowserActivity from header taps; while it is null, those taps
     * do nothing.
     */
    public void setData(Activity activity, List<AcademyConfig> academyConfigs){
        this.activity = activity;
        this.academyConfigs = academyConfigs;
        notifyDataSetChanged();
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * are not seen; a null argument throws in addAll.
     */
    public void setBlogs(List<CircleBean> blogs){
        circleBeans.clear();
        circleBeans.addAll(blogs);
        notifyDataSetChanged();
    }

    public void appendBlogs(List<CircleBean> blogs){
        circleBeans.addAll(blogs);
        notifyDataSetChanged();
    }

    private Activity activity;

    private List<AcademyConfig> academyConfigs;
    /**
     * Hides all four icon and title pairs, then shows and fills one pair for each non-null config
     * among the first four indexes; entries from index 4 on are ignored, and a null entry leaves
     * its slot hidden. Hiding first matters because a rebind with fewer configs would otherwise
     * keep slots visible from an earlier bind.
     */
    private void bindHeaderItems(ItemViewHolder holder, List<AcademyConfig> configs){

        int  icon1 = ResourceUtil.getId(AppContext.getApplication(),"icon1");
        int  icon2 = ResourceUtil.getId(AppContext.getApplication(),"icon2");
        int  icon3 = ResourceUtil.getId(AppContext.getApplication(),"icon3");
        int  icon4 = ResourceUtil.getId(AppContext.getApplication(),"icon4");

        int  title1 = ResourceUtil.getId(AppContext.getApplication(),"title1");
        int  title2 = ResourceUtil.getId(AppContext.getApplication(),"title2");
        int  title3 = ResourceUtil.getId(AppContext.getApplication(),"title3");
        int  title4 = ResourceUtil.getId(AppContext.getApplication(),"title4");

        int  layoutid = ResourceUtil.getId(AppContext.getApplication(),"tabs");

        ImageView iconIv1 = holder.itemView.findViewById(icon1);
        ImageView iconIv2 = holder.itemView.findViewById(icon2);
        ImageView iconIv3 = holder.itemView.findViewById(icon3);
        ImageView iconIv4 = holder.itemView.findViewById(icon4);

        TextView titleTv1 = holder.itemView.findViewById(title1);
        TextView titleTv2 = holder.itemView.findViewById(title2);
        TextView titleTv3 = holder.itemView.findViewById(title3);
        TextView titleTv4 = holder.itemView.findViewById(title4);


        iconIv1.setVisibility(View.INVISIBLE);
        iconIv2.setVisibility(View.INVISIBLE);
        iconIv3.setVisibility(View.INVISIBLE);
        iconIv4.setVisibility(View.INVISIBLE);

        titleTv1.setVisibility(View.INVISIBLE);
        titleTv2.setVisibility(View.INVISIBLE);
        titleTv3.setVisibility(View.INVISIBLE);
        titleTv4.setVisibility(View.INVISIBLE);


        ViewGroup tabContainerLayout = holder.itemView.findViewById(layoutid);
        // Each child of the tabs container gets a listener that finds its own index at click time,
        // and child i maps to academyConfigs.get(i); for example, the second child opens config 1
        // and sends the event key "icon2_click".
        for (int i = 0; i < tabContainerLayout.getChildCount(); i++) {
            tabContainerLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = tabContainerLayout.indexOfChild(v);
                    // The click reads the academyConfigs field, not the configs argument, so it
                    // follows the latest setData; an index out of range, a null config or a
                    // missing activity makes the tap do nothing.
                    if (academyConfigs!=null && academyConfigs.size()>position && academyConfigs.get(position)!=null && activity!=null) {
                        XNSDK.getInstance().trickNiuClick("college_page", "icon" + (position+1) + "_click", academyConfigs.get(position).getTitle());
                        Intent intent = new Intent(activity, BrowserActivity.class)
                                .putExtra("extra_url", academyConfigs.get(position).getH5Url())
                                .putExtra("title", academyConfigs.get(position).getTitle())
                                .putExtra("needTitle", true);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        for (int i = 0; i < configs.size(); i++) {
            AcademyConfig config = configs.get(i);
            if (config==null){
                continue;
            }
            if (i==0){
                iconIv1.setVisibility(View.VISIBLE);
                titleTv1.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iconIv1, config.getIconUrl());
                titleTv1.setText(config.getTitle());
            }else if (i==1){
                iconIv2.setVisibility(View.VISIBLE);
                titleTv2.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iconIv2, config.getIconUrl());
                titleTv2.setText(config.getTitle());
            }else if (i==2){
                iconIv3.setVisibility(View.VISIBLE);
                titleTv3.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iconIv3, config.getIconUrl());
                titleTv3.setText(config.getTitle());
            }else if (i==3){
                iconIv4.setVisibility(View.VISIBLE);
                titleTv4.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(iconIv4, config.getIconUrl());
                titleTv4.setText(config.getTitle());
            }
        }

    }
}
