/*
 * Holds the icon, name, "way" and effect views of one cat info row in a RecyclerView; they are
 * looked up once per inflated item so binding needs no repeated findViewById calls.
 */
package rich;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;

public class CatInfoViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView catName;
    public TextView way;
    public TextView effect;

    public CatInfoViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.ivCatIcon);
        catName = itemView.findViewById(R.id.catName);
        effect = itemView.findViewById(R.id.tvEffect);
        way = itemView.findViewById(R.id.tvWay);
    }
}
