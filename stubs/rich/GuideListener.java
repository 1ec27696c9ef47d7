package rich;

import android.view.View;

/**
 * Stand-in for the newbie-guide library's layout listener: handed the view a guide page inflated
 * (its page layout, or else its first tooltip) and the controller that can remove the guide.
 */
public interface GuideListener {

    void onLayoutInflated(View view, GuideController controller);
}
