/*
 * Shrinks a content view while the soft keyboard covers part of the window and restores it
 * afterward. bind records the parent's first laid-out height. On every layout pass it compares the
 * window's visible height with the root view's height to decide whether the keyboard is up. The
 * view's parent must be a FrameLayout and its layout params FrameLayout params, or the casts fail.
 */
package rich;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private Activity activity;
    private int lastVisibleHeight;
    /**
     * Height taken from the parent's first layout, restored whenever the keyboard is judged
     * hidden.
     */
    int rootHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    public static SoftKeyboardResizer create(Activity activity) {
        return new SoftKeyboardResizer(activity);
    }

    public SoftKeyboardResizer(Activity activity) {
        this.activity = activity;
    }

    public void bind(View contentView) {
        this.contentView = contentView;

        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                 ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                     @Override
                                                                                     public void onGlobalLayout() {
                                                                                         adjustLayout();
                                                                                     }
                                                                                 });
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();

        ((FrameLayout)this.contentView.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only once: it removes itself, then stores the parent's laid-out height.
                if (SoftKeyboardResizer.this.contentView != null) {
                    ((FrameLayout)SoftKeyboardResizer.this.contentView.getParent()).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    FrameLayout layout = (FrameLayout)SoftKeyboardResizer.this.contentView.getParent();
                    SoftKeyboardResizer.this.rootHeight = layout.getHeight();
                }
            }
        });
    }

    private void adjustLayout() {
        int visibleHeight = getVisibleHeight();
        // Acts only when the visible height changed; because the last value starts at 0, the first
        // layout always applies a height.
        if (visibleHeight != this.lastVisibleHeight) {
            int rootViewHeight = this.contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight - DeviceInfo.getStatusBarHeight(this.activity);
            // A gap over a quarter of the root height counts as a keyboard. Example: root 2000,
            // visible 1100 and status bar 60 give a gap of 840, which exceeds 500, so the height
            // becomes 2000 - 840 = 1160.
            if (heightDifference > (rootViewHeight / 4)) {
                this.contentParams.height = rootViewHeight - heightDifference;
            } else {
                this.contentParams.height = rootHeight;
            }

            this.contentView.requestLayout();
            this.lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
