package rich;

/**
 * Stand-in for the newbie-guide library's tooltip: a layout shown next to a highlight, above it
 * (Gravity.TOP) or below it (any other gravity).
 */
public class GuideTooltip {
    final int layoutRes;
    final int gravity;

    public GuideTooltip(int layoutRes, int gravity) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
    }
}
