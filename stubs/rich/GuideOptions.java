package rich;

import android.view.View;

/**
 * Stand-in for the newbie-guide library's highlight options: what a tap inside the highlight does.
 */
public class GuideOptions {
    View.OnClickListener onClickListener;

    public static class Builder {
        private final GuideOptions options = new GuideOptions();

        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public GuideOptions build() {
            return options;
        }
    }
}
