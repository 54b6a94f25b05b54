/*
 * Makes the grid report its full content height by measuring it with an AT_MOST spec far larger
 * than any screen. The parent then gets every row at once, and the grid never needs a scroll range
 * of its own.
 */
package com.eltabex.commoncode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of its content, so it can sit inside a list row
 * (the time grids of cell_nowshowingitem) without scrolling on its own.
 */
public class CMP_GridView extends GridView {

    public CMP_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is Integer.MAX_VALUE >> 2 because MeasureSpec keeps the mode in the top two
        // bits; a larger size would spill into them.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
