/*
 * Shows a small popup with refresh and feedback items. A click is passed to an optional
 * MoreMenuListener, and then the popup closes.
 */
package rich;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cmcm.cmgame.R;

public class MoreMenuPopup extends PopupWindow implements View.OnClickListener {

    /**
     * May stay null, in which case clicks only dismiss the popup.
     */
    MoreMenuListener listener;

    public MoreMenuPopup(Context context) {
        this(context, 0);
    }

    /**
     * rotate goes to View.setRotation in degrees: 90 turns the content a quarter turn, and 0
     * leaves it unrotated.
     */
    public MoreMenuPopup(Context context, int rotate) {
        View layout = LayoutInflater.from(context).inflate(R.layout.cmgame_sdk_popup_window_more_list, null);
        if (rotate != 0) {
            layout.setRotation(rotate);
        }
        this.setContentView(layout);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.findViewById(R.id.cmgame_sdk_item_refresh).setOnClickListener(this);
        layout.findViewById(R.id.cmgame_sdk_item_feedback).setOnClickListener(this);
        // Lets a touch outside the popup dismiss it.
        this.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on an unmatched view, ends with dismiss.
        int viewId = v.getId(); if (R.id.cmgame_sdk_item_refresh == viewId) {
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (R.id.cmgame_sdk_item_feedback == viewId) {
            if (listener != null) {
                listener.onFeedback();
            }
        }
        this.dismiss();
    }

    public void setListener(MoreMenuListener listener) {
        this.listener = listener;
    }

    public interface MoreMenuListener {
        void onRefresh();

        void onFeedback();
    }
}
