package rich;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's header interface: the view shown above the content
 * while it is pulled down, and the callbacks RefreshLayout makes as the pull goes on.
 */
public interface IRefreshHeader {
    @NonNull
    View getView();

    HeaderSpinnerStyle getSpinnerStyle();

    boolean isSupportHorizontalDrag();

    /** Returns the delay in ms before the header springs back. */
    int onFinish(RefreshLayout layout, boolean success);

    void onHorizontalDrag(float percent, int offset, int headHeight);

    void onStartAnimation(RefreshLayout layout, int refreshHeight, int height);

    void onInitialized(IRefreshKernel kernel, int headHeight, int extendHeight);

    void onStateChanged(RefreshLayout layout, RefreshStatus oldState, RefreshStatus newState);

    void setPrimaryColors(@ColorInt int... colors);

    void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight);

    void onMoving(boolean isDragging, float percent, int moveHeight, int refreshHeight, int height);
}
