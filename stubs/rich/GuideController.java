/*
 * showPage adds a new GuideView for each page to the decor view. remove() detaches that view and
 * shows the next page, and it calls onGuideRemoved only after the last page; it returns at once
 * when nothing is on screen. show() needs at least one page, since it reads pages.get(0).
 */
package rich;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the newbie-guide library's controller: shows the builder's pages one after another
 * as a dimmed full-window view on the activity's decor view (highlights cut out, tooltips placed
 * above or below their highlight), and removes the guide. The guide takes every touch: a tap in a
 * highlight runs its options' click listener, clickable layouts take their own taps.
 */
public class GuideController {
    private final GuideBuilder builder;
    private int pageIndex = -1;
    private GuideView view;

    GuideController(GuideBuilder builder) {
        this.builder = builder;
    }

    void show() {
        showPage(0);
        if (builder.callback != null) {
            builder.callback.onGuideShown(this);
        }
    }

    /** Goes to the next page, or takes the guide off the screen after the last one. */
    public void remove() {
        if (view == null) {
            return;
        }
        ((ViewGroup) view.getParent()).removeView(view);
        view = null;
        if (pageIndex + 1 < builder.pages.size()) {
            showPage(pageIndex + 1);
        } else if (builder.callback != null) {
            builder.callback.onGuideRemoved(this);
        }
    }

    private void showPage(int index) {
        pageIndex = index;
        GuideOverlay page = builder.pages.get(index);
        view = new GuideView(builder.activity, page);
        ViewGroup decor = (ViewGroup) builder.activity.getWindow().getDecorView();
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(builder.activity);
        View inflated = null;
        if (page.layoutRes != 0) {
            inflated = inflater.inflate(page.layoutRes, view, false);
            view.addView(inflated, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        for (GuideOverlay.Highlight highlight : page.highlights) {
            if (highlight.tooltip != null) {
                View tooltip = inflater.inflate(highlight.tooltip.layoutRes, view, false);
                tooltip.setTag(highlight);
                view.addView(tooltip);
                // The listener gets the page layout if there is one, otherwise the first tooltip,
                // otherwise null.
                if (inflated == null) {
                    inflated = tooltip;
                }
            }
        }
        if (page.onLayoutInflatedListener != null) {
            page.onLayoutInflatedListener.onLayoutInflated(inflated, this);
        }
    }

    /** The guide's screen: the dim with the highlights cut out, the page layout and tooltips. */
    @SuppressLint("ViewConstructor")
    static class GuideView extends FrameLayout {
        private final GuideOverlay page;
        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        GuideView(Context context, GuideOverlay page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            dimPaint.setColor(0xB3000000);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child.getTag() instanceof GuideOverlay.Highlight)) {
                    continue;
                }
                GuideOverlay.Highlight highlight = (GuideOverlay.Highlight) child.getTag();
                RectF bounds = highlight.boundsIn(this);
                // Centres the tooltip on its highlight and clamps it inside the view: a centreX of
                // 100 and a width of 80 give x 60.
                int x = Math.round(bounds.centerX() - child.getMeasuredWidth() / 2f);
                int y = Math.round(highlight.tooltip.gravity == Gravity.TOP ? bounds.top - child.getMeasuredHeight() : bounds.bottom);
                x = Math.max(0, Math.min(x, getWidth() - child.getMeasuredWidth()));
                y = Math.max(0, Math.min(y, getHeight() - child.getMeasuredHeight()));
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // EVEN_ODD makes each highlight a hole in the dim.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (GuideOverlay.Highlight highlight : page.highlights) {
                path.addRoundRect(highlight.boundsIn(this), highlight.round, highlight.round, Path.Direction.CW);
            }
            canvas.drawPath(path, dimPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (GuideOverlay.Highlight highlight : page.highlights) {
                    if (highlight.options != null && highlight.options.onClickListener != null
                            && highlight.boundsIn(this).contains(event.getX(), event.getY())) {
                        highlight.options.onClickListener.onClick(this);
                        break;
                    }
                }
            }
            return true;
        }
    }
}
