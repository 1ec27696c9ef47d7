/*
 * Lays out a 3-row by 4-column grid of twelve identical seat views, each inflated from layout_seat
 * and sized to LayoutConfig's large cat size. onLayout centres each child in its column cell below
 * LayoutConfig.topHeight and stores its rectangle in seatBounds. getSeatBounds then returns these
 * rectangles to other code.
 */
package com.quatatec.myapplication.game.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatec.myapplication.R;

import java.util.ArrayList;

import rich.LayoutConfig;

/**
 * 座位绘制层
 */
public class SeatViewLayout extends FrameLayout {

    /**
     * 方子 bounds
     */
    Rect[] seatBounds;
    /**
     * 行列
     */
    byte columnCount, rowCount;

    /**
     * The display width in pixels, read once when the view is built.
     */
    private int screenWidth;
    /**
     * Whole-pixel quarter of the screen width. For example, a width of 1080 gives 270.
     */
    private int cellWidth;

    /**
     * 座位子视图
     */
    ArrayList<View> seatViews = new ArrayList<>();

    private Activity activity;

    public SeatViewLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        initSeats();
    }

    public SeatViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSeats();
    }

    public SeatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSeats();
    }

    /**
     * Adds exactly rowCount × columnCount children (12). onLayout assigns positions by child
     * index, so the nesting order of these loops does not matter.
     */
    private void initSeats() {
        rowCount = 3;
        columnCount = 4;
        seatBounds = new Rect[rowCount * columnCount];

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        cellWidth = screenWidth / columnCount;

        for (int i = 0; i < columnCount; i++) {
            for (int j = 0; j < rowCount; j++) {
                View childView = View.inflate(getContext(), R.layout.layout_seat, null);
                addView(childView, LayoutConfig.catLargeWidth, LayoutConfig.catLargeHeight);
                seatViews.add(childView);
            }
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Child i lands in column i % 4 and row i / 4. For example, i = 5 on a 1080-pixel screen is
     * centred at x = 270 + 135 = 405, with its top at topHeight + catLargeHeight + 2 ×
     * catColumnMargin. seatBounds has twelve slots, so the child count must stay at twelve.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int columnIndex = 0;
        int rowIndex = 0;

        for (int i = 0; i < getChildCount(); i++) {
            columnIndex = columnIndex + 1;
            View child = getChildAt(i);
            int cellCenterX = cellWidth * (columnIndex - 1) + cellWidth / 2;
            seatBounds[i] = new Rect(cellCenterX - LayoutConfig.catLargeWidth / 2,
                LayoutConfig.topHeight + LayoutConfig.catLargeHeight * rowIndex + LayoutConfig.catColumnMargin * (rowIndex + 1),
                cellCenterX + LayoutConfig.catLargeWidth / 2,
                LayoutConfig.topHeight + LayoutConfig.catLargeHeight * rowIndex + LayoutConfig.catLargeHeight + LayoutConfig.catColumnMargin * (rowIndex + 1));
            // Overrides the position FrameLayout's super.onLayout just gave this child.
            child.layout(seatBounds[i].left, seatBounds[i].top, seatBounds[i].right, seatBounds[i].bottom);


            // After the fourth column, wraps back to the first column and moves down one row.
            if (columnIndex == columnCount) {
                columnIndex = 0;
                rowIndex = rowIndex + 1;
            }
        }
    }

    /**
     * 获取座位的区域，index 为 -1 时返回 null
     */
    public Rect getSeatBounds(int index) {
        // An index of -1 returns null. Any other index outside 0 to 11 throws, and every entry
        // stays null until the first layout pass.
        if(index == -1) return null;

        return seatBounds[index];
    }
}
