package rich;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the newbie-guide library's builder. build() puts the guide on screen at once: a
 * guide with a label is shown once per install (remembered in shared preferences) unless
 * alwaysShow is set; otherwise build() returns a controller that shows nothing.
 */
public class GuideBuilder {
    static final String PREFS = "newbie_guide_labels";
    final Activity activity;
    String label;
    boolean alwaysShow;
    final List<GuideOverlay> pages = new ArrayList<>();
    GuideCallback callback;

    private GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GuideBuilder with(Activity activity) {
        return new GuideBuilder(activity);
    }

    public GuideBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public GuideBuilder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public GuideBuilder addGuidePage(GuideOverlay page) {
        pages.add(page);
        return this;
    }

    public GuideBuilder setCallback(GuideCallback callback) {
        this.callback = callback;
        return this;
    }

    public GuideController build() {
        GuideController controller = new GuideController(this);
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (alwaysShow || !prefs.getBoolean(label, false)) {
            prefs.edit().putBoolean(label, true).apply();
            controller.show();
        }
        return controller;
    }
}
