/*
 * Lists the level red packets read from the SDK's comma-separated config and lets the player claim
 * the ones whose level the highest cat level has reached. Each row's state is decided at bind time
 * from three inputs: the config string, the claimed-level list kept in GameState, and the max car
 * level captured in the constructor. Tapping a claimable row opens a type 1 RedPacketDialog.
 * Choosing option 2 there calls receiveLevelReward, which, on a non-null result, records the level
 * as claimed, rebinds all rows and reports option 2 to the listener. Closing this dialog reports
 * option 1.
 */
package rich;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatec.fenghongmao.R;
import com.quatatec.rich.XNSDK;
import com.quatatec.rich.http.bean.RedPaketBean;
import com.quatatec.rich.listener.HttpCallback;
import com.quatatec.rich.utils.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等级红包
 */
public class LevelRedPackDialog extends AdRewardDialog {
    /**
     * Raw config strings, used both as row labels and as the keys matched against the claimed
     * levels.
     */
    private final List<String> levelList;
    /**
     * Receives 1 when the dialog is closed and 2 after a level reward is received; may be null.
     */
    OnChoiceListener listener;
    /**
     * Kept so that receiveLevelReward can rebind every row after a claim; it is assigned inside
     * the setAdapter call.
     */
    RecyclerView.Adapter adapter;

    public LevelRedPackDialog(Activity activity, OnChoiceListener choiceListener) {
        super(activity);
        this.listener = choiceListener;
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_level_red_package_list, null));
        // Loaded before the adapter is attached, because getItemCount and every bind read it.
        levelList = loadLevelList();
        // Captured once, so rows bound later keep comparing against this value even if the game
        // level rises while the dialog is open.
        final int currentLevel = GameDataManager.getInstance().getMaxCarLevel();
        RecyclerView rvRedPackList = findViewById(R.id.rvRedPackList);
        rvRedPackList.setLayoutManager(new LinearLayoutManager(activity));
        rvRedPackList.setAdapter(adapter = new RecyclerView.Adapter() {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindItemView((LevelViewHolder) holder, position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return inflateItemView(parent, viewType);
            }

            @NonNull
            protected LevelViewHolder inflateItemView(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(LevelRedPackDialog.this.getContext()).inflate(R.layout.item_level_red_pack, parent, false);
                return new LevelViewHolder(view);
            }

            // Picks one of three states for the row and stores it as a string tag on the status
            // view; the click handler reads that tag, so a tap acts on the state from the row's
            // latest bind.
            protected void bindItemView(@NonNull final LevelViewHolder holder, final int position) {
                int itemLevel = 1;
                try {
                    // A config entry that is not an integer leaves itemLevel at 1, so that row is
                    // compared as level 1.
                    itemLevel = Integer.parseInt(levelList.get(position));
                } catch (NumberFormatException e) {
                }
                holder.level.setText(levelList.get(position) + "级可领");
                List<String> claimedLevels = GameState.getInstance().getClaimedRedPackLevels();
                int status = 1;
                // The claimed check matches the raw config string, so "5" and " 5" are different
                // keys; receiveLevelReward stores the parsed level's decimal text, which matches
                // only entries already written that way.
                if (claimedLevels != null && claimedLevels.contains(levelList.get(position))) {
                    status = 1;
                    holder.levelHint.setText("已领取");
                    holder.status.setText("已领取");
                    holder.status.setBackgroundResource(R.mipmap.icon_receive_status1);
                } else if (currentLevel >= itemLevel) {
                    status = 2;
                    holder.levelHint.setText("点击领取升级奖励");
                    holder.status.setText("可领取");
                    holder.status.setBackgroundResource(R.mipmap.icon_receive_status2);
                } else {
                    status = 3;
                    holder.levelHint.setText("当前" + currentLevel + "级，还差" + (itemLevel - currentLevel) + "级，加油");
                    holder.status.setText("最高可领8元");
                    holder.status.setBackgroundResource(R.mipmap.icon_receive_status3);
                }
                holder.status.setTag(status + "");
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only status 2 rows react; claimed and locked rows ignore the tap.
                            // Any exception in the handler, including a parse failure, is
                            // swallowed.
                            if (TextUtils.equals((String) holder.status.getTag(), "2")) {//点击领取升级奖励
                                final int redPackLevel = Integer.parseInt(levelList.get(position));
                                // For type 1, the open button reports option 2 and closes, which
                                // starts the claim request here.
                                RedPacketDialog dialog = new RedPacketDialog(activity, redPackLevel, 1, new OnChoiceListener() {
                                    @Override
                                    public void onChoice(int option) {
                                        if (option == 2) {
                                            receiveLevelReward(activity, redPackLevel);
                                        }
                                    }
                                });
                                dialog.show();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // No amount is known before the server answers, so both fields
                                    // are sent empty.
                                    jsonObject.put("task_type", "");
                                    jsonObject.put("money", "");
                                } catch (JSONException e) {
                                }
                                XNSDK.getInstance().trickNiuClick("level_red_envelopes_pop",
                                        "level_red_envelopes_click", "“等级红包”按钮点击", jsonObject);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return levelList.size();
            }
        });
    }

    @Override
    protected void onCloseClick() {
        // Base close handling runs first; option 1 then tells the caller the dialog was closed.
        super.onCloseClick();
        if (listener != null) {
            listener.onChoice(1);
        }
    }

    /**
     * Sends the level as a string through XNSDK. On failure the server message is toasted and
     * nothing is recorded.
     */
    private void receiveLevelReward(Activity activity, final int redPackLevel) {
        XNSDK.getInstance().receiveLevelPack(redPackLevel + "", new HttpCallback() {

            @Override
            public void onSuccess(int code, Object data) {
                onRedPacketReceived(code, (RedPaketBean) data);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.toast(msg);
            }

            private void onRedPacketReceived(int code, RedPaketBean result) {
                // A null result shows nothing and leaves the claimed list unchanged.
                if (result != null) {
                    RedPacketSuccessDialog dialog = new RedPacketSuccessDialog(activity, 1, result.getReceiveAmount());
                    dialog.show();
                    List<String> claimedLevels = GameState.getInstance().getClaimedRedPackLevels();
                    // GameState can return null before the first claim; a new list is created and
                    // written back so that first claim is stored.
                    if (claimedLevels == null) {
                        claimedLevels = new ArrayList<>();
                    }
                    claimedLevels.add(redPackLevel + "");
                    GameState.getInstance().setClaimedRedPackLevels(claimedLevels);
                    if (adapter != null) {
                        // Rebinding turns the claimed row to status 1 and resets its tag, so
                        // further taps on it do nothing.
                        adapter.notifyDataSetChanged();
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("task_type", redPackLevel + "");
                        jsonObject.put("money", result.getReceiveAmount());
                    } catch (JSONException e) {
                    }
                    XNSDK.getInstance().trickNiuClick("level_red_envelopes_pop",
                            "level_red_envelopes_click", "“等级红包”按钮点击");
                    if (listener != null) {
                        listener.onChoice(2);
                    }
                }
            }
        });
    }

    /**
     * Splits the config on commas and drops empty pieces, so "5,,10," yields "5" and "10". Order,
     * duplicates and surrounding spaces are kept.
     */
    private List<String> loadLevelList() {
        String[] redPackList = XNSDK.getInstance().getLevelRedPackConfig().split(",");
        List<String> result = new ArrayList<>();
        if (redPackList != null) {
            for (int i = 0; i < redPackList.length; i++) {
                String level = redPackList[i];
                if (!TextUtils.isEmpty(level)) {
                    result.add(level);
                }
            }
        }
        return result;
    }
}
