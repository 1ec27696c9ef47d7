/*
 * Bottom-sliding shop that lists cat levels 1 to 37 in a three-column grid and sells unlocked
 * levels for gold. Each cell's state comes from GameDataManager's highest level at bind time. A
 * purchase checks gold, asks GameDataManager to place the cat, deducts the cost, rebinds the list
 * and reports choice 2 to the listener. The coin label refreshes on open, one second later and
 * around each purchase.
 */
package rich;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.utils.toast.ToastUtils;

import org.json.JSONObject;

public class StoreDialog extends BottomSlideDialog {

    Handler handler = new Handler();
    private final TextView coinCountView;
    private int currentLevel;
    OnChoiceListener listener;
    RecyclerView.Adapter adapter;

    public StoreDialog(Activity activity, OnChoiceListener listener) {
        super(activity);
        this.listener = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_store, null);
        setContentView(view);
        coinCountView = view.findViewById(R.id.tvCoinCount);
        // Captured once at open for the initial scroll. Cells read the live value at bind time
        // instead.
        currentLevel = GameDataManager.getInstance().getMaxCarLevel();
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RecyclerView catList = findViewById(R.id.rvCatList);
        catList.setLayoutManager(new GridLayoutManager(activity, 3));
        adapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindItem((CatShopViewHolder) holder,position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


                return createCatViewHolder(parent, viewType);
            }

            @Override
            public int getItemCount() {
                // One cell per level: positions 0 to 36 hold levels 1 to 37.
                return 37;
            }


            @NonNull
            public CatShopViewHolder createCatViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = View.inflate(getContext(), R.layout.item_store_cat, null);
                return new CatShopViewHolder(view);
            }


            public void bindItem(@NonNull CatShopViewHolder viewHolder, int position) {
                // Holders are not recycled, so each position keeps its own views and click
                // listener.
                viewHolder.setIsRecyclable(false);
                int level = position + 1;
                viewHolder.level.setText("Lv." + level);
                // 是否已解锁
                int maxLevel = GameDataManager.getInstance().getMaxCarLevel();
                DebugLog.debug("TAG","onBindViewHolder: "+level+"  =  "+maxLevel);
                // Traced for maxLevel 10: levels 1 to 6 pass maxLevel > level + 3 and are buyable.
                // Levels 7 and 8 (maxLevel - 3 and - 2) show a hint naming level + 4, that is 11
                // and 12. Levels 9 and up show the lock layout. maxLevel 37 or 38 unlocks every
                // level, and with maxLevel at most 3, level 2 shows the hint.
                if(maxLevel==37||maxLevel==38){
                    setupUnlockedItem(viewHolder, level);
                }else if (level == 1) {
                    setupUnlockedItem(viewHolder, level);
                } else if (maxLevel > (level+3)) {
                    setupUnlockedItem(viewHolder, level);
                } else if (level == (maxLevel - 2) || level == (maxLevel - 3) || (maxLevel <= 3 && level == 2)) {
                    // 未解锁，显示解锁所需等级
                    viewHolder.lockLayout.setVisibility(View.GONE);
                    viewHolder.unlockLayout.setVisibility(View.VISIBLE);
                    viewHolder.catImage.setImageResource(CatResources.getCatIcon(level, 0));
                    viewHolder.catName.setText(CatResources.getCatName(level, 0));
                    viewHolder.priceGroup.setVisibility(View.INVISIBLE);
                    viewHolder.needLevelHint.setVisibility(View.VISIBLE);
                    viewHolder.needLevelHint.setText(level + 4 + "级可以解锁");
                } else {
                    viewHolder.lockLayout.setVisibility(View.VISIBLE);
                    viewHolder.unlockLayout.setVisibility(View.GONE);
                }
                // Positions 33 to 36 (levels 34 to 37) show no price or hint, whichever branch
                // ran.
                if (position > 32) {
                    viewHolder.priceGroup.setVisibility(View.INVISIBLE);
                    viewHolder.needLevelHint.setVisibility(View.INVISIBLE);
                }
            }

            private void setupUnlockedItem(@NonNull CatShopViewHolder viewHolder, int level) {
                viewHolder.lockLayout.setVisibility(View.GONE);
                viewHolder.unlockLayout.setVisibility(View.VISIBLE);
                double price = CatIncomeCalculator.getUpgradeCost(level);
                viewHolder.price.setText(NumberFormatter.formatCompact(price));
                viewHolder.catImage.setImageResource(CatResources.getCatIcon(level, 0));
                viewHolder.catName.setText(CatResources.getCatName(level, 0));
                viewHolder.salePrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gold and price are read again at click time, so the check uses current
                        // values rather than those from bind time.
                        updateCoinCount();
                        double price = CatIncomeCalculator.getUpgradeCost(level);
                        if (GameDataManager.getInstance().getGold() >= price) {
                            // addCat must succeed before gold is taken. A false result leaves gold
                            // untouched and only shows a toast.
                            boolean added = GameDataManager.getInstance().addCat(level);
                            if (added) {
                                // 扣费
                                GameDataManager.getInstance().buyWithGold(level, price);
                                updateCoinCount();
                                // 播放音效
                                SoundManager.playSound(2);
                                // 埋点
                                JSONObject json = new JSONObject();
                                // JSON put failures are ignored, so the event is still sent with
                                // whatever fields were set.
                                try {
                                    json.put("level", "" + level);
                                    json.put("money", "" + price);
                                } catch (Exception e) {
                                }
                                XNSDK.getInstance().trickNiuCustom("shop_page", "shop_cat_click", "购买猫点击", json);
                                // 刷新列表
                                notifyDataSetChanged();
                                if (StoreDialog.this.listener != null) {
                                    StoreDialog.this.listener.onChoice(2);
                                }
                            } else {
                                ToastUtils.toast("位置不足");
                            }
                        } else {
                            new GoldShortageDialog(activity).show();
                        }

                    }
                });
            }
        };
        catList.setAdapter(adapter);
        // Waits 600 ms, then scrolls toward the level captured at open, capped at 37.
        catList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (catList!=null){
                    if (currentLevel > 37) {
                        currentLevel = 37;
                    }
                    catList.smoothScrollToPosition(currentLevel);
                }

            }
        }, 600);


        updateCoinCount();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCoinCount();
            }
        }, 1000);
    }

    @Override
    public void dismiss() {
        if (handler!=null){
            // Passing null removes every pending callback, so the delayed coin refresh cannot run
            // after the dialog closes.
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();

    }

    private void updateCoinCount() {
        if (this.coinCountView != null) {
            this.coinCountView.setText(NumberFormatter.formatCompact(GameDataManager.getInstance().getGold()));
        }

    }
}
