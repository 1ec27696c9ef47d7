package rich;

/**
 * Stand-in for the pull-to-refresh library's state enum, as RefreshLayout passes it to its
 * header.
 */
public enum RefreshStatus {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    Loading
}
