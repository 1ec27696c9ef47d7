/*
 * Builds the three onboarding guides (buy, merge and recycle) with GuideBuilder, each with its own
 * label and the caller's callback. The static currentGuide keeps the last built controller so that
 * highlight click listeners can remove it. Each show call overwrites currentGuide, so only the
 * most recent guide is reachable through it.
 */
package rich;

import android.app.Activity;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import com.quatatec.fenghongmao.R;

public class GuideHelper {
    /**
     * Controller of the most recently built guide; taps on the highlight in the buy and recycle
     * guides remove the guide and reset this field to null.
     */
    static GuideController currentGuide = null;
    /**
     * Highlights the buy button. Tapping the highlight removes the guide and clears currentGuide.
     */
    public static void showBuyCatGuide(Activity activity, View buyButton, GuideCallback guideCallback) {
        GuideOverlay overlay = GuideOverlay.create();
        GuideOptions options = new GuideOptions.Builder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentGuide != null) {
                    currentGuide.remove();
                    currentGuide = null;
                }
            }
        }).build();
        // The buy button gets a rounded rectangle highlight carrying the click options; the layout
        // set next is the page content.
        overlay.addHighLight(buyButton, GuideShape.ShapeType.ROUND_RECTANGLE, 20, ScreenUtils.dp2px(AppContext.getApplication(), 8), options);
        overlay = overlay.setLayoutRes(R.layout.view_guide_01_yes);

        currentGuide = GuideBuilder.with(activity).setLabel("buyCat").alwaysShow(false).addGuidePage(overlay).setCallback(guideCallback).build();
    }

    /**
     * The tooltip layout sits above the cat rectangle, and a tap on the inflated layout removes
     * the guide through the controller passed in, without clearing currentGuide.
     */
    public static void showMergeGuide(Activity activity, RectF catRectF, GuideCallback guideCallback) {


        currentGuide = GuideBuilder.with(activity).setLabel("merge").alwaysShow(false)
                .addGuidePage(GuideOverlay.create().addHighLight(catRectF, GuideShape.ShapeType.ROUND_RECTANGLE, 20, new GuideTooltip(R.layout.view_guide_02, Gravity.TOP))
                        .setOnLayoutInflatedListener(new GuideListener() {
                            @Override
                            public void onLayoutInflated(View view, GuideController controller) {
                                if (view != null) {
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            controller.remove();
                                        }
                                    });
                                }
                            }
                        }))
                .setCallback(guideCallback).build();
    }

    /**
     * One page carries two highlights: a tap on the cat rectangle removes the guide, and the
     * recycle rectangle gets a tooltip below it; unlike the other two guides, this one passes
     * alwaysShow(true).
     */
    public static void showRecycleGuide(Activity activity, RectF recycleRect, RectF catRect, GuideCallback guideCallback) {
        GuideOverlay overlay = GuideOverlay.create();
        GuideOptions options = new GuideOptions.Builder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentGuide != null) {
                    currentGuide.remove();
                    currentGuide = null;
                }
            }
        })
                .build();

        overlay.addHighLight(catRect, GuideShape.ShapeType.ROUND_RECTANGLE, 20, options);

        overlay.addHighLight(recycleRect, GuideShape.ShapeType.ROUND_RECTANGLE, 20, new GuideTooltip(R.layout.view_guide_03, Gravity.BOTTOM));

        currentGuide = GuideBuilder.with(activity).setLabel("recycle").alwaysShow(true).addGuidePage(overlay).setCallback(guideCallback).build();
    }
}
