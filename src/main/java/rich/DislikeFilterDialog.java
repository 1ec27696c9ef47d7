/*
 * Custom dislike dialog for template feed ads. The ad's filter words are flattened into one list
 * when the dialog is constructed and shown one per row in the layout's list view. Tapping a row
 * closes the dialog and hands the tapped word to the FilterSelectListener, which AdViewHolder sets
 * before installing the dialog on the ad.
 */
package rich;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.cmcm.cmgame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿山甲不喜欢理由选择Dialog
 */
public class DislikeFilterDialog extends TTDislikeDialogAbstract {
    /**
     * Holds leaf words only, in their original order; it is never null after construction.
     */
    final List<FilterWord> filterWords;
    private FilterSelectListener listener;

    public DislikeFilterDialog(@NonNull Context context, List<FilterWord> words) {
        super(context);
        filterWords = flattenFilterWords(words);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView dislikeListView = findViewById(R.id.cmgame_sdk_lv_dislike_custom);
        dislikeListView.setAdapter(new FilterWordAdapter());
        dislikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog closes on any tap, even when no listener is set.
                dismiss();
                if (listener != null) {
                    FilterWord word = null;
                    // If the item can't be read as a FilterWord, the listener is still called,
                    // with null.
                    try {
                        word = (FilterWord) adapterView.getAdapter().getItem(position);
                    } catch (Throwable e) {
                    }
                    listener.onFilterSelected(word);
                }
            }
        });
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // Must name the same list view that onCreate looks up.
        return new int[]{
                R.id.cmgame_sdk_lv_dislike_custom
        };
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmgame_sdk_dialog_dislike_custom;
    }

    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    class FilterWordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int i) {
            return filterWords == null ? null : filterWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new TextView is built for every row and the recycled view is ignored; padding is
            // 40 pixels on each side.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            FilterWord filterWord = (FilterWord) getItem(i);
            // A null entry falls back to a fixed label.
            textView.setText(filterWord != null ? filterWord.getName() : "不喜欢");
            return textView;
        }
    }

    /**
     * Depth-first flattening: a word with second-level options is replaced by its flattened
     * options, and other words are kept as they are. For example, [A, B{B1, B2}, C] gives [A, B1,
     * B2, C], and a null input gives an empty list.
     */
    private List<FilterWord> flattenFilterWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenFilterWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    public interface FilterSelectListener {

        void onFilterSelected(FilterWord word);
    }
}
