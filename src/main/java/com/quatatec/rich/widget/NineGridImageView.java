/*
 * setImagesData keeps at most nine items, picks columns and rows, swaps in cached cells and has
 * the adapter display each one. onMeasure sizes every cell at a third of the inner width whatever
 * the column count, and onLayout places cells row by row. The adapter must be set before a
 * non-empty list arrives, because cells and pictures come from it.
 */
package com.quatatec.rich.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import rich.NineGridImageViewAdapter;
import rich.ScreenUtils;

/**
 * Lays out up to nine pictures in a grid of three columns (two for four pictures), each cell a
 * square third of the width. The adapter creates the cells, loads the pictures and hears clicks
 * and long clicks. No pictures hide the grid.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_COUNT = 9;

    /**
     * In pixels, fixed when the view is built.
     */
    private final int mGap;
    private NineGridImageViewAdapter<T> mAdapter;
    /**
     * Cells by position; the list only grows, so each cell and its listeners are built once and
     * reused.
     */
    private final List<ImageView> mImageViews = new ArrayList<>();
    /**
     * Replaced on each call, and the listeners read this field when clicked, so they see the
     * current list.
     */
    private ArrayList<T> mImgDataList = new ArrayList<>();
    private int mColumns;
    private int mRows;
    private int mCellSize;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = ScreenUtils.dp2px(context, 4);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setImagesData(List<T> list) {
        // The old children and data stay in place while the grid is hidden.
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int count = Math.min(list.size(), MAX_COUNT);
        mImgDataList = new ArrayList<>(list.subList(0, count));
        // 4 items give 2 columns, 5 give 3, 2 give 2.
        mColumns = count == 4 ? 2 : Math.min(count, 3);
        // Rounds up: 5 items over 3 columns gives (5+2)/3 = 2 rows.
        mRows = (count + mColumns - 1) / mColumns;
        // Cached cells must leave their parent before addView can take them again.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView, generateDefaultLayoutParams());
            mAdapter.displayImage(getContext(), imageView, mImgDataList.get(i));
        }
        requestLayout();
    }

    /**
     * position is captured by both listeners, matching the cell's fixed index.
     */
    private ImageView getImageView(final int position) {
        if (position < mImageViews.size()) {
            return mImageViews.get(position);
        }
        final ImageView imageView = mAdapter.createImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.onImageItemClick(getContext(), NineGridImageView.this, imageView, position, mImgDataList);
            }
        });
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mAdapter.onImageItemLongClick(getContext(), imageView, position, mImgDataList);
            }
        });
        mImageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        // Width 1000 with no padding and a gap of 12 gives (1000-24)/3 = 325; with two columns the
        // last third stays empty.
        mCellSize = Math.max(0, (inner - 2 * mGap) / 3);
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Two rows of 325 with gap 12 give 2*325+12 = 662.
        int height = getChildCount() == 0 ? 0 : mRows * mCellSize + (mRows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major: with 2 columns, index 2 lands in column 0, row 1.
            int left = getPaddingLeft() + (i % mColumns) * (mCellSize + mGap);
            int top = getPaddingTop() + (i / mColumns) * (mCellSize + mGap);
            getChildAt(i).layout(left, top, left + mCellSize, top + mCellSize);
        }
    }
}
