/*
 * Caches the views of one cat shop row: separate locked and unlocked layouts, the level, image and
 * name, the price texts, a hint for the level needed, and a constraint Group over the price views.
 */
package rich;

import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;

public class CatShopViewHolder extends RecyclerView.ViewHolder {
    public View lockLayout;
    public View unlockLayout;
    public TextView level;
    public ImageView catImage;
    public TextView catName;
    public TextView price;
    public TextView needLevelHint;
    /**
     * Setting visibility on this Group changes all of the views it references together.
     */
    public Group priceGroup;
    public TextView salePrice;

    public CatShopViewHolder(@NonNull View itemView) {
        super(itemView);
        lockLayout = itemView.findViewById(R.id.clLockLayout);
        unlockLayout = itemView.findViewById(R.id.clUnLockLayout);
        level = itemView.findViewById(R.id.tvLevel);
        catImage = itemView.findViewById(R.id.ivCatImage);
        catName = itemView.findViewById(R.id.tvCatName);
        price = itemView.findViewById(R.id.tvPrice);
        // salePrice is looked up by the same tvPrice id as price, so both fields hold one view,
        // and writing to either changes the same text.
        salePrice = itemView.findViewById(R.id.tvPrice);
        needLevelHint = itemView.findViewById(R.id.tvNeedLevelHint);
        priceGroup = itemView.findViewById(R.id.priceGroup);
    }
}
