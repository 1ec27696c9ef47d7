package rich;

import android.content.Context;
import android.widget.ImageView;

import com.quatatec.rich.widget.GridImageView;
import com.quatatec.rich.widget.NineGridImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. 用于绑定数据
 * 2. 可以自己创建 ImageView
 */
public abstract class NineGridImageViewAdapter<T> {

    /**
     * 绑定数据
     *
     * @param context   上下文
     * @param imageView 你需要加载图片的控件
     * @param item
     */
    public abstract void displayImage(Context context, ImageView imageView, T item);

    /**
     * 创建ImageView
     *
     * @param context 上下文
     * @return ImageView
     */
    public ImageView createImageView(Context context) {
        // Each cell is a GridImageView cropped to fill it by default. Override to supply another
        // ImageView. Only displayImage must be implemented.
        GridImageView gridImageView = new GridImageView(context);
        gridImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return gridImageView;
    }

    /**
     * 点击图片回调
     *
     * @param context        上下文
     * @param nineGridImageView 九宫格控件
     * @param view           点击的ImageView
     * @param position       当前点击图片的索引
     * @param list           图片地址的数据集合
     */
    public void onImageItemClick(Context context, NineGridImageView<T> nineGridImageView,ImageView view, int position, ArrayList<T> list) {

    }

    /**
     * 长按图片回调
     *
     * @param context   上下文
     * @param imageView 长按的ImageView
     * @param position  当前点击图片的索引
     * @param list      图片地址的数据集合
     * @return 是否处理了长按
     */
    public boolean onImageItemLongClick(Context context, ImageView imageView, int position, List<T> list) {
        // By default the long press is reported as not handled.
        return false;
    }

}
