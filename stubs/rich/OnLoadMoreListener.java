package rich;

/**
 * Stand-in for the pull-to-refresh library's load-more listener: told when the list reaches
 * its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
