package rich;

import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the newbie-guide library's page: the highlights cut out of the dimmed screen, each
 * with its tap options or tooltip, and an optional full-screen layout drawn over the dim.
 */
public class GuideOverlay {
    final List<Highlight> highlights = new ArrayList<>();
    int layoutRes;
    GuideListener onLayoutInflatedListener;

    /** One highlight: a view (placed where it is on screen) or a rect in window coordinates. */
    static class Highlight {
        View view;
        RectF rect;
        GuideShape.ShapeType shape;
        int round;
        int padding;
        GuideOptions options;
        GuideTooltip tooltip;

        /** The highlight's bounds relative to the overlay view host. */
        RectF boundsIn(View host) {
            int[] hostLocation = new int[2];
            host.getLocationInWindow(hostLocation);
            RectF bounds;
            if (view != null) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                bounds = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            } else {
                bounds = new RectF(rect);
            }
            bounds.offset(-hostLocation[0], -hostLocation[1]);
            bounds.inset(-padding, -padding);
            return bounds;
        }
    }

    public static GuideOverlay create() {
        return new GuideOverlay();
    }

    public GuideOverlay addHighLight(View view, GuideShape.ShapeType shape, int round, int padding, GuideOptions options) {
        Highlight highlight = add(shape, round, options, null);
        highlight.view = view;
        highlight.padding = padding;
        return this;
    }

    public GuideOverlay addHighLight(RectF rect, GuideShape.ShapeType shape, int round, GuideOptions options) {
        add(shape, round, options, null).rect = rect;
        return this;
    }

    public GuideOverlay addHighLight(RectF rect, GuideShape.ShapeType shape, int round, GuideTooltip tooltip) {
        add(shape, round, null, tooltip).rect = rect;
        return this;
    }

    private Highlight add(GuideShape.ShapeType shape, int round, GuideOptions options, GuideTooltip tooltip) {
        Highlight highlight = new Highlight();
        highlight.shape = shape;
        highlight.round = round;
        highlight.options = options;
        highlight.tooltip = tooltip;
        highlights.add(highlight);
        return highlight;
    }

    public GuideOverlay setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public GuideOverlay setOnLayoutInflatedListener(GuideListener listener) {
        this.onLayoutInflatedListener = listener;
        return this;
    }
}
