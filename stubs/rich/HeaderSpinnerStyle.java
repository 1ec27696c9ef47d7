package rich;

/**
 * Stand-in for the pull-to-refresh library's header style: TRANSLATE moves the header down with
 * the content, the only style RefreshLayout draws.
 */
public enum HeaderSpinnerStyle {
    TRANSLATE
}
