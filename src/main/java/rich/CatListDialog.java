/*
 * A dialog listing nine special level-38 cat kinds in a vertical RecyclerView, each with an image,
 * name, effect text and how to obtain it. The list is built once in the constructor from fixed
 * strings and resources and never changes, so the adapter reads it by position with no updates.
 */
package rich;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.fenghongmao.R;

import java.util.ArrayList;
import java.util.List;

public class CatListDialog extends AdRewardDialog {


    /**
     * A plain holder of one row's data; its fields are set once by the constructor.
     */
    class CatInfo {
        public int imageRes;
        public String name;
        public String description;
        public String detail;

        public CatInfo(int imageRes, String name, String description, String detail) {
            this.imageRes = imageRes;
            this.name = name;
            this.description = description;
            this.detail = detail;
        }
    }

    /**
     * Read by bindHolder and getItemCount; its order is the row order on screen.
     */
    private final List<CatInfo> cats;

    public CatListDialog(Activity context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fenhongmao, null);
        setContentView(view);
        // This must be assigned before setAdapter, because the adapter reads cats once the list
        // lays out.
        cats = buildCatList();
        RecyclerView catList = findViewById(R.id.rvCatListShow);
        catList.setLayoutManager(new LinearLayoutManager(context));
        // A raw Adapter with a typed holder: onCreateViewHolder always returns a
        // CatInfoViewHolder, which is what makes the cast in onBindViewHolder hold.
        catList.setAdapter(new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindHolder((CatInfoViewHolder) holder, position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @NonNull
            public CatInfoViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflating with the parent and attachToRoot false gives the row the parent's
                // layout params without adding it to the parent here.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_cat_show, parent, false);
                return new CatInfoViewHolder(itemView);
            }

            public void bindHolder(@NonNull CatInfoViewHolder holder, int position) {
                // The position indexes straight into cats, and getItemCount returns the same
                // list's size, so positions stay in range.
                CatInfo catInfo = cats.get(position);
                holder.catName.setText(catInfo.name);
                holder.effect.setText(catInfo.description);
                holder.way.setText(catInfo.detail);
                holder.icon.setImageResource(catInfo.imageRes);
            }

            @Override
            public int getItemCount() {
                return cats.size();
            }
        });
    }

    /**
     * Insertion order is display order: the dividend cat first, then the red-packet cat, the two
     * cats that combine as a pair, and the five cats whose merge yields the first entry.
     */
    private List<CatInfo> buildCatList() {
        List<CatInfo> cats = new ArrayList<>();
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_fenhong, "分红猫"
                , "每天获得分红猫广告收益的40%", "1.两只37级猫合成有几率获得\n2.团队助力100%时，两只37级猫合成100%获得\n3.福禄寿喜财五猫合体100%获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_hongbao, "红包猫", "100%100%获得5-50元现金红包（可提现）", "1. 两只37级猫合成有几率获得\n2. 拖动到回收箱即可领取红包"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_niulang, "牛郎猫", "牛栏织女猫合体获得52元红包", "1. 两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_zhinv, "织女猫", "牛栏织女猫合体获得52元红包", "1.两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_fumao, "福猫", "福禄寿喜财五猫合体生成分红猫", "1. 两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_lumao, "禄猫", "福禄寿喜财五猫合体生成分红猫", "1. 两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_shoumao, "寿猫", "福禄寿喜财五猫合体生成分红猫", "1. 两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_ximao, "喜猫", "福禄寿喜财五猫合体生成分红猫", "1. 两只37级猫合成有几率获得"));
        cats.add(new CatInfo(R.mipmap.icon_cat_level38_caimao, "财猫", "福禄寿喜财五猫合体生成分红猫", "1. 两只37级猫合成有几率获得"));
        return cats;
    }
}
