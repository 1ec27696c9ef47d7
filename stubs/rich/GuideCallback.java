package rich;

/**
 * Stand-in for the newbie-guide library's callback: told when a built guide is put on screen and
 * when it is taken off.
 */
public interface GuideCallback {

    void onGuideShown(GuideController controller);

    void onGuideRemoved(GuideController controller);
}
