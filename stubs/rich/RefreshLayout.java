package rich;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for the pull-to-refresh library's refresh layout. Its children in the layout file are
 * the header (an IRefreshHeader view, drawn above the content) and the content. Pulling the
 * content down when it is at its top moves both down; released past the header's height it
 * refreshes (OnRefreshListener) until finishRefresh, otherwise it springs back. Scrolling the
 * content to its end, or pulling it up there, loads more (OnLoadMoreListener) until
 * finishLoadMore.
 */
public class RefreshLayout extends ViewGroup implements IRefreshKernel {

    private static final float DRAG_RATE = 0.5f;

    private IRefreshHeader mHeader;
    private View mContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private RefreshStatus mState = RefreshStatus.None;
    private boolean mLoading;
    private boolean mDragging;
    private float mDownY;
    private int mSpinner;
    private int mHeaderHeight;
    private ValueAnimator mAnimator;
    private final int mTouchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Ends the running refresh after the given delay in ms; the header then springs back. */
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshStatus.Refreshing) {
                    return;
                }
                int back = mHeader != null ? mHeader.onFinish(RefreshLayout.this, true) : 0;
                setState(RefreshStatus.RefreshFinish);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateSpinner(0);
                        setState(RefreshStatus.None);
                    }
                }, back);
            }
        }, delayed);
    }

    /** Ends the running load after the given delay in ms; the next end of the list loads again. */
    public void finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
            }
        }, delayed);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mHeader == null && child instanceof IRefreshHeader) {
                mHeader = (IRefreshHeader) child;
            } else {
                mContent = child;
            }
        }
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (mHeader != null) {
            mHeader.getView().measure(innerWidth, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
        }
        if (mContent != null) {
            mContent.measure(innerWidth, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeader != null) {
            View header = mHeader.getView();
            int headerHeight = header.getMeasuredHeight();
            header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
            if (headerHeight != mHeaderHeight) {
                mHeaderHeight = headerHeight;
                mHeader.onInitialized(this, headerHeight, headerHeight);
            }
        }
        if (mContent != null) {
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
        applySpinner();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY() - mDownY);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                startDragIfPulled(dy);
                if (mDragging) {
                    moveSpinner((int) ((dy - mTouchSlop) * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private void startDragIfPulled(float dy) {
        if (mDragging || mContent == null) {
            return;
        }
        if (dy > mTouchSlop && mHeader != null && mState == RefreshStatus.None && !mContent.canScrollVertically(-1)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (dy < -mTouchSlop && !mContent.canScrollVertically(1)) {
            loadMore();
        }
    }

    private void moveSpinner(int spinner) {
        mSpinner = Math.max(0, spinner);
        applySpinner();
        setState(mSpinner >= mHeaderHeight ? RefreshStatus.ReleaseToRefresh : RefreshStatus.PullDownToRefresh);
        mHeader.onMoving(true, mHeaderHeight == 0 ? 0 : mSpinner * 1f / mHeaderHeight, mSpinner, mHeaderHeight, mHeaderHeight);
    }

    private void release() {
        if (mState == RefreshStatus.ReleaseToRefresh) {
            setState(RefreshStatus.Refreshing);
            animateSpinner(mHeaderHeight);
            mHeader.onReleased(this, mHeaderHeight, mHeaderHeight);
            mHeader.onStartAnimation(this, mHeaderHeight, mHeaderHeight);
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(this);
            }
        } else {
            animateSpinner(0);
            setState(RefreshStatus.None);
        }
    }

    private void loadMore() {
        if (mLoading || mState != RefreshStatus.None || mLoadMoreListener == null) {
            return;
        }
        mLoading = true;
        mLoadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshStatus state) {
        if (state == mState) {
            return;
        }
        RefreshStatus old = mState;
        mState = state;
        if (mHeader != null) {
            mHeader.onStateChanged(this, old, state);
        }
    }

    private void animateSpinner(int to) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mSpinner, to);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpinner = (int) animation.getAnimatedValue();
                applySpinner();
            }
        });
        mAnimator.start();
    }

    private void applySpinner() {
        if (mHeader != null) {
            mHeader.getView().setTranslationY(mSpinner);
        }
        if (mContent != null) {
            mContent.setTranslationY(mSpinner);
        }
    }
}
