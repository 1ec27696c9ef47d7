package rich;

/**
 * Stand-in for the pull-to-refresh library's refresh listener: told when a pull is released
 * past the header's height.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
