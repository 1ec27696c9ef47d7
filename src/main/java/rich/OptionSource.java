package rich;

import android.support.annotation.NonNull;

/**
 * Deprecated; getOption must never return null.
 */
@Deprecated
public interface OptionSource extends LifecycleProvider {

    /**
     * Provides a {@link Option}.
     */
    @NonNull
    Option getOption();
}
