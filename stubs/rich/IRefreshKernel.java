package rich;

/**
 * Stand-in for the pull-to-refresh library's kernel: the layout that drives a header, handed to
 * it in onInitialized. No header calls into it.
 */
public interface IRefreshKernel {
}
