package rich;

import android.support.annotation.NonNull;

/**
 * Exposes a ComponentLifecycle, declared non-null.
 */
public interface LifecycleProvider {
    /**
     * Get the lifecycle.
     * @return The lifecycle.
     */
    @NonNull
    ComponentLifecycle getLifecycle();
}
